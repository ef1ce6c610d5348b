/*
 * Reads the service elements from conf/services.xml. For each one it creates the named class,
 * registers it by name, starts it and asks for its resources. The registry is a name-to-server map
 * guarded by the holder's lock, so other threads can look services up.
 */
package nc.monitor.service.center;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Xml2HashVO;

/**
 * 服务器中的各项服务：conf/services.xml 所列，启动时各创建一次
 */
public class ServiceHolder {

	public static final String CONFIG_FILE = IConfigConst.BASEDIR + "/conf/services.xml";

	private static ServiceHolder instance = null;

	private Map<String, IServer> servers = new HashMap<String, IServer>();

	public static synchronized ServiceHolder getInstance() {
		if (instance == null) {
			instance = new ServiceHolder();
		}
		return instance;
	}

	/** 创建并启动 conf/services.xml 中的服务 */
	public void start() {
		for (HashVO vo : Xml2HashVO.convertToVO(CONFIG_FILE, "service")) {
			ServiceDesc desc = new ServiceDesc();
			desc.setServiceName(vo.getStringValue("name"));
			desc.setClassName(vo.getStringValue("class"));
			try {
				// A failing service is reported and skipped without stopping the rest; a service
				// whose startServer throws is already registered.
				IServer server = create(Class.forName(desc.getClassName()));
				register(desc.getServiceName(), server);
				server.startServer();
				// The returned resources are discarded.
				server.getServerResouce(desc);
			} catch (Exception e) {
				System.err.println("service " + desc.getServiceName() + " not started: " + e);
			}
		}
	}

	private IServer create(Class<?> clazz) throws Exception {
		try {
			// A static no-argument getInstance is preferred; without one, the no-argument
			// constructor is used.
			Method method = clazz.getMethod("getInstance");
			return (IServer) method.invoke(null);
		} catch (NoSuchMethodException e) {
			return (IServer) clazz.getDeclaredConstructor().newInstance();
		}
	}

	public synchronized void register(String name, IServer server) {
		// A duplicate name replaces the earlier entry, though the earlier server stays started.
		servers.put(name, server);
	}

	public synchronized IServer getServer(String name) {
		return servers.get(name);
	}
}
