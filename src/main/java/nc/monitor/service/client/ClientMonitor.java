/*
 * Service that fetches client records from the master application server and derives an
 * online-user count. It also describes its two resources, both served through this server's URL.
 */
package nc.monitor.service.client;

import java.util.HashSet;
import java.util.Set;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.process.MonitorEnv;

/**
 * 服务 clientmonitor：主应用服务器上的客户端记录及在线用户数
 */
public class ClientMonitor implements IServer {

	public HashVO getOnlineUsers() throws Exception {
		Set<String> users = new HashSet<String>();
		// Distinct userid values are counted: rows a, b, a give 2, and all rows without a userid
		// together add one null entry.
		for (HashVO vo : queryClientData())
			users.add(vo.getStringValue("userid"));
		HashVO vo = new HashVO();
		vo.setAttributeValue("usercount", users.size());
		vo.setAttributeValue("ts", Toolkit.getCurTime());
		return vo;
	}

	public HashVO[] queryClientData() throws Exception {
		MonitorEnv env = MonitorEnv.getInstance();
		// If no server is marked master, getMaster returns null and the request throws
		// NullPointerException.
		return env.request(env.getMaster(), "/clients");
	}

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		String host = ServerEnv.getHostName();
		// Both names are prefixed to this machine's host name, and both carry the service name
		// from the description.
		return new ServiceResource[] { getResource("client-" + host, serviceDesc),
				getResource("onlineuser-" + host, serviceDesc) };
	}

	private ServiceResource getResource(String displayName, ServiceDesc serviceDesc) {
		ServiceResource resource = new ServiceResource();
		resource.setDisplayName(displayName);
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		return resource;
	}

	@Override
	public void startServer() {
	}

	@Override
	public void stopServer() {
	}

	@Override
	public void refreshEnv() {
	}
}
