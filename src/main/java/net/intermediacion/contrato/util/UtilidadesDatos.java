/*
 * Single shared helper that takes connections from the container DataSource and runs parameterized
 * SQL on them. The consulta and actualiza overloads that take a session open a connection for each
 * call and close it in finally. actualiza(Connection, ...) instead runs on a connection that its
 * caller owns and closes. Every statement goes through prepara, and any SQLException or
 * NamingException comes back as a DatosException whose message starts with the method name.
 */
package net.intermediacion.contrato.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import local.seguridad.InterfaceSesionUsuario;

import net.intermediacion.clases.DatosException;

import org.apache.log4j.Logger;

/**
 * Conexiones del DataSource JTA del contenedor (java:comp/env/jdbc/contratos) y sentencias con
 * parámetros sobre ellas. Cada fila leída es un HashMap de textos con claves CAM_ + columna.
 */
public class UtilidadesDatos
{
	static Logger myLog = Logger.getLogger(UtilidadesDatos.class.getName());
	private static UtilidadesDatos instancia = new UtilidadesDatos();

	public static UtilidadesDatos getInstancia()
	{
		return instancia;
	}

	/**
	 * Una conexión del DataSource: dentro de una transacción JTA queda en ella.
	 */
	public Connection getConnectionJTA(InterfaceSesionUsuario isu) throws DatosException
	{
		try
		{
			DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/contratos");
			return ds.getConnection();
		}
		catch (NamingException | SQLException e)
		{
			throw new DatosException("getConnectionJTA(): " + e.getMessage());
		}
	}

	public void closeConnection(Connection con)
	{
		try
		{
			if (con != null)
				con.close();
		}
		catch (SQLException e)
		{
			// A failed close is only logged, so a close inside finally never replaces the
			// exception the statement already threw.
			myLog.error("closeConnection(): " + e.getMessage());
		}
	}

	public List<Map<String, String>> consulta(InterfaceSesionUsuario isu, String sql, Object... valores)
			throws DatosException
	{
		// The connection is opened before the try, so if opening fails there is nothing to close.
		// Closing the handle only ends this call's use of it; inside a JTA transaction the work
		// stays in that transaction.
		Connection con = getConnectionJTA(isu);
		try
		{
			return consulta(con, sql, valores);
		}
		finally
		{
			closeConnection(con);
		}
	}

	public int actualiza(InterfaceSesionUsuario isu, String sql, Object... valores) throws DatosException
	{
		Connection con = getConnectionJTA(isu);
		try
		{
			return actualiza(con, sql, valores);
		}
		finally
		{
			closeConnection(con);
		}
	}

	private List<Map<String, String>> consulta(Connection con, String sql, Object... valores)
			throws DatosException
	{
		List<Map<String, String>> filas = new ArrayList<Map<String, String>>();
		try (PreparedStatement ps = prepara(con, sql, valores); ResultSet rs = ps.executeQuery())
		{
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next())
			{
				HashMap<String, String> fila = new HashMap<String, String>();
				// Keys are CAM_ plus the column label, so PFS_COD becomes CAM_PFS_COD. getString
				// gives text for every column type and null for SQL NULL.
				for (int i = 1; i <= md.getColumnCount(); i++)
					fila.put("CAM_" + md.getColumnLabel(i), rs.getString(i));
				filas.add(fila);
			}
			return filas;
		}
		catch (SQLException e)
		{
			throw new DatosException("consulta(): " + e.getMessage());
		}
	}

	public int actualiza(Connection con, String sql, Object... valores) throws DatosException
	{
		try (PreparedStatement ps = prepara(con, sql, valores))
		{
			return ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new DatosException("actualiza(): " + e.getMessage());
		}
	}

	private PreparedStatement prepara(Connection con, String sql, Object... valores) throws SQLException
	{
		if (myLog.isDebugEnabled())
			myLog.debug(sql);
		PreparedStatement ps = con.prepareStatement(sql);
		// JDBC parameters count from 1, so valores[0] binds the first '?'. The number of values
		// must match the count of '?', or the driver raises an SQLException.
		for (int i = 0; i < valores.length; i++)
			ps.setObject(i + 1, valores[i]);
		return ps;
	}
}
