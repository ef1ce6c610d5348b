package nc.monitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static nc.monitor.RunningServer.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nc.monitor.RunningServer;
import nc.monitor.pub.HashVO;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.client.ClientMonitor;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.service.process.ProcessMonitor;

public class MonitorServicesTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		String clients = tmp.getRoot() + "/clients.txt";
		// Three records for two distinct user codes: u1 appears twice, so a distinct count gives 2
		// while the raw record count is 3.
		write(clients, "usercode=u1$$userid=1$$ts=2024-01-01 10:00:00\n"
				+ "usercode=u1$$userid=1$$ts=2024-01-01 10:05:00\n"
				+ "usercode=u2$$userid=2$$ts=2024-01-01 10:06:00\n");
		// The third port comes from freePort, whose socket is already closed, so s2 never answers
		// and the failure path can be checked; s0, the first, is the master.
		writeServers(standIn(clients), standIn(clients), freePort());
		writeDataSource(tmp.newFolder("oracle"));
		url = RunningServer.start("local");
		// The names registered here are the service names the tests pass to call.
		ServiceHolder.getInstance().register("processmonitor", new ProcessMonitor());
		ServiceHolder.getInstance().register("clientmonitor", new ClientMonitor());
	}

	@AfterClass
	public static void stop() {
		RunningServer.stop();
	}

	private static Object call(String service, String method, Class<?>[] types, Object... params) {
		return RunningServer.call(url, service, method, types, params);
	}

	@Test
	public void queryServerInfoAsksEachServer() {
		MwServerInfo[] infos = (MwServerInfo[]) call("processmonitor", "queryServerInfo", new Class[0]);
		assertEquals(3, infos.length);
		assertTrue(infos[0].isMaster());
		for (int i = 0; i < 2; i++) {
			assertEquals(1, infos[i].getStatus());
			assertNull(infos[i].getCheckMessage());
			assertTrue(Double.parseDouble(infos[i].getJvmmax()) > 0);
			assertTrue(Double.parseDouble(infos[i].getThreadPoolUsed()) >= 1);
			assertEquals("5-50", infos[i].getTreadPoolRange());
		}
		// The unreachable s2 gets status 0 and a message instead of making the whole call fail.
		assertEquals(0, infos[2].getStatus());
		assertNotNull(infos[2].getCheckMessage());
	}

	@Test
	public void getOnlineUsersCountsDistinctUsers() {
		HashVO vo = (HashVO) call("clientmonitor", "getOnlineUsers", new Class[0]);
		// u1 and u2 give 2 out of the three records.
		assertEquals("2", vo.getStringValue("usercount"));
		assertEquals(19, vo.getStringValue("ts").length());
	}

	@Test
	public void queryClientDataReturnsMasterRecords() {
		HashVO[] vos = (HashVO[]) call("clientmonitor", "queryClientData", new Class[0]);
		// queryClientData returns the master's records as they are, in file order, so the third
		// one is u2's.
		assertEquals(3, vos.length);
		assertEquals("u2", vos[2].getStringValue("usercode"));
	}

	@Test
	public void clientResourcesTellClientDataFromOnlineUsers() {
		ServiceDesc desc = new ServiceDesc();
		desc.setServiceName("clientmonitor");
		// The "client-" prefix of the display name tells the client-data resource, which comes
		// first, from the online-user one.
		ServiceResource[] res = (ServiceResource[]) call("clientmonitor", "getServerResouce",
				new Class[] { ServiceDesc.class }, desc);
		assertTrue(res[0].getDisplayName().startsWith("client-"));
		assertTrue(!res[1].getDisplayName().startsWith("client-"));
	}

	@Test
	public void getDBServerCountsActiveSessions() {
		HashVO[] vos = (HashVO[]) call("processmonitor", "getDBServer", new Class[0]);
		assertEquals(1, vos.length);
		// The key "数据源" holds the data source name from conf/datasource.xml; DBActiveSessions
		// comes back as a numeric string of at least 1.
		assertEquals("MONDB", vos[0].getStringValue("数据源"));
		assertTrue(Double.parseDouble(vos[0].getStringValue("DBActiveSessions")) >= 1);
	}
}
