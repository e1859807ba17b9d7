/*
 * Routes a contract request to the service for its process name, passing on the same request,
 * session and context, and returns whatever that service returns.
 */
package net.zalritra.cto;

import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoProceso;

import org.apache.log4j.Logger;

public class SrvContrato implements InterfaceAcciones 
{
	Logger myLog = Logger.getLogger(this.getClass());
    InterfaceInfoProceso m_iip;
    InterfaceSesionUsuario m_isu;
    SessionContext m_sc;
	
	public SrvContrato(InterfaceInfoProceso _iip, InterfaceSesionUsuario _isu, SessionContext _sc)
	{
		m_iip= _iip;
		m_isu= _isu;
		m_sc = _sc;
	}

	public InterfaceInfoProceso realizaAccion()
	{
        try 
        {
        	if(myLog.isDebugEnabled())
        		myLog.debug("Llego a servidor de contrato");
            String proceso = m_iip.getProceso();
            if(myLog.isDebugEnabled())
            	myLog.debug("Proceso actual: " + proceso);
            
			// Both consultation processes go to SrvConsultaContrato, which then picks the single
			// lookup or the criteria search from the request key; its null result for an
			// unrecognised key is returned as is.
			if (proceso.equals("CONSULTA_CONTRATO"))
            {
				SrvConsultaContrato srvCnsCto = new SrvConsultaContrato(m_iip, m_isu, m_sc);
				return srvCnsCto.realizaAccion();
            }
			else if (proceso.equals("CONSULTA_LISTA_CONTRATOS"))
			{
				SrvConsultaContrato  srvCnsCto = new SrvConsultaContrato(m_iip, m_isu, m_sc);
				return srvCnsCto.realizaAccion();
			} 
			else if (proceso.equals("CERCA_DEM_CARREGA_CONTRACTES"))
			{
				// The search-and-load process is handled by SrvCercaCarregaContracte, which
				// accepts only the CONSULTAR key.
				SrvCercaCarregaContracte srvCarregaPeticions = new SrvCercaCarregaContracte(m_iip, m_isu, m_sc);
				return srvCarregaPeticions.realizaAccion();
			}
        }
        catch (Exception e)
        {
            // The stack trace is logged along with the message before ERR_GENERAL is added.
            myLog.error(e.getMessage(), e);
            myLog.error("realizaAccion(). Excepción.\n m_iip.getProceso():"+ m_iip.getProceso());
            m_iip.getMapaMsgErrores().addError("ERR_GENERAL");
        }
        // An unknown process returns m_iip unchanged rather than null; an exception adds ERR_GENERAL.
        return m_iip;
	}
}
