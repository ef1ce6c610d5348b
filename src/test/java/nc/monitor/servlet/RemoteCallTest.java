package nc.monitor.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.message.MessageEntry;
import nc.monitor.service.message.MessageProcessor;
import nc.monitor.service.message.MsgSender;
import nc.monitor.test.NullException;

public class RemoteCallTest {

	/** 方法抛出异常的服务 */
	public static class FailingService extends ServiceRegister {
		public String fail(String msg) throws NullException {
			throw new NullException(msg);
		}
	}

	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/monitor/service", new ServiceHandler());
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/monitor/service";
		ServiceHolder.getInstance().register("messageprocessor", new MessageProcessor());
		ServiceHolder.getInstance().register("failing", new FailingService());
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static Object call(String url, String service, String method, Class<?>[] types, Object... params) {
		RequestInfo request = new RequestInfo();
		request.setServiceName(service);
		request.setMethodName(method);
		request.setParametertypes(types);
		request.setParameter(params);
		return URLCommuniatcor.remoteCall(request, url);
	}

	@Test
	public void callReachesServiceMethod() {
		MessageEntry entry = new MessageEntry();
		entry.setMsg("hello");
		MsgSender.send(entry);
		HashVO[] vos = (HashVO[]) call(url, "messageprocessor", "getLatestMsg", new Class[0]);
		assertEquals("hello", vos[vos.length - 1].getStringValue("msg"));
	}

	@Test
	public void thrownExceptionComesBack() {
		Object result = call(url, "failing", "fail", new Class[] { String.class }, "broken");
		assertEquals("broken", ((NullException) result).getMsg());
	}

	@Test
	public void unknownMethodComesBackAsException() {
		assertTrue(call(url, "messageprocessor", "noSuchMethod", new Class[0]) instanceof RemoteException);
	}

	@Test
	public void deadUrlGivesRemoteException() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Object result = call("http://127.0.0.1:" + port + "/monitor/service", "messageprocessor", "getLatestMsg",
				new Class[0]);
		assertTrue(result instanceof RemoteException);
	}
}
