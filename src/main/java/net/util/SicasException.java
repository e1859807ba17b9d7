package net.util;

/**
 * Error de una operación de servidor.
 */
public class SicasException extends Exception
{
	/**
	 * Holds only a message. enviarMensajeAgenda puts the DatosException text in it.
	 */
	public SicasException(String mensaje)
	{
		super(mensaje);
	}
}
