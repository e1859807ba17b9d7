/*
 * Sets the EPL row with code CAM_EPL_COD to state A and mirrors that state in the map.
 */
package net.zalritra.util.eecc;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.DatosException;
import net.intermediacion.contrato.util.UtilidadesDatos;
import net.obj.InfoEpl;

/**
 * Mantenimiento de empleados (EPL).
 */
public class MantenEpl
{
	/**
	 * Activa la EPL consultada.
	 */
	public InfoEpl activaEpl(InterfaceInfoProceso iip, InterfaceSesionUsuario isu, InfoEpl epl)
			throws DatosException
	{
		UtilidadesDatos.getInstancia().actualiza(isu, "UPDATE EPL SET EPL_ESTADO = 'A' WHERE EPL_COD = ?",
				epl.get("CAM_EPL_COD"));
		// The map is updated locally, so callers see state A without reading the row again.
		epl.put("CAM_EPL_ESTADO", "A");
		return epl;
	}
}
