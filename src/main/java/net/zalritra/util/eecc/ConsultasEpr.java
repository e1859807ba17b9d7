package net.zalritra.util.eecc;

import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.DatosException;
import net.intermediacion.contrato.util.UtilidadesDatos;
import net.obj.InfoEpr;

/**
 * Consulta de empresas (EPR).
 */
public class ConsultasEpr
{
	/**
	 * Completa la EPR de CAM_EPR_COD; si no existe, EPR_NO_EXISTE en sus errores.
	 */
	public InfoEpr consultaEpr(InterfaceInfoProceso iip, InterfaceSesionUsuario isu, InfoEpr epr)
			throws DatosException
	{
		List<Map<String, String>> filas = UtilidadesDatos.getInstancia().consulta(isu,
				"SELECT * FROM EPR WHERE EPR_COD = ?", epr.get("CAM_EPR_COD"));
		// On a miss, epr keeps the fields it came with.
		if (filas.isEmpty())
			epr.getErrores().add("EPR_NO_EXISTE");
		else
			epr.putAll(filas.get(0));
		return epr;
	}
}
