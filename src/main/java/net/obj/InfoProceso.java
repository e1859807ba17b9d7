/*
 * One object serves as both request and response. The caller puts its request map in datos, and
 * the server appends its results there and its codes to the two message maps of the same object.
 */
package net.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.interfaces.InterfaceInfoProceso;

/**
 * Petición de proceso que crean el cliente y las pruebas.
 */
public class InfoProceso implements InterfaceInfoProceso, Serializable
{
	private String proceso;
	private String clave;
	private List datos = new ArrayList();
	private MapaMensajes mapaMsgErrores = new MapaMensajes();
	private MapaMensajes mapaMsgInformativos = new MapaMensajes();

	public InfoProceso(String proceso, String clave)
	{
		this.proceso = proceso;
		this.clave = clave;
	}

	public String getProceso()
	{
		return proceso;
	}

	public String getClave()
	{
		return clave;
	}

	/**
	 * Index 0 holds the request map the caller added and results follow it, which is why the tests
	 * read a batch result at index 1.
	 */
	public Object getDatos(int i)
	{
		return datos.get(i);
	}

	public List getDatos()
	{
		return datos;
	}

	public void addDatos(Object dato)
	{
		datos.add(dato);
	}

	public MapaMensajes getMapaMsgErrores()
	{
		return mapaMsgErrores;
	}

	public MapaMensajes getMapaMsgInformativos()
	{
		return mapaMsgInformativos;
	}

	public String toString()
	{
		return proceso + "/" + clave + " datos=" + datos + " errores=" + mapaMsgErrores
				+ " informativos=" + mapaMsgInformativos;
	}
}
