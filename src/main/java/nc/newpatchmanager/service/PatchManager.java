/*
 * Service registered as patchmanager that hands patch apply and rollback calls to PatchHandler and
 * version checks to CodeVersionCompare. Its static helpers send the same request over HTTP to one
 * node or to every remote host known to serviceregister. startServer starts the periodic
 * comparison only when the environment enables it, and stopServer clears the shared run flag;
 * getServerResouce describes this node and keeps the result in the static resource field.
 */
package nc.newpatchmanager.service;

import java.util.List;
import java.util.Map;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;

/**
 * 服务 patchmanager：补丁的应用、回滚及代码版本比较，供调用方和其它集群节点远程调用
 */
public class PatchManager implements IServer {

	public static final String SERVICE_NAME = "patchmanager";

	public static ServiceResource resource = null;

	private static PatchManager instance = null;

	public static PatchManager getInstance() {
		if (instance == null) {
			instance = new PatchManager();
		}
		return instance;
	}

	public static void log(String msg) {
		System.out.println("[patchmanager] " + msg);
	}

	/**
	 * 调用节点 host（host:port）的 patchmanager 服务，返回其应答（失败时为异常对象）
	 */
	public static Object callRemoteNode(String host, String method, Class[] types, Object[] args) {
		RequestInfo request = new RequestInfo();
		request.setServiceName(SERVICE_NAME);
		request.setMethodName(method);
		request.setParametertypes(types);
		request.setParameter(args);
		// host sits between the scheme and the /monitor/service path, so it must carry the port.
		Object answer = URLCommuniatcor.remoteCall(request, "http://" + host + "/monitor/service");
		// A failure comes back as a Throwable answer rather than being thrown; it is only logged
		// here, so callers must check the type.
		if (answer instanceof Throwable)
			log(method + " on " + host + " failed: " + answer);
		return answer;
	}

	/**
	 * 对 serviceregister 中的每个远程节点调用
	 */
	public static void callRemoteNodes(String method, Class[] types, Object[] args) {
		ServiceRegister register = (ServiceRegister) ServiceHolder.getInstance().getServer("serviceregister");
		// With no register service or no remote hosts, nothing is called.
		if (Toolkit.isEmpty(register))
			return;
		String[] hosts = register.getRemoteHost();
		if (Toolkit.isEmpty(hosts))
			return;
		for (String host : hosts) {
			log("call " + method + " on " + host);
			// Calls run one after another and their answers are discarded, so one failed node does
			// not stop the rest.
			callRemoteNode(host, method, types, args);
		}
	}

	public boolean applyPatch(String id, String pk_project) throws RemoteException {
		return PatchHandler.getInstance().applyPatch(id, pk_project);
	}

	public void applyPatch(FileVO patch) throws RemoteException {
		PatchHandler.getInstance().applyPatch(patch);
	}

	public String rollback(String id, String pk_project) throws RemoteException {
		return PatchHandler.getInstance().rollback(id, pk_project);
	}

	public void rollback(List<String> backupClass, FileVO backup) throws RemoteException {
		PatchHandler.getInstance().rollback(backupClass, backup);
	}

	public Map<String, String> getDigest() {
		return CodeVersionCompare.getDigest();
	}

	public String compareVersion() {
		return new CodeVersionCompare().compareVersion();
	}

	/**
	 * VERSION_COMPARE_ENABLE=true 时启动定时的版本比较（默认不执行）
	 */
	public void startServer() {
		// parseBoolean is true only for "true" in any letter case, so a missing or other value
		// leaves the comparison off.
		if (Boolean.parseBoolean(ServerEnv.getInstance().getProperty("VERSION_COMPARE_ENABLE"))) {
			CodeVersionCompare.setRun(true);
			new CodeVersionCompare().start();
		}
	}

	public void stopServer() {
		CodeVersionCompare.setRun(false);
	}

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Each call replaces the static resource, which therefore holds the description from the
		// latest call.
		resource = new ServiceResource();
		resource.setDisplayName(serviceDesc.getServiceName());
		resource.setHost(ServerEnv.getHostName());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		return new ServiceResource[] { resource };
	}

	public void refreshEnv() {
	}
}
