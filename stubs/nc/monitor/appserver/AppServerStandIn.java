/*
 * Stand-in for the monitored application server (a host program that can't be had here). It answers
 * two requests over HTTP, each in the `$$` text form (one record per line, name=value pairs joined
 * by `$$`):
 *   /jvm      its own figures: jvmused, jvmfree, jvmmax (MB), threadPoolUsed, treadPoolRange
 *             ("min-max" of its request thread pool) and throughput (requests served in the last minute);
 *   /clients  the client records of the clients file, re-read on each request.
 * Start: java -cp target/classes nc.monitor.appserver.AppServerStandIn <port> <clientsFile>
 */
package nc.monitor.appserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.Text2HashVO;

public class AppServerStandIn {

	private static final int POOL_MIN = 5;
	private static final int POOL_MAX = 50;
	private static final long MB = 1024 * 1024;

	private final String clientsFile;
	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_MIN, POOL_MAX, 60, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>());
	/** 最近一分钟内处理的请求时刻 */
	private final ConcurrentLinkedDeque<Long> served = new ConcurrentLinkedDeque<Long>();

	public static void main(String[] args) throws Exception {
		new AppServerStandIn(args[1]).start(Integer.parseInt(args[0]));
	}

	private AppServerStandIn(String clientsFile) {
		this.clientsFile = clientsFile;
	}

	private void start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/jvm", ex -> answer(ex, new HashVO[] { getFigures() }));
		server.createContext("/clients", ex -> answer(ex, new Text2HashVO().convertToVO(clientsFile, "$$")));
		server.setExecutor(pool);
		server.start();
		System.out.println("application server stand-in on 127.0.0.1:" + port + ", clients " + clientsFile);
	}

	private HashVO getFigures() {
		Runtime rt = Runtime.getRuntime();
		HashVO vo = new HashVO();
		vo.setAttributeValue("jvmused", (rt.totalMemory() - rt.freeMemory()) / MB);
		vo.setAttributeValue("jvmfree", rt.freeMemory() / MB);
		vo.setAttributeValue("jvmmax", rt.maxMemory() / MB);
		vo.setAttributeValue("threadPoolUsed", pool.getActiveCount());
		vo.setAttributeValue("treadPoolRange", POOL_MIN + "-" + POOL_MAX);
		vo.setAttributeValue("throughput", countServed());
		return vo;
	}

	private int countServed() {
		long now = System.currentTimeMillis();
		while (!served.isEmpty() && served.peekFirst() < now - 60000)
			served.pollFirst();
		return served.size();
	}

	private void answer(HttpExchange ex, HashVO[] vos) throws IOException {
		served.addLast(System.currentTimeMillis());
		countServed();
		byte[] body = HashVO2Text.getText(vos, "$$").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
