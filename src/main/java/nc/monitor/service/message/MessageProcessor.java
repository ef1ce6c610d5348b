/*
 * Service that exposes MsgSender's retained messages as records. Its lifecycle methods do nothing,
 * and it returns no resources, which ServiceHolder ignores.
 */
package nc.monitor.service.message;

import nc.monitor.pub.HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;

/**
 * 消息服务：返回最近的消息
 */
public class MessageProcessor implements IServer {

	/** 最近的消息，先旧后新：ts, msg, source */
	public HashVO[] getLatestMsg() {
		// Works on a snapshot, so messages sent meanwhile do not affect this array.
		MessageEntry[] entries = MsgSender.getEntries();
		HashVO[] vos = new HashVO[entries.length];
		for (int i = 0; i < entries.length; i++) {
			ServiceResource resource = entries[i].getMsgResource();
			String source = null;
			if (resource != null)
				source = resource.getDisplayName() != null ? resource.getDisplayName() : resource.getServiceName();
			vos[i] = new HashVO();
			vos[i].setAttributeValue("ts", entries[i].getTs());
			vos[i].setAttributeValue("msg", entries[i].getMsg());
			vos[i].setAttributeValue("source", source);
		}
		return vos;
	}

	public void startServer() {
	}

	public void stopServer() {
	}

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		return null;
	}

	public void refreshEnv() {
	}
}
