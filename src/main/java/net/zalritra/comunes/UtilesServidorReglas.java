package net.zalritra.comunes;

import java.util.HashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;

/**
 * Resultado de los procesos batch.
 */
public class UtilesServidorReglas
{
	/**
	 * Añade a los datos del proceso el mapa TOTAL, OK, KO y MISS_FINALITZACIO, con el fichero de
	 * errores si lo hay. KO 0 da INFO_BATCH_OK, KO mayor INFO_BATCH_REGISTRESKO y KO negativo, el
	 * fallo general, el error ERR_BATCH_GENERAL.
	 */
	public static void getResultMap(InterfaceSesionUsuario isu, InterfaceInfoProceso ip, int count,
			int koCount, StringBuffer fileContent)
	{
		HashMap result = new HashMap();
		// KO below zero adds nothing to TOTAL. OK 2 and KO 1 give TOTAL 3. OK 2 and KO -1 give
		// TOTAL 2.
		result.put("TOTAL", "" + (count + Math.max(koCount, 0)));
		result.put("OK", "" + count);
		result.put("KO", "" + koCount);
		// Negative KO is the general-failure signal and goes to the errors map. Zero and positive
		// KO go to the informative messages.
		if (koCount < 0)
			ip.getMapaMsgErrores().addError("ERR_BATCH_GENERAL");
		else if (koCount == 0)
			ip.getMapaMsgInformativos().addError("INFO_BATCH_OK");
		else
			ip.getMapaMsgInformativos().addError("INFO_BATCH_REGISTRESKO");
		result.put("MISS_FINALITZACIO", "MISS_FINALITZACIO");
		setAttachment(isu, result, fileContent);
		ip.addDatos(result);
	}

	/**
	 * Deja el texto del fichero de errores, si tiene, en ADJUNTO.
	 */
	public static void setAttachment(InterfaceSesionUsuario isu, Map result, StringBuffer fileContent)
	{
		// A null or empty buffer adds no ADJUNTO key at all.
		if (fileContent != null && fileContent.length() > 0)
			result.put("ADJUNTO", fileContent.toString());
	}
}
