package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Campos CAM_ de una entidad con los códigos de error de su consulta o mantenimiento; clear()
 * vacía también los errores.
 */
public class InfoEntidad extends HashMap<String, String>
{
	private List<String> errores = new ArrayList<String>();

	public List<String> getErrores()
	{
		return errores;
	}

	/**
	 * HashMap equality and hashCode ignore errores. Only clear() empties it.
	 */
	public void clear()
	{
		super.clear();
		errores.clear();
	}
}
