package net.zalritra.util.eecc;

import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.DatosException;
import net.intermediacion.contrato.util.UtilidadesDatos;
import net.obj.InfoEpl;
import net.obj.InfoEpr;

/**
 * Consulta de empleados (EPL) de una empresa.
 */
public class ConsultasEpl
{
	/**
	 * Completa la EPL de CAM_EPL_COD y su EPR de CAM_EPR_COD; EPL_NO_EXISTE en los errores de la
	 * EPL si no existe, EPR_NO_ACTIVA si su empresa no está activa.
	 */
	public InfoEpl consultaEpl(InterfaceInfoProceso iip, InterfaceSesionUsuario isu, InfoEpl epl, InfoEpr epr)
			throws DatosException
	{
		// The EPR is looked up by the code already in epr, not by the EPL's row. Fields found
		// overwrite those in the maps.
		UtilidadesDatos datos = UtilidadesDatos.getInstancia();
		List<Map<String, String>> filas = datos.consulta(isu, "SELECT * FROM EPL WHERE EPL_COD = ?",
				epl.get("CAM_EPL_COD"));
		if (filas.isEmpty())
		{
			epl.getErrores().add("EPL_NO_EXISTE");
			// A missing EPL returns before the company check, so only EPL_NO_EXISTE is reported.
			return epl;
		}
		epl.putAll(filas.get(0));
		List<Map<String, String>> empresa = datos.consulta(isu, "SELECT * FROM EPR WHERE EPR_COD = ?",
				epr.get("CAM_EPR_COD"));
		if (!empresa.isEmpty())
			epr.putAll(empresa.get(0));
		// A missing EPR leaves CAM_EPR_ESTADO as the caller set it. If that is null, EPR_NO_ACTIVA
		// is added.
		if (!"A".equals(epr.get("CAM_EPR_ESTADO")))
			epl.getErrores().add("EPR_NO_ACTIVA");
		return epl;
	}
}
