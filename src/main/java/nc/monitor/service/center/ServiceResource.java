/*
 * Serializable description of something a service offers to clients: where to reach it, under
 * which service and display names, and with which account.
 */
package nc.monitor.service.center;

import java.io.Serializable;

/**
 * 服务提供给客户端的资源
 */
public class ServiceResource implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ClientMonitor builds it as a prefix plus the host name; MessageProcessor shows it and falls
	 * back to serviceName when it is null.
	 */
	private String displayName;
	private String host;
	/**
	 * Zero unless set.
	 */
	private int port;
	/**
	 * ClientMonitor fills it with ServerEnv.getLocalUrl.
	 */
	private String requestUrl;
	private String serviceName;
	private ServiceDesc serviceDesc;
	private String instanceName;
	private String userName;
	/**
	 * Kept as given, with no encoding.
	 */
	private String passWord;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public ServiceDesc getServiceDesc() {
		return serviceDesc;
	}

	public void setServiceDesc(ServiceDesc serviceDesc) {
		this.serviceDesc = serviceDesc;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
