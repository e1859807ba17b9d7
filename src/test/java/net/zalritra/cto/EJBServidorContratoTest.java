/*
 * Starts the embedded container once for the whole class, with its DataSource pointed at an
 * in-memory H2 database. It also keeps a direct JDBC connection to that database to seed rows and
 * read results. Each test empties the tables, inserts its data with sql or contrato, and sends a
 * request through pide. It then checks both the returned InfoProceso and the rows left in the
 * tables. sinTabla drives the failure paths by hiding a table during one request.
 */
package net.zalritra.cto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import local.seguridad.SesionUsuario;

import net.obj.InfoContrato;
import net.obj.InfoList;
import net.obj.InfoProceso;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Los cinco procesos a través del bean en el contenedor embebido, sobre una base H2 en memoria.
 */
public class EJBServidorContratoTest
{
	/**
	 * A named in-memory database with DB_CLOSE_DELAY=-1 lives as long as the JVM, so the
	 * container's connections and this class's connection see the same data. INIT runs the
	 * classpath script contratos.sql when a connection opens.
	 */
	static final String URL = "jdbc:h2:mem:contratos;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:contratos.sql'";
	static EJBContainer contenedor;
	static EJBServidorContrato servidor;
	static Connection con;

	@BeforeClass
	public static void arranca() throws Exception
	{
		Properties p = new Properties();
		p.put("contratos.JdbcUrl", URL);
		contenedor = EJBContainer.createEJBContainer(p);
		servidor = (EJBServidorContrato) contenedor.getContext().lookup("java:global/contratos/EJBServidorContrato");
		con = DriverManager.getConnection(URL, "sa", "");
	}

	@AfterClass
	public static void para() throws Exception
	{
		con.close();
		contenedor.close();
	}

	@Before
	public void vacia() throws Exception
	{
		// Rows are deleted but the tables are kept, so the schema from the script stays and each
		// test starts from empty tables.
		for (String tabla : new String[] { "PERSONA_FISICA", "EPR", "EPL", "CONTRATO", "CARGA_CONTRATO",
				"CARGA_SUBENTITAT", "DEMANDA_PRECONTRATO", "MENSAJE_AGENDA" })
			sql("DELETE FROM " + tabla);
	}

	static void sql(String sentencia, Object... valores) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement(sentencia))
		{
			for (int i = 0; i < valores.length; i++)
				ps.setObject(i + 1, valores[i]);
			ps.execute();
		}
	}

	/** Las filas de la consulta, columnas separadas por '|' y filas por ','. */
	static String filas(String consulta) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		try (PreparedStatement ps = con.prepareStatement(consulta); ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(i > 1 ? "|" : sb.length() > 0 ? "," : "").append(rs.getString(i));
		}
		return sb.toString();
	}

	static void contrato(String numSec, String pfsCod, String numDoc, String epr, String epl) throws Exception
	{
		// The key parts are fixed at 1-08-2026 with the given CTO_NUM_SEC, the document type is
		// NIF and the letter is A; EPR and EPL may be null.
		sql("INSERT INTO CONTRATO (CTO_IND, CTO_PRV_MEC, CTO_ANO_MEC, CTO_NUM_SEC, PFS_COD, PFS_TIP_DOC, "
				+ "PFS_NUM_DOC, PFS_LET_DOC, EPR_COD, EPL_COD) VALUES ('1', '08', '2026', ?, ?, 'NIF', ?, 'A', ?, ?)", numSec, pfsCod,
				numDoc, epr, epl);
	}

	static String totales(Map result)
	{
		return result.get("TOTAL") + "|" + result.get("OK") + "|" + result.get("KO");
	}

	static InfoProceso pide(String proceso, String clave, String... campos)
	{
		InfoProceso iip = new InfoProceso(proceso, clave);
		HashMap<String, String> datos = new HashMap<String, String>();
		for (String campo : campos)
			datos.put(campo.split("=")[0], campo.split("=")[1]);
		iip.addDatos(datos);
		// Every request runs with entity 0801, which is why that code appears in the demand and
		// agenda rows checked below.
		return (InfoProceso) servidor.realizaAccion(iip, new SesionUsuario("0801"));
	}

	/** La petición con la tabla fuera de su nombre, como cuando falla la base de datos. */
	static InfoProceso sinTabla(String tabla, String proceso, String clave, String... campos) throws Exception
	{
		sql("ALTER TABLE " + tabla + " RENAME TO FUERA");
		try
		{
			return pide(proceso, clave, campos);
		}
		finally
		{
			// The table is renamed back in finally, so later tests find it even when the request
			// throws.
			sql("ALTER TABLE FUERA RENAME TO " + tabla);
		}
	}

	@Test
	public void procesoDesconocidoVuelveSinCambios()
	{
		// The test tries one name of each kind: the CARGA_ prefix routes to SrvTareasContrato and
		// the other to SrvContrato. Neither adds data or messages.
		for (String proceso : new String[] { "PROCESO_X", "CARGA_X" })
		{
			InfoProceso iip = new InfoProceso(proceso, "CONSULTA");
			assertSame(iip, servidor.realizaAccion(iip, new SesionUsuario("0801")));
			assertEquals(proceso + "/CONSULTA datos=[] errores={} informativos={}", iip.toString());
		}
	}

	@Test
	public void consultaContrato() throws Exception
	{
		contrato("1", "P1", "111", null, null);
		InfoProceso iip = pide("CONSULTA_CONTRATO", "CONSULTA", "CAM_CTO_IND=1", "CAM_CTO_PRV_MEC=08",
				"CAM_CTO_ANO_MEC=2026", "CAM_CTO_NUM_SEC=1");
		InfoContrato cto = (InfoContrato) iip.getDatos(0);
		assertTrue(cto.getExiste());
		assertEquals("P1", cto.get("CAM_PFS_COD"));
		assertTrue(iip.getMapaMsgErrores().isEmpty());

		iip = pide("CONSULTA_CONTRATO", "CONSULTA", "CAM_CTO_IND=1", "CAM_CTO_PRV_MEC=08", "CAM_CTO_ANO_MEC=2026",
				"CAM_CTO_NUM_SEC=9");
		assertFalse(((InfoContrato) iip.getDatos(0)).getExiste());
		// A missing contract gives an empty InfoContrato and the code ERCTO0001 under the key
		// CONT_NO_EXISTE.
		assertEquals("ERCTO0001", iip.getMapaMsgErrores().get("CONT_NO_EXISTE"));

		iip = sinTabla("CONTRATO", "CONSULTA_CONTRATO", "CONSULTA", "CAM_CTO_IND=1");
		assertTrue(iip.getMapaMsgErrores().containsKey("ERR_GENERAL"));
	}

	@Test
	public void busquedaPorPersona() throws Exception
	{
		sql("INSERT INTO PERSONA_FISICA VALUES ('P1', 'NIF', '111', 'A'), ('P2', 'NIF', '222', 'A')");
		contrato("1", "P1", "111", null, null);
		contrato("2", "P2", "222", null, null);
		contrato("3", "P1", "111", null, null);
		InfoProceso iip = pide("CONSULTA_LISTA_CONTRATOS", "BUSQUEDA", "CAM_PFS_COD=P1");
		InfoList lista = (InfoList) iip.getDatos(0);
		// Only contracts 1 and 3 belong to P1, and they come back in key order.
		assertEquals(2, lista.size());
		assertEquals("1", lista.get(0).get("CAM_CTO_NUM_SEC"));
		assertEquals("3", lista.get(1).get("CAM_CTO_NUM_SEC"));

		iip = pide("CONSULTA_LISTA_CONTRATOS", "BUSQUEDA", "CAM_PFS_COD=P9");
		// An unknown person gives ERPFS0023, and datos[0] is still the request map.
		assertTrue(iip.getMapaMsgErrores().containsKey("ERPFS0023"));
		assertEquals("P9", ((Map) iip.getDatos(0)).get("CAM_PFS_COD"));

		iip = sinTabla("CONTRATO", "CONSULTA_LISTA_CONTRATOS", "BUSQUEDA", "CAM_PFS_COD=P1");
		assertTrue(iip.getMapaMsgErrores().containsKey("ERR_GENERAL"));
	}

	@Test
	public void cercaCarregaDemandes() throws Exception
	{
		contrato("1", "P1", "111", null, null);
		contrato("2", "P2", "222", null, null);
		contrato("3", "P3", "333", null, null);
		sql("INSERT INTO CONTRATO (CTO_IND, CTO_PRV_MEC, CTO_ANO_MEC, CTO_NUM_SEC, PFS_COD) VALUES ('2', '08', '2026', '4', 'P4')");
		sql("INSERT INTO DEMANDA_PRECONTRATO VALUES ('P3', '333', 'NIF', '0802')");
		// CTO_IND=1 matches P1, P2 and P3, but P3 already has a demand. So two demands are added
		// with entity 0801, and P3 keeps 0802.
		InfoProceso iip = pide("CERCA_DEM_CARREGA_CONTRACTES", "CONSULTAR", "CAM_CTO_IND=1");
		assertEquals(2, ((Map) iip.getDatos(1)).get("CAM_TOTAL_CTO_CARGADOS"));
		assertTrue(iip.getMapaMsgInformativos().containsKey("IRCTO0008"));
		assertEquals("P1|111|NIF|0801,P2|222|NIF|0801,P3|333|NIF|0802",
				filas("SELECT * FROM DEMANDA_PRECONTRATO ORDER BY PFS_COD"));
		// The run leaves one agenda row, with TOTAL=2 as its text parameter.
		assertEquals("1242|0801|TOTAL=2", filas("SELECT * FROM MENSAJE_AGENDA"));

		// P4 no tiene tipo de documento, y la base de datos lo pide: su alta falla.
		sql("ALTER TABLE DEMANDA_PRECONTRATO ALTER COLUMN PFS_TIP_DOC SET NOT NULL");
		try
		{
			iip = pide("CERCA_DEM_CARREGA_CONTRACTES", "CONSULTAR", "CAM_CTO_IND=2");
		}
		finally
		{
			sql("ALTER TABLE DEMANDA_PRECONTRATO ALTER COLUMN PFS_TIP_DOC DROP NOT NULL");
		}
		// The failed insert for P4 leaves ERR_GENERAL and no informative code, and the run still
		// adds a second agenda message.
		assertTrue(iip.getMapaMsgErrores().containsKey("ERR_GENERAL"));
		assertTrue(iip.getMapaMsgInformativos().isEmpty());
		assertEquals("1242,1243", filas("SELECT ID_MENSAJE_PREDEFINIDO FROM MENSAJE_AGENDA ORDER BY 1"));
	}

	@Test
	public void cercaTruncadaNoCarrega() throws Exception
	{
		// The 2500 persons fill MAX_REGISTROS_CERCA exactly, so the result is taken as truncated.
		// Nothing is loaded, and the agenda row has no parameters.
		sql("INSERT INTO CONTRATO (CTO_IND, CTO_PRV_MEC, CTO_ANO_MEC, CTO_NUM_SEC, PFS_COD) "
				+ "SELECT '1', '08', '2026', X, 'P' || X FROM SYSTEM_RANGE(1, 2500)");
		InfoProceso iip = pide("CERCA_DEM_CARREGA_CONTRACTES", "CONSULTAR", "CAM_CTO_IND=1");
		assertEquals(0, ((Map) iip.getDatos(1)).get("CAM_TOTAL_CTO_CARGADOS"));
		assertTrue(iip.getMapaMsgInformativos().containsKey("IRCTO0010"));
		assertEquals("0", filas("SELECT COUNT(*) FROM DEMANDA_PRECONTRATO"));
		assertEquals("1257|0801|null", filas("SELECT * FROM MENSAJE_AGENDA"));
	}

	@Test
	public void cargaContratosCobertura() throws Exception
	{
		sql("INSERT INTO PERSONA_FISICA VALUES ('P1', 'NIF', '111', 'A'), ('P2', 'NIF', '222', 'B')");
		// E1 sin cuenta de cotización; E2 no existe, así que L1, su empleado, no se puede activar.
		sql("INSERT INTO EPR VALUES ('E1', '', 'P')");
		sql("INSERT INTO EPL VALUES ('L1', 'E2', 'P'), ('L2', 'E1', 'P')");
		// Rows 1 and 2 find P1 and P2, because type, number and letter all match. Row 3
		// (NIF-999-Z) finds no person and becomes the only KO line of ADJUNTO.
		sql("INSERT INTO CARGA_CONTRATO VALUES ('1', '08', '2026', '1', 'NIF', '111', 'A', 'E2', 'L1'), "
				+ "('1', '08', '2026', '2', 'NIF', '222', 'B', 'E1', 'L2'), "
				+ "('1', '08', '2026', '3', 'NIF', '999', 'Z', 'E1', 'L2')");
		InfoProceso iip = pide("CARGA_CONTRATOS_COBERTURA", null);
		Map result = (Map) iip.getDatos(1);
		// TOTAL is OK plus KO: 2 + 1 = 3.
		assertEquals("3|2|1", totales(result));
		assertTrue(iip.getMapaMsgInformativos().containsKey("INFO_BATCH_REGISTRESKO"));
		assertEquals("Identificador de persona física: NIF-999-Z Identificador de contrato: 1-08-2026-3\r\n",
				result.get("ADJUNTO"));
		assertEquals("", filas("SELECT * FROM CARGA_CONTRATO"));
		assertEquals("E1|A", filas("SELECT EPR_COD, EPR_ESTADO FROM EPR"));
		assertEquals("L1|P,L2|A", filas("SELECT EPL_COD, EPL_ESTADO FROM EPL ORDER BY 1"));
		// Contract 2 becomes active because E1 and L2 were activated. Contract 1 stays pending
		// because E2, the company of its employee L1, does not exist.
		assertEquals("1|P1|P,2|P2|A", filas("SELECT CTO_NUM_SEC, PFS_COD, CTO_ESTADO FROM CONTRATO ORDER BY 1"));
	}

	@Test
	public void cargaSubentidades() throws Exception
	{
		contrato("1", "P1", "111", null, null);
		contrato("2", "P2", "222", null, null);
		// Rows 1 and 2 point at existing contracts. Row 3 points at 1-08-2026-9, which does not
		// exist, so it is the KO.
		sql("INSERT INTO CARGA_SUBENTITAT (ID_REG, SUBENTITAT, CTO_IND, CTO_PRV_MEC, CTO_ANO_MEC, CTO_NUM_SEC) "
				+ "VALUES (1, 'S1', '1', '08', '2026', '1'), (2, 'S2', '1', '08', '2026', '2'), "
				+ "(3, 'S3', '1', '08', '2026', '9')");
		InfoProceso iip = pide("CARGA_CONTRATOS_COBERT_SUBENT", null);
		Map result = (Map) iip.getDatos(1);
		assertEquals("3|2|1", totales(result));
		assertTrue(iip.getMapaMsgInformativos().containsKey("INFO_BATCH_REGISTRESKO"));
		assertEquals("Subentitat: S3 - Id Registre: 3 ", result.get("ADJUNTO"));
		assertEquals("1|S1,2|S2", filas("SELECT CTO_NUM_SEC, SUBENTITAT FROM CONTRATO ORDER BY 1"));
		// Both the OK rows and the KO rows are deleted after the run.
		assertEquals("", filas("SELECT * FROM CARGA_SUBENTITAT"));

		// A second run finds the load table empty, so all counts are 0, and KO 0 gives
		// INFO_BATCH_OK.
		iip = pide("CARGA_CONTRATOS_COBERT_SUBENT", null);
		assertEquals("0|0|0", totales((Map) iip.getDatos(1)));
		assertTrue(iip.getMapaMsgInformativos().containsKey("INFO_BATCH_OK"));
	}
}
