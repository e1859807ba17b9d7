package net.obj;

/**
 * Empleado de una empresa (EPL): campos CAM_ y errores.
 */
public class InfoEpl extends InfoEntidad
{
}
