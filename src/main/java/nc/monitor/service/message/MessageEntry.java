/*
 * Serializable message kept by MsgSender: its text, a timestamp string and the resource it came
 * from.
 */
package nc.monitor.service.message;

import java.io.Serializable;

import nc.monitor.service.center.ServiceResource;

/**
 * 一条消息
 */
public class MessageEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg;
	private String ts;
	/**
	 * May be null, in which case MessageProcessor reports no source.
	 */
	private ServiceResource msgResource;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public ServiceResource getMsgResource() {
		return msgResource;
	}

	public void setMsgResource(ServiceResource msgResource) {
		this.msgResource = msgResource;
	}
}
