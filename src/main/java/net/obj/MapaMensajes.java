package net.obj;

import java.util.LinkedHashMap;

/**
 * Mensajes de un proceso: clave y código del mensaje; un código sin clave es su propia clave.
 */
public class MapaMensajes extends LinkedHashMap<String, String>
{
	/**
	 * The code is also the key, so adding the same code twice leaves one entry. Insertion order is
	 * kept.
	 */
	public void addError(String codigo)
	{
		put(codigo, codigo);
	}

	public void addError(String clave, String codigo)
	{
		put(clave, codigo);
	}
}
