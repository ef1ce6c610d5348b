/*
 * Client proxy for the processmonitor service. setUrl and setDomain must be called before
 * getDBServer, which sends a no-argument request and turns an exception that comes back as a value
 * into a thrown one.
 */
package nc.monitor.ui.process;

import nc.monitor.pub.HashVO;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ResourceManager;

/**
 * 客户端对 processmonitor 服务的调用
 */
public class ClientStub {

	private String url;

	private String domain;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/** 各数据源的活动会话数；服务端返回的异常在此抛出 */
	public HashVO[] getDBServer() throws Exception {
		RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("processmonitor");
		request.setMethodName("getDBServer");
		// Empty arrays match the server's no-argument getDBServer in the reflective lookup.
		request.setParameter(new Object[0]);
		request.setParametertypes(new Class[0]);
		Object result = URLCommuniatcor.remoteCall(request, url);
		// Transport failures from URLCommuniatcor and exceptions thrown by the service both come
		// back as values.
		if (result instanceof Exception)
			throw (Exception) result;
		return (HashVO[]) result;
	}
}
