/*
 * Signals refused access to a service; a handler catching RemoteException also catches it.
 */
package nc.monitor.Exception;

/**
 * 没有权限访问服务
 */
public class SecurityNotPermissionException extends RemoteException {

	private static final long serialVersionUID = 1L;

	public SecurityNotPermissionException(String msg) {
		super(msg);
	}
}
