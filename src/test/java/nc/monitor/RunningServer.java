package nc.monitor;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import nc.monitor.appserver.AppServerStandIn;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.ServiceHandler;
import nc.monitor.servlet.URLCommuniatcor;

/** Set-up of the tests that are the server themselves: conf files, application-server stand-ins, the listener. */
public class RunningServer {

	private static HttpServer server;

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	public static void write(String file, String text) throws Exception {
		new File(file).getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(new File(file).toPath(), text);
	}

	/** An application-server stand-in on a free port, serving the clients file; returns the port. */
	public static int standIn(String clients) throws Exception {
		int port = freePort();
		AppServerStandIn.main(new String[] { "" + port, clients });
		return port;
	}

	/** conf/servers.xml: s0 (the master), s1, ... on 127.0.0.1 at these ports. */
	public static void writeServers(int... ports) throws Exception {
		String xml = "<servers>";
		for (int i = 0; i < ports.length; i++)
			xml += "<server serverName=\"s" + i + "\" host=\"127.0.0.1\" port=\"" + ports[i] + "\" master=\"" + (i == 0) + "\"/>";
		write("conf/servers.xml", xml + "</servers>");
	}

	/** conf/datasource.xml: data source MONDB on the Oracle stand-in, its files in dir. */
	public static void writeDataSource(File dir) throws Exception {
		System.setProperty("oracle.standin.dir", dir.getPath());
		write("conf/datasource.xml", "<datasources><datasource datasourcename=\"MONDB\" dbtype=\"ORACLE\" driverClassName="
				+ "\"oracle.jdbc.OracleDriver\" url=\"jdbc:oracle:thin:@127.0.0.1:1521:MONDB\" username=\"sa\" password=\"\"/></datasources>");
	}

	/** Starts the server's listener on a free 127.0.0.1 port, entered in conf/domains.xml as the domain; returns its URL. */
	public static String start(String domain) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/monitor/service", new ServiceHandler());
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/monitor/service";
		write("conf/domains.xml", "<domains><domain name=\"" + domain + "\" requestURL=\"" + url + "\"/></domains>");
		return url;
	}

	public static void stop() {
		server.stop(0);
	}

	/** A remote call of service.method through URLCommuniatcor. */
	public static Object call(String url, String service, String method, Class<?>[] types, Object... params) {
		RequestInfo request = new RequestInfo();
		request.setServiceName(service);
		request.setMethodName(method);
		request.setParametertypes(types);
		request.setParameter(params);
		return URLCommuniatcor.remoteCall(request, url);
	}
}
