package net.intermediacion.clases;

/**
 * Error en el acceso a los datos.
 */
public class DatosException extends Exception
{
	/**
	 * Holds only a message. Callers wrap SQL and naming failures by their text.
	 */
	public DatosException(String mensaje)
	{
		super(mensaje);
	}
}
