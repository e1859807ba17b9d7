package local.seguridad;

import java.io.Serializable;

/**
 * Sesión de usuario que crean el cliente y las pruebas.
 */
public class SesionUsuario implements InterfaceSesionUsuario, Serializable
{
	/**
	 * The only state this session carries. It travels with each request to the bean.
	 */
	private String idEntidadGestora;

	/**
	 * The id is not checked, so null is accepted as given.
	 */
	public SesionUsuario(String idEntidadGestora)
	{
		this.idEntidadGestora = idEntidadGestora;
	}

	public String getIdEntidadGestora()
	{
		return idEntidadGestora;
	}
}
