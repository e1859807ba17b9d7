package net.intermediacion.personaFisica;

import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.intermediacion.contrato.util.UtilidadesDatos;
import net.obj.InfoPfs;

/**
 * Fachada de personas físicas (tabla PERSONA_FISICA).
 */
public class EJBFachadaPersonaFisica
{
	/**
	 * La persona con ese código; si no existe, PFS_NO_EXISTE en sus errores.
	 */
	public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario isu, String pfsCod) throws DatosException
	{
		InfoPfs info = new InfoPfs();
		List<Map<String, String>> filas = UtilidadesDatos.getInstancia().consulta(isu,
				"SELECT * FROM PERSONA_FISICA WHERE PFS_COD = ?", pfsCod);
		// On a miss, the error is added and no fields are loaded.
		if (filas.isEmpty())
			info.getErrores().add("PFS_NO_EXISTE");
		else
			info.putAll(filas.get(0));
		return info;
	}
}
