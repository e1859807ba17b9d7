package net.intermediacion.personaFisica;

/**
 * Da la fachada de personas físicas.
 */
public class FactoriaPersonaFisica
{
	public static EJBFachadaPersonaFisica getFachadaPfs()
	{
		// Returns a new facade on each call.
		return new EJBFachadaPersonaFisica();
	}
}
