/*
 * Starts the JDK HTTP server on ServerEnv's socket, routes the local service URL's path to
 * ServiceHandler, and starts the configured services first.
 */
package nc.monitor.service.center;

import java.net.URI;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import nc.monitor.servlet.ServiceHandler;

/**
 * 服务器的启动：按设置打开监听，启动各项服务
 */
public class MonitorServer {

	public static void main(String[] args) throws Exception {
		ServerEnv env = ServerEnv.getInstance();
		HttpServer server = HttpServer.create(env.getLocalSocket(), 0);
		server.createContext(URI.create(env.getLocalUrl()).getPath(), new ServiceHandler());
		server.setExecutor(Executors.newCachedThreadPool());
		// Services start before server.start, so no request arrives before they are registered.
		ServiceHolder.getInstance().start();
		server.start();
		System.out.println("monitor server: " + env.getLocalUrl());
	}
}
