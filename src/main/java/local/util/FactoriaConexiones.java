package local.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * Transacciones JTA del contenedor.
 */
public class FactoriaConexiones
{
	/**
	 * La UserTransaction del bean que atiende la llamada (gestión de transacciones por el bean).
	 */
	public static UserTransaction getUserTransaction() throws NamingException
	{
		// Each call opens a new InitialContext. This name only resolves inside a component that
		// manages its own transactions.
		return (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
	}

	/**
	 * Cierto mientras la transacción está empezada y aún se puede deshacer.
	 */
	public static boolean transaccionActiva(UserTransaction tx) throws SystemException
	{
		int estado = tx.getStatus();
		return estado == Status.STATUS_ACTIVE || estado == Status.STATUS_MARKED_ROLLBACK;
	}
}
