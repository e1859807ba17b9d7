package net.obj;

import java.util.HashMap;

/**
 * Contrato: sus campos CAM_; vacío cuando no existe.
 */
public class InfoContrato extends HashMap<String, String>
{
	/**
	 * True as soon as any field is loaded. A failed lookup leaves the map empty.
	 */
	public boolean getExiste()
	{
		return !isEmpty();
	}
}
