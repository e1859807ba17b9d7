package net.obj;

/**
 * Empresa (EPR): campos CAM_ y errores.
 */
public class InfoEpr extends InfoEntidad
{
}
