package net.zalritra.cto;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.sql.DataSource;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;

import org.apache.log4j.Logger;

/**
 * Servidor de contratos: pasa cada petición a SrvTareasContrato (procesos batch CARGA_...) o a
 * SrvContrato (los demás). Transacciones gestionadas por el bean; jdbc/contratos es el DataSource JTA.
 */
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
@Resource(name = "jdbc/contratos", type = DataSource.class)
public class EJBServidorContrato
{
	static Logger myLog = Logger.getLogger(EJBServidorContrato.class.getName());

	/**
	 * Passed to each action, since this bean manages its own transactions.
	 */
	@Resource
	private SessionContext ctx;

	public InterfaceInfoProceso realizaAccion(InterfaceInfoProceso iip, InterfaceSesionUsuario isu)
	{
		if (myLog.isDebugEnabled())
			myLog.debug("realizaAccion(): " + iip.getProceso() + "/" + iip.getClave());
		// getProceso() must not be null. Any name starting with CARGA_ goes to the batch actions.
		if (iip.getProceso().startsWith("CARGA_"))
			return new SrvTareasContrato(iip, isu, ctx).realizaAccion();
		return new SrvContrato(iip, isu, ctx).realizaAccion();
	}
}
