/*
 * Checked, serializable exception carrying only a message for a remote caller.
 */
package nc.monitor.Exception;

/**
 * 远程调用的异常，可序列化后返回给调用方
 */
public class RemoteException extends Exception {

	private static final long serialVersionUID = 1L;

	public RemoteException(String msg) {
		super(msg);
	}
}
