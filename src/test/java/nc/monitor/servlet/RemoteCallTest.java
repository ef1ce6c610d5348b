/*
 * Checks the remote-call path through ServiceHandler and URLCommuniatcor for a normal answer, an
 * exception thrown by the service method, an unknown method and an unreachable URL. Failures are
 * not thrown to the caller: call returns them as objects, and the tests inspect their type.
 */
package nc.monitor.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static nc.monitor.RunningServer.call;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.Exception.RemoteException;
import nc.monitor.RunningServer;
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
		/**
		 * Throws a checked exception that carries the message, so the test can see the exception
		 * object and its text come back over HTTP.
		 */
		public String fail(String msg) throws NullException {
			throw new NullException(msg);
		}
	}

	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		url = RunningServer.start("local");
		ServiceHolder.getInstance().register("messageprocessor", new MessageProcessor());
		ServiceHolder.getInstance().register("failing", new FailingService());
	}

	@AfterClass
	public static void stop() {
		RunningServer.stop();
	}

	@Test
	public void callReachesServiceMethod() {
		MessageEntry entry = new MessageEntry();
		entry.setMsg("hello");
		// The message is sent in this JVM before the call, and only the last array entry is
		// checked, so messages sent by other tests do not matter.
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
		// freePort closes its socket before returning, so nothing listens on that port and the
		// connection fails.
		Object result = call("http://127.0.0.1:" + RunningServer.freePort() + "/monitor/service", "messageprocessor", "getLatestMsg",
				new Class[0]);
		assertTrue(result instanceof RemoteException);
	}
}
