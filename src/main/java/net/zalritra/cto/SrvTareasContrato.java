/*
 * Routes contract batch-load processes to one of two services by process name and returns that
 * service's result; any other name returns the request object unchanged.
 */
package net.zalritra.cto;

import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoProceso;

import org.apache.log4j.Logger;

public class SrvTareasContrato implements InterfaceAcciones
{
	/**
	 * A single static logger is shared by all instances.
	 */
	static  Logger myLog = Logger.getLogger(SrvTareasContrato.class.getName());
    private InterfaceInfoProceso iip;
    private InterfaceSesionUsuario isu;
    private SessionContext ctx;

    /**
     * Constructor
     * @param iip  InterfaceInfoProceso
     * @param isu  InterfaceSesionUsuario
     * @param ctx  SessionContext
     */
    public SrvTareasContrato(InterfaceInfoProceso iip,
            			     InterfaceSesionUsuario isu, SessionContext ctx)
    {
    	if(myLog.isDebugEnabled())
    		myLog.debug("Constructor de SrvTareasContrato");
        this.iip = iip;
        this.isu = isu;
        this.ctx = ctx;
    }

    /* (non-Javadoc)
     * @see net.interfaces.InterfaceAcciones#realizaAccion()
     */
    public InterfaceInfoProceso realizaAccion()
    {
    	if(myLog.isDebugEnabled())
    		myLog.debug("realizaAccion(): desribuidor de acciones.");
    	try {
	    	String proceso = iip.getProceso();
	    	

			// Dispatch is by process name only.
			if (proceso.equals("CARGA_CONTRATOS_COBERTURA"))
			{
				SrvCargaContratosCobertura srv = new SrvCargaContratosCobertura(iip, isu, ctx);
				return srv.realizaAccion();
			} 
			else if (proceso.equals("CARGA_CONTRATOS_COBERT_SUBENT")){
				// Subentity coverage loading uses its own service class, built with the same three
				// constructor arguments.
				SrvCargaContratosCoberturaSubentidades srv =
					 new SrvCargaContratosCoberturaSubentidades(iip, isu, ctx);
				return srv.realizaAccion();
		}
    	} catch (Exception e) { 
			myLog.error("Error al ejecutar realizaAccion()",e);
		}
		
        return iip;
    }

}
