package net.obj;

/**
 * Persona física: campos CAM_ y errores.
 */
public class InfoPfs extends InfoEntidad
{
}
