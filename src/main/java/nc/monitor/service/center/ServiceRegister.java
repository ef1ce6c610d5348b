/*
 * Service whose only behavior is listing other cluster nodes from REMOTE_HOSTS; its lifecycle
 * methods do nothing, and it offers no resources.
 */
package nc.monitor.service.center;

import nc.monitor.pub.Toolkit;

/**
 * 集群中其他节点的登记：REMOTE_HOSTS 设置，host:port 以逗号分隔
 */
public class ServiceRegister implements IServer {

	public String[] getRemoteHost() {
		String hosts = ServerEnv.getInstance().getProperty("REMOTE_HOSTS");
		if (Toolkit.isEmpty(hosts))
			return new String[0];
		// " a:8090, b:8090" gives [a:8090, b:8090], while "a,,b" keeps an empty middle entry.
		String[] remotes = hosts.split(",");
		for (int i = 0; i < remotes.length; i++)
			remotes[i] = remotes[i].trim();
		return remotes;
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
