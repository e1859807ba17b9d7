package net.intermediacion.contrato;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;
import net.intermediacion.contrato.util.UtilidadesDatos;
import net.obj.InfoContrato;
import net.obj.InfoList;

/**
 * Fachada de contratos: consultas, demandas de precontrato y las cargas por cobertura. Cada acceso
 * toma su conexión del DataSource JTA, así que entra en la transacción del llamante si la hay.
 */
public class EJBFachadaContrato
{
	/** Tope de filas de la búsqueda de demandas; SrvCercaCarregaContracte toma una página llena por truncada. */
	public static final int MAX_REGISTROS_CERCA = 2500;

	/** Columnas de CONTRATO por las que se puede buscar. */
	private static final String[] COLUMNAS_CONTRATO = { "CTO_IND", "CTO_PRV_MEC", "CTO_ANO_MEC",
			"CTO_NUM_SEC", "PFS_COD", "PFS_TIP_DOC", "PFS_NUM_DOC", "PFS_LET_DOC", "EPR_COD", "EPL_COD",
			"CTO_ESTADO", "SUBENTITAT" };

	/** Une una fila de CARGA_SUBENTITAT (S) con su contrato (C). */
	private static final String CONTRATO_DE_SUBENTITAT = "C.CTO_IND = S.CTO_IND AND C.CTO_PRV_MEC = "
			+ "S.CTO_PRV_MEC AND C.CTO_ANO_MEC = S.CTO_ANO_MEC AND C.CTO_NUM_SEC = S.CTO_NUM_SEC";

	/**
	 * Shared singleton. Every query below opens and closes its own connection through it.
	 */
	private UtilidadesDatos datos = UtilidadesDatos.getInstancia();

	/**
	 * The four arguments are the contract key, so only the first row is used. With no match, the
	 * returned contract is empty and getExiste() is false.
	 */
	public InfoContrato consultaContratoCompleto(InterfaceSesionUsuario isu, String ind, String prvMec,
			String anoMec, String numSec) throws DatosException
	{
		InfoContrato contrato = new InfoContrato();
		List<Map<String, String>> filas = datos.consulta(isu, "SELECT * FROM CONTRATO WHERE CTO_IND = ? "
				+ "AND CTO_PRV_MEC = ? AND CTO_ANO_MEC = ? AND CTO_NUM_SEC = ?", ind, prvMec, anoMec, numSec);
		if (!filas.isEmpty())
			contrato.putAll(filas.get(0));
		return contrato;
	}

	/**
	 * With no criterion set, the WHERE clause is just "1 = 1", which returns every contract in key
	 * order.
	 */
	public InfoList consultaCriterios(InterfaceSesionUsuario isu, Map<String, String> criterios)
			throws DatosException
	{
		List<Object> valores = new ArrayList<Object>();
		InfoList result = new InfoList();
		result.addAll(datos.consulta(isu, "SELECT * FROM CONTRATO C WHERE " + condiciones(criterios, valores)
				+ " ORDER BY CTO_IND, CTO_PRV_MEC, CTO_ANO_MEC, CTO_NUM_SEC", valores.toArray()));
		return result;
	}

	/**
	 * Las personas distintas de los contratos que cumplen los criterios y aún no tienen demanda de
	 * precontrato, hasta MAX_REGISTROS_CERCA.
	 */
	public List<Map<String, String>> cercaCarregaContracte(InterfaceSesionUsuario isu, Map<String, String> dades)
			throws DatosException
	{
		List<Object> valores = new ArrayList<Object>();
		// NOT EXISTS matches on PFS_COD alone. A person with a demand from any managing entity is
		// left out.
		String sql = "SELECT DISTINCT C.PFS_COD, C.PFS_NUM_DOC, C.PFS_TIP_DOC FROM CONTRATO C WHERE "
				+ condiciones(dades, valores) + " AND C.PFS_COD IS NOT NULL AND NOT EXISTS (SELECT 1 "
				+ "FROM DEMANDA_PRECONTRATO D WHERE D.PFS_COD = C.PFS_COD) ORDER BY C.PFS_COD LIMIT ?";
		// LIMIT is the last placeholder, so this value must be added after condiciones() has
		// filled valores.
		valores.add(MAX_REGISTROS_CERCA);
		return datos.consulta(isu, sql, valores.toArray());
	}

	/**
	 * Uses the caller's connection, so several inserts can share one connection and transaction.
	 */
	public void altaDemaPreCont(Connection con, InterfaceSesionUsuario isu, String perCod, String numDoc,
			String tipDoc) throws DatosException
	{
		datos.actualiza(con, "INSERT INTO DEMANDA_PRECONTRATO (PFS_COD, PFS_NUM_DOC, PFS_TIP_DOC, "
				+ "ENTIDAD_GESTORA) VALUES (?, ?, ?, ?)", perCod, numDoc, tipDoc, isu.getIdEntidadGestora());
	}

	/**
	 * Cada fila de CARGA_CONTRATO cuyo documento da una persona física pasa a CONTRATO en estado P;
	 * las demás van a errores. Las filas tratadas salen de CARGA_CONTRATO.
	 * @return los contratos cargados
	 */
	public int cargarContratos(InterfaceSesionUsuario isu, List<InfoContrato> errores) throws DatosException
	{
		int cargados = 0;
		// LEFT JOIN keeps load rows whose document matches no person. Those rows arrive with
		// CAM_PFS_COD null.
		List<Map<String, String>> filas = datos.consulta(isu, "SELECT CC.*, P.PFS_COD FROM CARGA_CONTRATO CC "
				+ "LEFT JOIN PERSONA_FISICA P ON P.PFS_TIP_DOC = CC.PFS_TIP_DOC AND P.PFS_NUM_DOC = CC.PFS_NUM_DOC "
				+ "AND P.PFS_LET_DOC = CC.PFS_LET_DOC");
		for (Map<String, String> fila : filas)
		{
			// consulta() prefixes every column with CAM_, so the load table's own columns are read
			// as CAM_CTO_....
			Object[] clave = { fila.get("CAM_CTO_IND"), fila.get("CAM_CTO_PRV_MEC"), fila.get("CAM_CTO_ANO_MEC"),
					fila.get("CAM_CTO_NUM_SEC") };
			if (fila.get("CAM_PFS_COD") == null)
			{
				InfoContrato error = new InfoContrato();
				error.putAll(fila);
				errores.add(error);
			}
			else
			{
				// An existing contract with the same key is overwritten and set back to P.
				// SUBENTITAT is not in the column list and keeps its value.
				datos.actualiza(isu, "MERGE INTO CONTRATO (CTO_IND, CTO_PRV_MEC, CTO_ANO_MEC, CTO_NUM_SEC, PFS_COD, "
						+ "PFS_TIP_DOC, PFS_NUM_DOC, PFS_LET_DOC, EPR_COD, EPL_COD, CTO_ESTADO) KEY (CTO_IND, "
						+ "CTO_PRV_MEC, CTO_ANO_MEC, CTO_NUM_SEC) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'P')",
						clave[0], clave[1], clave[2], clave[3], fila.get("CAM_PFS_COD"), fila.get("CAM_PFS_TIP_DOC"),
						fila.get("CAM_PFS_NUM_DOC"), fila.get("CAM_PFS_LET_DOC"), fila.get("CAM_EPR_COD"),
						fila.get("CAM_EPL_COD"));
				// Only merged rows are counted. Rows sent to errores are not.
				cargados++;
			}
			// Loaded rows and error rows are both removed. clave is an Object[], so it fills the
			// four placeholders. Each statement runs on its own connection, so without a
			// transaction earlier deletes stay even if a later row fails.
			datos.actualiza(isu, "DELETE FROM CARGA_CONTRATO WHERE CTO_IND = ? AND CTO_PRV_MEC = ? "
					+ "AND CTO_ANO_MEC = ? AND CTO_NUM_SEC = ?", clave);
		}
		return cargados;
	}

	/**
	 * Las EPR de contratos pendientes que no existen o no están activas.
	 */
	public List<Map<String, String>> getErroresEprCargaContratos(InterfaceSesionUsuario isu) throws DatosException
	{
		// The LEFT JOIN gives EPR_ESTADO null for a missing EPR, so missing and inactive companies
		// both appear.
		return datos.consulta(isu, "SELECT DISTINCT C.EPR_COD FROM CONTRATO C LEFT JOIN EPR E ON E.EPR_COD = "
				+ "C.EPR_COD WHERE C.CTO_ESTADO = 'P' AND C.EPR_COD IS NOT NULL AND (E.EPR_ESTADO IS NULL OR "
				+ "E.EPR_ESTADO <> 'A') ORDER BY C.EPR_COD");
	}

	/**
	 * Las EPL, con su EPR, de contratos pendientes que no existen o no están activas.
	 */
	public List<Map<String, String>> getErroresEplCargaContratos(InterfaceSesionUsuario isu) throws DatosException
	{
		return datos.consulta(isu, "SELECT DISTINCT C.EPL_COD, C.EPR_COD FROM CONTRATO C LEFT JOIN EPL L ON "
				+ "L.EPL_COD = C.EPL_COD WHERE C.CTO_ESTADO = 'P' AND C.EPL_COD IS NOT NULL AND (L.EPL_ESTADO "
				+ "IS NULL OR L.EPL_ESTADO <> 'A') ORDER BY C.EPL_COD");
	}

	/**
	 * Los contratos pendientes con EPR y EPL activas pasan a activos.
	 */
	public void adecuacionIdentContratos(InterfaceSesionUsuario isu) throws DatosException
	{
		// A contract with a null or unknown EPR or EPL fails EXISTS and stays P. In the test,
		// contract 1 with EPR E2 stays P.
		datos.actualiza(isu, "UPDATE CONTRATO C SET CTO_ESTADO = 'A' WHERE CTO_ESTADO = 'P' "
				+ "AND EXISTS (SELECT 1 FROM EPR E WHERE E.EPR_COD = C.EPR_COD AND E.EPR_ESTADO = 'A') "
				+ "AND EXISTS (SELECT 1 FROM EPL L WHERE L.EPL_COD = C.EPL_COD AND L.EPL_ESTADO = 'A')");
	}

	/**
	 * Marca OK las filas pendientes de CARGA_SUBENTITAT cuyo contrato existe, y KO las demás.
	 * @return las filas marcadas OK
	 */
	public int cargarContratosSubentitats(InterfaceSesionUsuario isu) throws DatosException
	{
		// OK must be marked before KO. Reversing the order would turn every pending row KO.
		int ok = datos.actualiza(isu, "UPDATE CARGA_SUBENTITAT S SET ESTAT = 'OK' WHERE ESTAT IS NULL AND "
				+ "EXISTS (SELECT 1 FROM CONTRATO C WHERE " + CONTRATO_DE_SUBENTITAT + ")");
		datos.actualiza(isu, "UPDATE CARGA_SUBENTITAT SET ESTAT = 'KO' WHERE ESTAT IS NULL");
		return ok;
	}

	public List<Map<String, String>> getErrorsCarregaSubentitats(InterfaceSesionUsuario isu) throws DatosException
	{
		// Read this before adequacioContratosSubentitats(), which deletes the KO rows.
		return datos.consulta(isu, "SELECT ID_REG, SUBENTITAT FROM CARGA_SUBENTITAT WHERE ESTAT = 'KO' "
				+ "ORDER BY ID_REG");
	}

	/**
	 * Cada fila OK deja su subentidad en su contrato; después salen las filas tratadas.
	 */
	public void adequacioContratosSubentitats(InterfaceSesionUsuario isu) throws DatosException
	{
		// Only OK rows reach CONTRATO. KO rows are left for the delete that follows.
		datos.actualiza(isu, "MERGE INTO CONTRATO C USING CARGA_SUBENTITAT S ON (S.ESTAT = 'OK' AND "
				+ CONTRATO_DE_SUBENTITAT + ") WHEN MATCHED THEN UPDATE SET SUBENTITAT = S.SUBENTITAT");
		// Removes OK and KO rows alike. A second run then finds nothing and reports 0|0|0.
		datos.actualiza(isu, "DELETE FROM CARGA_SUBENTITAT WHERE ESTAT IS NOT NULL");
	}

	/**
	 * Las condiciones de los criterios con valor sobre las columnas de CONTRATO; los valores van a
	 * valores como parámetros.
	 */
	private static String condiciones(Map<String, String> criterios, List<Object> valores)
	{
		// "1 = 1" lets every condition start with AND and still gives a valid WHERE when none
		// applies.
		StringBuilder sql = new StringBuilder("1 = 1");
		for (String columna : COLUMNAS_CONTRATO)
		{
			// Criteria keys outside COLUMNAS_CONTRATO are ignored. Column names come only from
			// that list, and values only go in as parameters.
			String valor = criterios.get("CAM_" + columna);
			// An empty string counts as no criterion.
			if (valor != null && !valor.isEmpty())
			{
				sql.append(" AND C.").append(columna).append(" = ?");
				valores.add(valor);
			}
		}
		return sql.toString();
	}
}
