package net.zalritra.can;

import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.intermediacion.contrato.util.UtilidadesDatos;
import net.obj.InfoMensaje;
import net.util.SicasException;

/**
 * Utilidades de intermediación: la agenda de los gestores (MENSAJE_AGENDA).
 */
public class SrvUtilidadesIntermediacion
{
	/**
	 * Una fila de agenda por destinatario con el mensaje predefinido y sus parámetros de texto
	 * (CLAVE=valor separados por comas).
	 */
	public void enviarMensajeAgenda(InfoMensaje infoMensaje, InterfaceSesionUsuario isu) throws SicasException
	{
		// Each entry is appended through Map.Entry.toString(), for example "TOTAL=2". Entries
		// follow the map's iteration order.
		StringBuilder parametros = new StringBuilder();
		if (infoMensaje.getParametrosTexto() != null)
			for (Object parametro : infoMensaje.getParametrosTexto().entrySet())
				parametros.append(parametros.length() > 0 ? "," : "").append(parametro);
		try
		{
			// One insert per recipient, each on its own connection. A failure partway leaves
			// earlier rows unless a transaction covers them.
			for (Object destinatario : infoMensaje.getDestinatarios())
				UtilidadesDatos.getInstancia().actualiza(isu, "INSERT INTO MENSAJE_AGENDA (ID_MENSAJE_PREDEFINIDO, "
						+ "DESTINATARIO, PARAMETROS) VALUES (?, ?, ?)", infoMensaje.getIdMensajePredefinido(),
						destinatario, parametros.length() > 0 ? parametros.toString() : null);
		}
		catch (DatosException e)
		{
			throw new SicasException("enviarMensajeAgenda(): " + e.getMessage());
		}
	}
}
