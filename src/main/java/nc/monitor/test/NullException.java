/*
 * A checked exception whose message is kept both in Throwable and in its own field, which getMsg
 * returns.
 */
package nc.monitor.test;

/**
 * 没有取到数据
 */
public class NullException extends Exception {

	private static final long serialVersionUID = 1L;

	private String msg;

	public NullException(String msg) {
		super(msg);
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
