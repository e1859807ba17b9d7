package net.interfaces;

import java.util.List;

import net.obj.MapaMensajes;

/**
 * Petición y respuesta de un proceso: nombre del proceso, clave de la acción, datos y mensajes.
 */
public interface InterfaceInfoProceso
{
	public String getProceso();

	public String getClave();

	/**
	 * The data list is positional. An index past its end throws IndexOutOfBoundsException in
	 * InfoProceso.
	 */
	public Object getDatos(int i);

	public List getDatos();

	public void addDatos(Object datos);

	public MapaMensajes getMapaMsgErrores();

	public MapaMensajes getMapaMsgInformativos();
}
