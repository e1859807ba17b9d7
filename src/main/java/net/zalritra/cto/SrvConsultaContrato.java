/*
 * Serves contract queries for one request: realizaAccion uses the request key to choose between a
 * single-contract lookup (CONSULTA) and a criteria search (BUSQUEDA). Both read their input map
 * from m_iip's first data entry and call the contract facade. They then replace all of m_iip's
 * data with the single result, so the caller finds it at index 0. A criteria search that includes
 * a person code first resolves that person's document type, number and letter through the
 * natural-person facade and adds them to the criteria. Failures are reported as error codes on
 * m_iip rather than thrown.
 */
package net.zalritra.cto;

import java.util.HashMap;

import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceContrato;
import net.interfaces.InterfaceGenericaEntidades;
import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.contrato.EJBFachadaContrato;
import net.intermediacion.contrato.FactoriaContrato;
import net.intermediacion.personaFisica.EJBFachadaPersonaFisica;
import net.intermediacion.personaFisica.FactoriaPersonaFisica;
import net.obj.InfoContrato;
import net.obj.InfoList;
import net.obj.InfoPfs;

import org.apache.log4j.Logger;

public class SrvConsultaContrato implements InterfaceAcciones,InterfaceGenericaEntidades, InterfaceContrato
{
	Logger myLog = Logger.getLogger(this.getClass());
    InterfaceInfoProceso m_iip;
    InterfaceSesionUsuario m_isu;
    SessionContext m_sc;
	
	public SrvConsultaContrato(InterfaceInfoProceso _iip, InterfaceSesionUsuario _isu, SessionContext _sc)
	{
		m_iip = _iip;
		m_isu = _isu;
		m_sc = _sc;
	}
	/**
	 * Any other key, or an exception while reading it, returns null instead of m_iip.
	 */
	public InterfaceInfoProceso realizaAccion()
	{
        try {
            String clave = m_iip.getClave();
            if (clave.equals("CONSULTA"))
                return procesarConsulta();
            if (clave.equals("BUSQUEDA"))
                return procesarBusqueda();
        }
        catch (Exception e)
        {
            myLog.error(e.getMessage());
            myLog.error("realizaAccion(). Excepción.\n m_iip.getClave():"+ m_iip.getClave());
        }
        return null;        
	}

	private InterfaceInfoProceso procesarConsulta()
	{
		if(myLog.isDebugEnabled())
			myLog.debug("Entrada en procesarConsulta");
		try
		{
			HashMap<String, String> datos = (HashMap)m_iip.getDatos(0);
			EJBFachadaContrato ejb = FactoriaContrato.getFachadaContrato();
			// The contract is identified by four fields of the input map, passed as strings; a
			// missing key is passed as null.
			InfoContrato contrato  = ejb.consultaContratoCompleto(m_isu, datos.get("CAM_CTO_IND"), 
					datos.get("CAM_CTO_PRV_MEC"), datos.get("CAM_CTO_ANO_MEC"),
					datos.get("CAM_CTO_NUM_SEC"));
			
			// Clearing first leaves the contract as the only data entry; it is added even when it
			// does not exist, alongside the CONT_NO_EXISTE error.
			m_iip.getDatos().clear();
			m_iip.addDatos(contrato);
			if (!contrato.getExiste())
                m_iip.getMapaMsgErrores().addError("CONT_NO_EXISTE","ERCTO0001");
            
		}catch (Exception e)
		{
            myLog.error(e.getMessage());
            myLog.error("procesarConsulta(). Excepción.\n "+ "m_iip.getDatos(0):"+ m_iip.getDatos(0));
            m_iip.getMapaMsgErrores().addError("ERR_GENERAL");
            if(myLog.isDebugEnabled())
                myLog.debug("INFO ERRORES" + m_iip.getMapaMsgErrores());
		}
		return m_iip;
	}
	
	private InterfaceInfoProceso procesarBusqueda()
	{
		if(myLog.isDebugEnabled())
			myLog.debug("Entrada en procesarBusqueda");
		try
		{
			HashMap<String, String> criterios = (HashMap)m_iip.getDatos(0);
			// Only a non-null person code triggers the lookup; otherwise the criteria go to the
			// search as given.
			if (null!=criterios.get("CAM_PFS_COD"))
			{
				EJBFachadaPersonaFisica ejbPfs = FactoriaPersonaFisica.getFachadaPfs();
				InfoPfs info = ejbPfs.consultaPersonaFisicaCompleta(m_isu, criterios.get("CAM_PFS_COD"));
				// When the person lookup reports errors, ERPFS0023 is set and the method returns
				// before searching, so m_iip's data is not replaced.
				if(!info.getErrores().isEmpty())
				{
					m_iip.getMapaMsgErrores().addError("ERPFS0023");
					return m_iip;
				}
				// The person's document fields overwrite any document fields already present in
				// the criteria.
				criterios.put("CAM_PFS_TIP_DOC", info.get("CAM_PFS_TIP_DOC"));
				criterios.put("CAM_PFS_NUM_DOC", info.get("CAM_PFS_NUM_DOC"));
				criterios.put("CAM_PFS_LET_DOC", info.get("CAM_PFS_LET_DOC"));
			}			
			EJBFachadaContrato ejb = FactoriaContrato.getFachadaContrato();
			InfoList result = ejb.consultaCriterios(m_isu, criterios);
			
			m_iip.getDatos().clear();
			m_iip.addDatos(result);
			
		}catch (Exception e)
		{
            myLog.error(e.getMessage());
            myLog.error("procesarBusqueda(). Excepción.\n "+ "m_iip.getDatos(0):"+ m_iip.getDatos(0));
            m_iip.getMapaMsgErrores().addError("ERR_GENERAL");
            if(myLog.isDebugEnabled())
                myLog.debug("INFO ERRORES" + m_iip.getMapaMsgErrores());
		}
		return m_iip;
	}	
}
