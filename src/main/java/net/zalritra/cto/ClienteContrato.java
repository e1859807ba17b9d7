/*
 * Command-line client. The first two arguments name the process and its key, the third is the
 * session's entity, and each later CAMPO=valor goes into one request map. The embedded container
 * is closed in finally, even when the lookup or the call fails.
 */
package net.zalritra.cto;

import java.util.HashMap;

import javax.ejb.embeddable.EJBContainer;

import local.seguridad.SesionUsuario;

import net.obj.InfoProceso;

/**
 * Arranca el contenedor EJB embebido, pide un proceso al servidor de contratos e imprime la respuesta.
 * Uso: PROCESO CLAVE ENTIDAD [CAMPO=valor ...]
 */
public class ClienteContrato
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.err.println("Uso: PROCESO CLAVE ENTIDAD [CAMPO=valor ...]");
			System.exit(2);
		}
		InfoProceso iip = new InfoProceso(args[0], args[1]);
		HashMap<String, String> datos = new HashMap<String, String>();
		for (int i = 3; i < args.length; i++)
		{
			// The argument is split at the first '=', so a value may itself contain '='.
			int igual = args[i].indexOf('=');
			datos.put(args[i].substring(0, igual), args[i].substring(igual + 1));
		}
		iip.addDatos(datos);
		EJBContainer contenedor = EJBContainer.createEJBContainer();
		try
		{
			EJBServidorContrato servidor = (EJBServidorContrato) contenedor.getContext()
					.lookup("java:global/contratos/EJBServidorContrato");
			System.out.println(servidor.realizaAccion(iip, new SesionUsuario(args[2])));
		}
		finally
		{
			contenedor.close();
		}
	}
}
