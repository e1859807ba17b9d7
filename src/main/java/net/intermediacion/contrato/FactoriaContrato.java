package net.intermediacion.contrato;

/**
 * Da la fachada de contratos.
 */
public class FactoriaContrato
{
	public static EJBFachadaContrato getFachadaContrato()
	{
		// Returns a new facade on each call. The facade holds no state of its own.
		return new EJBFachadaContrato();
	}
}
