/*
 * Runs the coverage contract load batch. realizaAccion dispatches on the process name to
 * procesarCargarContratos, which has the contract facade load contracts and collect failed records
 * into a list. It turns that list into attachment text with getErrorFileContent and records the
 * counts through UtilesServidorReglas.getResultMap. It then calls activacionEplEpr, which walks
 * the EPR rows and then the EPL rows returned by the facade, consulting and activating each one in
 * its own user transaction. The InfoEpr and InfoEpl holders and the process error map are reused
 * across records, so they are cleared after every record whether it commits or rolls back.
 */
package net.zalritra.cto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionContext;
import javax.transaction.UserTransaction;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceContrato;
import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfacePersonaFisica;
import net.intermediacion.contrato.EJBFachadaContrato;
import net.intermediacion.contrato.FactoriaContrato;
import net.obj.InfoContrato;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.zalritra.comunes.UtilesServidorReglas;
import net.zalritra.util.eecc.ConsultasEpl;
import net.zalritra.util.eecc.ConsultasEpr;
import net.zalritra.util.eecc.MantenEpl;
import net.zalritra.util.eecc.MantenEpr;
import net.util.SicasException;

import org.apache.log4j.Logger;

public class SrvCargaContratosCobertura implements InterfaceAcciones,
		InterfacePersonaFisica, InterfaceContrato {

	static Logger myLog = Logger.getLogger(SrvCargaContratosCobertura.class
			.getName());

	private InterfaceInfoProceso iip;
	private InterfaceSesionUsuario isu;
	private SessionContext ctx;
	private EJBFachadaContrato fachadaContrato;

	/**
	 * Read once per instance, so a log level change after construction does not affect this
	 * object's debug output.
	 */
	private boolean debug = myLog.isDebugEnabled();

	public SrvCargaContratosCobertura(InterfaceInfoProceso iip,
			InterfaceSesionUsuario isu, SessionContext ctx) {
		if (debug)
			myLog.debug("Constructor de SrvCargaContratosCobertura");

		this.iip = iip;
		this.isu = isu;
		this.ctx = ctx;
	}

	public void setFachadaContrato(EJBFachadaContrato fachadaContrato) {
		this.fachadaContrato = fachadaContrato;
	}

	public InterfaceInfoProceso realizaAccion() {
		if (debug) {
			myLog
					.debug("realizaAccion(): desribuidor de acciones.");
		}
		
		try {
			String proceso=iip.getProceso();
			
			// Any other process name falls through and iip is returned unchanged. The facade is
			// looked up here, replacing one given through setFachadaContrato. A null process name
			// throws inside the try, which is logged, and iip is returned.
			if (proceso.equals("CARGA_CONTRATOS_COBERTURA")) { 				
				fachadaContrato = FactoriaContrato.getFachadaContrato();
				return procesarCargarContratos();
			}
			
		} catch (Exception e) {
			myLog.error("Error al ejecutar realizaAccion()", e);
		}

		return iip;
	}

	/**
	 * Builds one CRLF-terminated line per failed contract: the person's document type, number and
	 * letter joined by dashes, then the contract indicator, province, year and sequence joined by
	 * dashes. An empty list gives an empty buffer, and a missing key is appended as "null".
	 */
	public static StringBuffer getErrorFileContent(List<InfoContrato> koList) {
		if (myLog.isDebugEnabled())
		{myLog.debug("getErrorFileContent()");
		}
		StringBuffer fileContent = new StringBuffer();
		Iterator<InfoContrato> it = koList.iterator();
		InfoContrato infoCont = null;
		while (it.hasNext()) {
			infoCont = it.next();
			fileContent.append("Identificador de persona física: ").append(
					infoCont.get("CAM_PFS_TIP_DOC")).append("-")
					.append(infoCont.get("CAM_PFS_NUM_DOC")).append(
							"-").append(
							infoCont.get("CAM_PFS_LET_DOC"))
					.append(" Identificador de contrato: ").append(
							infoCont.get("CAM_CTO_IND")).append("-")
					.append(infoCont.get("CAM_CTO_PRV_MEC")).append(
							"-").append(
							infoCont.get("CAM_CTO_ANO_MEC")).append(
							"-").append(
							infoCont.get("CAM_CTO_NUM_SEC")).append(
							'\r').append('\n');
			if (myLog.isDebugEnabled())
			{
				myLog.debug("getErrorFileContent() NUMERO_DOCUMENTO_IDENTIDAD: "+infoCont.get("CAM_PFS_NUM_DOC"));
			}
		}
		return fileContent;

	}

	
	/*
	 * Proceso automatico de cargar datos de contrato por cobertura
	 */
	public InterfaceInfoProceso procesarCargarContratos() {
		if (debug)
			myLog.debug("procesarCargarContratos()");
		// Stays 0 if cargarContratos throws, so the failure path reports no loaded contracts.
		int contratosCount = 0;
		List<InfoContrato> errores = new ArrayList<InfoContrato>();
		try {
			if (debug) myLog.debug("Abans CargarContratos()");			 
			// errores is filled by the facade as an output parameter, and its size becomes the KO
			// count below.
			contratosCount = fachadaContrato.cargarContratos(isu, errores);
			if (debug) myLog.debug("Després CargarContratos() / contratosCount: "+contratosCount);
			
			StringBuffer fileContent = getErrorFileContent(errores);
			if (debug) myLog.debug("Després fileContent: "+fileContent.length());
			
			// Results are recorded before activation runs. activacionEplEpr catches its own
			// exceptions, so a failed activation does not reach the catch below or change these
			// counts.
			UtilesServidorReglas.getResultMap(isu, this.iip, contratosCount,
					errores.size(), fileContent);
			if (debug) myLog.debug("Abans activació()");
			activacionEplEpr();			
			if (debug) myLog.debug("Després activació()");
			
		} catch (Exception e) {
			myLog.error("Error al ejecutar procesarCargarContratos()", e);
			// A KO count of -1 with no attachment is how this path marks a general failure rather
			// than per-record errors.
			UtilesServidorReglas.getResultMap(isu, this.iip, contratosCount, -1,
					null);
		}
		return this.iip;
	}
	
	/**
	 * Recupera los eprs de la carga de contratos pendientes de activar
	 */
	public List<Map<String, String>> getErroresEprCargaContratos() throws Exception {
		// The facade is fetched again on each call. A null or empty result and any exception all
		// end in a new empty list, so callers cannot tell a failed query from one with nothing to
		// activate.
		try {
			fachadaContrato = FactoriaContrato.getFachadaContrato();
			
			List<Map<String, String>> errores = fachadaContrato.getErroresEprCargaContratos(this.isu);
			if (errores == null || errores.isEmpty()) {
				if (debug) myLog.debug("No existen Eprs para activar");
				return new ArrayList<Map<String, String>>();
			}
			if (debug) myLog.debug("El numero de los contratos sin epr es "+errores.size());
			return errores;
		} catch (Exception e) {
			myLog
					.error(
							"Consulta de contratos por cobertura para cargar: getErroresCargaContratos(). Excepción. ",
							e);
		}
		return new ArrayList<Map<String, String>>();
	}
	
	/**
	 * Recupera los epls de la carga de contratos pendientes de activar
	 */
	public List<Map<String, String>> getErroresEplCargaContratos() throws Exception {
		// Same contract as the EPR query: null, empty or a failed query all give an empty list.
		try {
			fachadaContrato = FactoriaContrato.getFachadaContrato();
			
			List<Map<String, String>> errores = fachadaContrato.getErroresEplCargaContratos(this.isu);
			if (errores == null || errores.isEmpty()) {
				if (debug) myLog.debug("No existen Epls/Eprs para activar");
				return new ArrayList<Map<String, String>>();
			}
			if (debug) myLog.debug("El numero de los contratos sin Epls/Eprs es "+errores.size());
			return errores;
		} catch (Exception e) {
			myLog
					.error(
							"Consulta de contratos por cobertura para cargar: getErroresCargaContratos(). Excepción. ",
							e);
		}
		return new ArrayList<Map<String, String>>();
	}
	
	
	/**
	 *Proceso automatico de cargar datos de contrato por cobertura - activacion EPR y EPL
	 */
	public void activacionEplEpr() {	
		if (debug) myLog.debug("activacionEplEpr()");
		Iterator<Map<String, String>> iCtoEpr=null;
		Iterator<Map<String, String>> iCtoEpl=null;
		Map<String, String> datos= null;
		
		// A single holder of each kind serves every record. Correctness depends on clearing them
		// at the end of each iteration so that keys from one row do not leak into the next.
		InfoEpl oInfoEpl= new InfoEpl();
		InfoEpr oInfoEpr= new InfoEpr();
		
		ConsultasEpr cEpr=new ConsultasEpr();
		ConsultasEpl cEpl=new ConsultasEpl();
		
		MantenEpr mEpr=new MantenEpr();
		MantenEpl mEpl=new MantenEpl();
		
		try {
			// One UserTransaction is reused for all records. Each record runs begin, then commit
			// or rollback, so one record's failure does not undo the others.
			UserTransaction tx = FactoriaConexiones.getUserTransaction();
			
			List<Map<String, String>> erroresEpr = getErroresEprCargaContratos();
			
			if (debug) myLog.debug("erroresEpr: "+erroresEpr.size());
			
		    iCtoEpr=erroresEpr.iterator();
		    while (iCtoEpr.hasNext()) {
		    	try{
			    	if (debug) myLog.debug("Entra while EPR");
			    	// putAll merges into the holder, which is empty here only because the previous
			    	// iteration cleared it.
			    	oInfoEpr.putAll(iCtoEpr.next());
			    	if (debug) myLog.debug("EPR_COD: "+ oInfoEpr.get("CAM_EPR_COD"));
			    	
			    	tx.begin();
			    	
			    	if (debug) myLog.debug("consultaEpr()");
			    	// A record counts as failed if either the holder's own error list or the
			    	// shared process error map is non-empty. Throwing sends control to the
			    	// rollback in the catch.
			    	oInfoEpr=cEpr.consultaEpr(iip, isu, oInfoEpr);
			    	if (debug) myLog.debug("Després consultaEpr() / iip.getMapaMsgErrores(): "+iip.getMapaMsgErrores());
			    	if (!(oInfoEpr.getErrores().isEmpty()) || !(iip.getMapaMsgErrores().isEmpty())){
				    		throw new SicasException("ERROR GENERAL DATOS");
			    	}
			    		
			    	if (debug) myLog.debug("activaEpr()");
			    	oInfoEpr=mEpr.activaEpr(iip, isu, oInfoEpr);
			    	if (debug) myLog.debug("Després activaEpr()");
			    	
			    	// L'error EPR_CC_TGSS no impedeix l'activació
			    	if (oInfoEpr.getErrores().contains("EPR_CC_TGSS")) {
			    		oInfoEpr.getErrores().remove("EPR_CC_TGSS");
			    	}
			    	
			    	if (debug) myLog.debug("Després activaEpr i treure error EPR_CC_TGSS: "+oInfoEpr.getErrores());
			    	if (debug) myLog.debug("Després activaEpr() / iip.getMapaMsgErrores(): "+iip.getMapaMsgErrores());
			    	// After removing EPR_CC_TGSS, any remaining error aborts this record before
			    	// commit.
			    	if (!(oInfoEpr.getErrores().isEmpty()) || !(iip.getMapaMsgErrores().isEmpty())){
			    		throw new SicasException("ERROR GENERAL DATOS");
			    	}			    	
			    	tx.commit();			    	
			    	if (debug) myLog.debug("commit");
			    	oInfoEpr.clear();
			    	iip.getMapaMsgErrores().clear();
		    	}catch(Exception e){
		    		// Rollback happens only when the transaction is still active, since a failure
		    		// can occur before tx.begin(). The error is logged at debug level only, and
		    		// the loop moves on to the next record.
		    		if (FactoriaConexiones.transaccionActiva(tx))
						tx.rollback();
		    		if (debug) myLog.debug("Proceso automatico de cargar datos de contrato por cobertura: Error activacion epr", e);
		    		oInfoEpr.clear();
		    		iip.getMapaMsgErrores().clear();
		    		
		    	}
		    }
		    
		    if (debug) myLog.debug("Surt while EPR");
		    // EPLs
		    
		    List<Map<String, String>> erroresEpl = getErroresEplCargaContratos();
		    
		    if (debug) myLog.debug("erroresEpl: "+erroresEpl.size());
		    
			iCtoEpl=erroresEpl.iterator();
		    while (iCtoEpl.hasNext()) {
		    	try {
			    	if (debug) myLog.debug("Entra while EPL");
			    	datos=iCtoEpl.next();
			    	// The same row also goes into the EPR holder because consultaEpl takes both
			    	// holders. Both are cleared afterwards.
			    	oInfoEpl.putAll(datos);
			    	oInfoEpr.putAll(datos);
			    	if (debug) myLog.debug("EPL_COD: "+ oInfoEpl.get("CAM_EPL_COD"));
			    	
			    	tx.begin();
			    	
			    	if (debug) myLog.debug("consultaEpl()");
			    	oInfoEpl=cEpl.consultaEpl(iip, isu, oInfoEpl,oInfoEpr);
			    	if (debug) myLog.debug("Després consultaEpl() / iip.getMapaMsgErrores(): "+iip.getMapaMsgErrores());
			    	if (!(oInfoEpl.getErrores().isEmpty()) || !(iip.getMapaMsgErrores().isEmpty())){
				    		throw new SicasException("ERROR GENERAL DATOS");
			    	}
			    		
			    	if (debug) myLog.debug("activaEpl()");
			    	oInfoEpl=mEpl.activaEpl(iip, isu, oInfoEpl);
			    	if (debug) myLog.debug("Després activaEpl: "+oInfoEpr.getErrores());
			    	if (debug) myLog.debug("Després activaEpl() / iip.getMapaMsgErrores(): "+iip.getMapaMsgErrores());
			    	// Only errors on the EPL holder or the shared map stop the commit here. EPR
			    	// holder errors are logged but not checked.
			    	if (!(oInfoEpl.getErrores().isEmpty()) || !(iip.getMapaMsgErrores().isEmpty())){
			    		throw new SicasException("ERROR GENERAL DATOS");
			    	}			    	
			    	tx.commit();			    	
			    	if (debug) myLog.debug("commit");
			    	oInfoEpl.clear();
			    	oInfoEpr.clear();
			    	iip.getMapaMsgErrores().clear();
		    	}catch(Exception e){
		    		if (FactoriaConexiones.transaccionActiva(tx))
						tx.rollback();
		    		if (debug) myLog.debug("Proceso automatico de cargar datos de contrato por cobertura: Error activacion epl", e);
		    		oInfoEpl.clear();
		    		oInfoEpr.clear();
		    		iip.getMapaMsgErrores().clear();
		    	}
		    	if (debug) myLog.debug("Surt while EPL");
		    }
		    
		    // Runs whenever either list had rows, whether or not their activations succeeded.
		    if (!erroresEpr.isEmpty() || !erroresEpl.isEmpty()){
		    	if (debug) myLog.debug("Entra adecuacionIdentContratos");
		    	fachadaContrato.adecuacionIdentContratos(isu);
		    }
		    
		} catch (Exception e) {
			// Failures outside the per-record try blocks end the whole activation step, for
			// example when obtaining the transaction.
			myLog.error("Error al ejecutar activacionEplEpr()", e);
		}
	}

}
