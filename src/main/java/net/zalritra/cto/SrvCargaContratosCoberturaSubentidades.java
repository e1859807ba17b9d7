/*
 * Runs the subentity coverage contract load. realizaAccion dispatches on
 * CARGA_CONTRATOS_COBERT_SUBENT to procesarCargarContratosSubentidades. That method has the facade
 * load the records, then separately queries the failed ones, formats them with getErrorFileContent
 * and records the counts with its own getResultMap. It finishes by calling
 * adequacioContratosSubentitats. An exception in any of these steps skips the rest and reports a
 * KO count of -1 through UtilesServidorReglas.getResultMap.
 */
package net.zalritra.cto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceContrato;
import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfacePersonaFisica;
import net.intermediacion.contrato.EJBFachadaContrato;
import net.intermediacion.contrato.FactoriaContrato;
import net.zalritra.comunes.UtilesServidorReglas;

import org.apache.log4j.Logger;

public class SrvCargaContratosCoberturaSubentidades implements
		InterfaceAcciones, InterfacePersonaFisica, InterfaceContrato {

	static Logger myLog = Logger
			.getLogger(SrvCargaContratosCoberturaSubentidades.class.getName());

	private InterfaceInfoProceso iip;
	private InterfaceSesionUsuario isu;
	private SessionContext ctx;
	private EJBFachadaContrato fachadaContrato;

	private boolean debug = myLog.isDebugEnabled();

	public SrvCargaContratosCoberturaSubentidades(InterfaceInfoProceso iip,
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
			myLog.debug("realizaAccion(): destribuidor d'accions.");
		}

		try {
			String proceso = iip.getProceso();

			// The facade is looked up here, replacing one given through setFachadaContrato. Other
			// process names return iip untouched.
			if (proceso.equals("CARGA_CONTRATOS_COBERT_SUBENT")) {
				fachadaContrato = FactoriaContrato.getFachadaContrato();
				return procesarCargarContratosSubentidades();
			}

		} catch (Exception e) {
			myLog.error("Error al ejecutar realizaAccion()", e);
		}

		return iip;
	}
	
	/*
	 * Proceso automatico de cargar datos de contrato para subentidades por cobertura
	 */
	public InterfaceInfoProceso procesarCargarContratosSubentidades() {
		if (debug)
			myLog.debug("procesarCargarContratosSubentidades()");
		
		int totalRegistresTractats = 0;
		List<Map<String, String>> errors = new ArrayList<Map<String, String>>();
		
		try {
			if (debug)
				myLog.debug("Abans cargarContratosSubentitats()");
			
			// The errors are read back after the load. If that query throws, the exception lands
			// in the catch below with this count already set.
			totalRegistresTractats = fachadaContrato.cargarContratosSubentitats(isu);			
			errors = getErrorsCarregaSubentitats();				
			StringBuffer fileContent =  getErrorFileContent(errors);
			if (debug)
				myLog.debug("Després fileContent: " + fileContent.length());

			getResultMap(isu, iip, totalRegistresTractats, errors.size(), fileContent);

			if (debug)
				myLog.debug("Abans adequacioContratosSubentitats()");
			
			// Runs only when the load, the error query and the result recording have all
			// succeeded.
			fachadaContrato.adequacioContratosSubentitats(isu);			
		
		
		} catch (Exception e) {
			myLog.error("Error al ejecutar procesarCargarContratos()", e);
			UtilesServidorReglas.getResultMap(isu, this.iip, totalRegistresTractats, -1,
					null);
		}
		return this.iip;
	}
	
	/**
	 * Each record appends "Subentitat: <id> - Id Registre: <id> " with no line break, so the
	 * attachment is a single line. List elements must be HashMap instances because of the cast, or
	 * a ClassCastException is thrown.
	 */
	public static StringBuffer getErrorFileContent(List<Map<String, String>> koList) {
		if (myLog.isDebugEnabled()) {
			myLog.debug("getErrorFileContent()");
		}
		
		StringBuffer fileContent = new StringBuffer();
		Iterator it = koList.iterator();
		HashMap infoCont = null;
		
		while (it.hasNext()) {
			infoCont = (HashMap) it.next();
			fileContent
					.append("Subentitat: ")
					.append((String) infoCont.get("CAM_SUBENTITAT")).append(" - ")
					.append("Id Registre: ")
					.append((String) infoCont.get("CAM_ID_REG") + " ");
			
			if (myLog.isDebugEnabled())
			{
				myLog.debug("getErrorFileContent() ID_REG: "+(String) infoCont.get("CAM_ID_REG"));
			}
		}
		return fileContent;

	}
	
	/**
	 * Errors are logged and thrown on to the caller; null from the facade becomes an empty list.
	 */
	public List<Map<String, String>> getErrorsCarregaSubentitats() throws Exception {
		try {
			fachadaContrato = FactoriaContrato.getFachadaContrato();

			List<Map<String, String>> errors = fachadaContrato.getErrorsCarregaSubentitats(this.isu);
			if (errors == null || errors.isEmpty()) {
				if (debug)
					myLog
							.debug("No hi ha hagut errors en la càrrega de subentitats de contractes");
				return new ArrayList<Map<String, String>>();
			}
			if (debug)
				myLog.debug("El número de registres amb errors en la càrrega de subentitats de contractes és de " + errors.size());
			return errors;
		} catch (Exception e) {
			myLog
					.error(
							"Consulta de registres amb errors en la càrrega de subentitats de contractes: getErrorsCarregaSubentitats(). Excepció. ",
							e);
			throw e;
		}
	}
	
	/**
	 * Adds a result map to ip with TOTAL = count + koCount, OK = count and KO = koCount. For count
	 * 8 and koCount 2 that gives TOTAL "10", OK "8" and KO "2", plus the informative
	 * INFO_BATCH_REGISTRESKO.
	 */
	public void getResultMap(InterfaceSesionUsuario isu,
			InterfaceInfoProceso ip, int count, int koCount,
			StringBuffer fileContent) {
		HashMap result = new HashMap();

		if (debug)
			myLog.debug("getResultMap");

		// With a negative koCount, the map is first added with KO set to count and an error
		// message. The code then continues, overwriting KO in that same map: for count 5 and
		// koCount -1 it ends with TOTAL "4", OK "5" and KO "-1".
		if (koCount<0){
			result.put("KO",""+count);
			ip.getMapaMsgErrores().addError("INFO_BATCH_REGISTRESKO");
			ip.addDatos(result);
		}
		
		result.put("TOTAL", "" + (count+koCount) );
		result.put("OK", "" + count);
		result.put("KO", "" + koCount);
		

		// Only an exact zero selects INFO_BATCH_OK. Both positive and negative counts select
		// INFO_BATCH_REGISTRESKO.
		if (koCount==0) 
			ip.getMapaMsgInformativos().addError("INFO_BATCH_OK");
		else
			ip.getMapaMsgInformativos().addError("INFO_BATCH_REGISTRESKO");
		
		result.put("MISS_FINALITZACIO", "MISS_FINALITZACIO");
		
		// The error text built by getErrorFileContent is attached through the shared utility
		// before the map is added to ip.
		UtilesServidorReglas.setAttachment(isu, result,fileContent);
		
		ip.addDatos(result);
		if (debug)
			myLog.debug("getResultMap ERR_BATCH_GENERAL: "
					+ result.get("ERR_BATCH_GENERAL")
					+ " INFO_BATCH_OK: "
					+ result.get("INFO_BATCH_OK")
					+ " INFO_BATCH_REGISTRESKO: "
					+ result.get("INFO_BATCH_REGISTRESKO"));
	}
	
}
