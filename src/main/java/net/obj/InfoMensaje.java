/*
 * Plain holder for one agenda message, with raw-typed fields. enviarMensajeAgenda inserts one
 * MENSAJE_AGENDA row for each element of destinatarios, so that list must be set. It joins the
 * entries of parametrosTexto into CLAVE=valor text, and that map may stay null.
 */
package net.obj;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Mensaje predefinido para la agenda: su identificador, los destinatarios y los parámetros del texto.
 */
public class InfoMensaje
{
	private BigDecimal idMensajePredefinido;
	private List destinatarios;
	private Map parametrosTexto;

	public BigDecimal getIdMensajePredefinido()
	{
		return idMensajePredefinido;
	}

	public void setIdMensajePredefinido(BigDecimal idMensajePredefinido)
	{
		this.idMensajePredefinido = idMensajePredefinido;
	}

	public List getDestinatarios()
	{
		return destinatarios;
	}

	public void setDestinatarios(List destinatarios)
	{
		this.destinatarios = destinatarios;
	}

	public Map getParametrosTexto()
	{
		return parametrosTexto;
	}

	public void setParametrosTexto(Map parametrosTexto)
	{
		this.parametrosTexto = parametrosTexto;
	}
}
