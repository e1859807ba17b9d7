package local.seguridad;

/**
 * Sesión del usuario que llama.
 */
public interface InterfaceSesionUsuario
{
	/**
	 * The id is written as ENTIDAD_GESTORA on every precontract demand created with this session.
	 */
	public String getIdEntidadGestora();
}
