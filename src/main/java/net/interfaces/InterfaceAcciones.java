package net.interfaces;

/**
 * Acción de servidor: atiende la petición que recibió al construirse y devuelve la respuesta.
 */
public interface InterfaceAcciones
{
	/**
	 * Unchecked failures are not declared. The tests read database errors from the returned
	 * object's message maps instead.
	 */
	public InterfaceInfoProceso realizaAccion();
}
