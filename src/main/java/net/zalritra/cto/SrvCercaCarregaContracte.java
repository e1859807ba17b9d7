/*
 * Runs a contract search and, when the result is below the size limit, registers a pre-contract
 * request for each person row returned, then reports the outcome. realizaAccion accepts only the
 * CONSULTAR key and hands off to processarCarrega. That method reads the criteria map from m_iip's
 * first data entry, calls the contract facade search and loads the rows over one JTA connection.
 * It then writes the loaded count back into m_iip, adds an informative or error code, and sends a
 * predefined message to the user's managing entity through enviarMissatgeAgendaGestor.
 */
package net.zalritra.cto;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceContrato;
import net.interfaces.InterfaceGenericaEntidades;
import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.DatosException;
import net.intermediacion.contrato.EJBFachadaContrato;
import net.intermediacion.contrato.FactoriaContrato;
import net.intermediacion.contrato.util.UtilidadesDatos;
import net.obj.InfoMensaje;
import net.zalritra.can.SrvUtilidadesIntermediacion;
import net.util.SicasException;

import org.apache.log4j.Logger;

public class SrvCercaCarregaContracte implements InterfaceAcciones,InterfaceGenericaEntidades, InterfaceContrato
{
	Logger myLog = Logger.getLogger(this.getClass());
    InterfaceInfoProceso m_iip;
    InterfaceSesionUsuario m_isu;
    SessionContext m_sc;
	/**
	 * Facade obtained in processarCarrega; the same instance serves both the search and each row's
	 * altaDemaPreCont call.
	 */
	EJBFachadaContrato ejbCto;
	
	public SrvCercaCarregaContracte(InterfaceInfoProceso _iip, InterfaceSesionUsuario _isu, SessionContext _sc)
	{
		m_iip = _iip;
		m_isu = _isu;
		m_sc = _sc;
	}
	/**
	 * Returns null for any key other than CONSULTAR, and also when an exception escapes
	 * processarCarrega, so callers must handle a null result.
	 */
	public InterfaceInfoProceso realizaAccion()
	{
        try 
        {
            String clave = m_iip.getClave();
            if (clave.equals("CONSULTAR"))
                return (processarCarrega());   
        }
        catch (Exception e)
        {
            myLog.error(e.getMessage());
            myLog.error("realizaAccion(). Excepción.\n m_iip.getClave():"+ m_iip.getClave());
        }
        return null;
	}
	
	public InterfaceInfoProceso processarCarrega(){
		
		if(myLog.isDebugEnabled()){
			myLog.debug("Entrada en processarCarrega");
		}
		// A result of exactly this size is taken as a truncated search: nothing is loaded and the
		// IRCTO0010 / 1257 path is taken instead.
		int numMaxRegistres = EJBFachadaContrato.MAX_REGISTROS_CERCA;
		List<Map<String,String>> dadesAlta = null;
	    HashMap pfs = new HashMap();
	    HashMap ttlCtosCarregats = new HashMap();
	    String perCod = null;
	    String numDoc = null;
	    String tipDoc = null;
		Connection con = null;
		try
		{
			// The first data entry must be the search criteria map; a wrong type or a missing
			// entry falls to the outer catch.
			HashMap<String, String> dades = (HashMap) m_iip.getDatos(0);
			ejbCto = FactoriaContrato.getFachadaContrato();
			dadesAlta = ejbCto.cercaCarregaContracte(m_isu, dades);
			int countCto = 0;
			// In this branch countCto stays 0, so the stored total is 0 and no connection is
			// opened.
			if (dadesAlta.size() == numMaxRegistres) {
					if(myLog.isDebugEnabled()){					
						myLog.debug("S'ha realitzat una cerca que retorna masses registres.");
					}
			} else {
		           try {
			           	con = UtilidadesDatos.getInstancia().getConnectionJTA(m_isu);
						// Each row is loaded on the same connection; a DatosException on any row
						// stops the loop and the load is reported as failed below.
						for(int i =0; i < dadesAlta.size(); i++){
							pfs = (HashMap) dadesAlta.get(i);
							perCod = (String)pfs.get("CAM_PFS_COD");
							numDoc = (String)pfs.get("CAM_PFS_NUM_DOC");
							tipDoc = (String)pfs.get("CAM_PFS_TIP_DOC");
							if(myLog.isDebugEnabled()){					
								myLog.debug("perCod: " + perCod);
								myLog.debug("numDoc: " + numDoc);
								myLog.debug("tipDoc: " + tipDoc);
							}
							ejbCto.altaDemaPreCont(con, m_isu, perCod, numDoc, tipDoc);
							countCto++;
						}
			    } catch (DatosException dee) {
			        if(myLog.isDebugEnabled()){					
						myLog.debug("Error en establir connexió o a altaDemaPreCont()");						
					}
					throw dee;
				}finally {
					// Runs whether the loop completed or failed, so the connection is released
					// before the outer catch reports the error.
					UtilidadesDatos.getInstancia().closeConnection(con);
			    }				
			}
			// The count is stored boxed as an Integer; for example, 3 rows returned below the
			// limit give 3 here, and message 1242 later carries TOTAL "3".
			ttlCtosCarregats.put("CAM_TOTAL_CTO_CARGADOS",countCto );
			m_iip.addDatos(ttlCtosCarregats);
			
			// The size test is repeated so that the informative code matches the branch taken
			// above: IRCTO0010 and message 1257 for a truncated search, IRCTO0008 and 1242 for a
			// completed load.
			if (dadesAlta.size() == numMaxRegistres) {
				m_iip.getMapaMsgInformativos().addError("IRCTO0010");
				enviarMissatgeAgendaGestor (countCto, "1257");
			} else {
				m_iip.getMapaMsgInformativos().addError("IRCTO0008");
				enviarMissatgeAgendaGestor (countCto, "1242");
			}
			
		}catch (Exception e) {
			// Any exception, from the search or from a row of the load, reports 1243 with a count
			// of 0 and returns m_iip with ERR_GENERAL.
			enviarMissatgeAgendaGestor (0, "1243");
			m_iip.getMapaMsgErrores().addError("ERR_GENERAL");
            myLog.error(e.getMessage());
            myLog.error("processarCarrega(). Excepción.\n m_iip.getDatos(0):"+ m_iip.getDatos(0));
            if(myLog.isDebugEnabled()){
                myLog.debug("INFO ERRORES" + m_iip.getMapaMsgErrores()); 
            }
         }
		
		return m_iip;				
	}

	/**
	 * Enviament de missatge a l'agenda del gestor
	 * @param countCto
	 * @param codiMissatge
	 */
	private void enviarMissatgeAgendaGestor(int countCto, String codiMissatge) {
		// The message code becomes the predefined message id, so it must be numeric; the only
		// recipient is the session's managing entity.
		SrvUtilidadesIntermediacion srvUtil = new SrvUtilidadesIntermediacion();
		InfoMensaje infoMensaje = new InfoMensaje();
		HashMap hsTexto = new HashMap();
		ArrayList alEntidadGestora = new ArrayList();
		alEntidadGestora.add(m_isu.getIdEntidadGestora());
		infoMensaje.setIdMensajePredefinido(new BigDecimal(codiMissatge));
		infoMensaje.setDestinatarios(alEntidadGestora);
		// Only message 1242 takes a text parameter; for 1257 and 1243 countCto is not used.
		if ("1242".equals(codiMissatge)){
			hsTexto.put("TOTAL", String.valueOf(countCto));
			infoMensaje.setParametrosTexto(hsTexto);				
		}
			
		// A SicasException from sending is only logged at debug level and does not change what
		// processarCarrega returns.
		try {
			srvUtil.enviarMensajeAgenda(infoMensaje, m_isu);
		} catch (SicasException e) {
			if(myLog.isDebugEnabled()){
				myLog.debug("Error a enviarMissatgeAgendaGestor(): " + e);				
			}
		}
	}

}
