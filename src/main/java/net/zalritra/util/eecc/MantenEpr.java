package net.zalritra.util.eecc;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.DatosException;
import net.intermediacion.contrato.util.UtilidadesDatos;
import net.obj.InfoEpr;

/**
 * Mantenimiento de empresas (EPR).
 */
public class MantenEpr
{
	/**
	 * Activa la EPR consultada; sin código de cuenta de cotización (EPR_CC_TGSS) deja ese aviso en
	 * sus errores.
	 */
	public InfoEpr activaEpr(InterfaceInfoProceso iip, InterfaceSesionUsuario isu, InfoEpr epr)
			throws DatosException
	{
		String ccTgss = epr.get("CAM_EPR_CC_TGSS");
		// Blank or missing EPR_CC_TGSS only adds a warning. The EPR is still activated, as E1 with
		// '' is in the test.
		if (ccTgss == null || ccTgss.trim().isEmpty())
			epr.getErrores().add("EPR_CC_TGSS");
		UtilidadesDatos.getInstancia().actualiza(isu, "UPDATE EPR SET EPR_ESTADO = 'A' WHERE EPR_COD = ?",
				epr.get("CAM_EPR_COD"));
		epr.put("CAM_EPR_ESTADO", "A");
		return epr;
	}
}
