package nc.monitor.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static nc.monitor.RunningServer.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.RunningServer;
import nc.monitor.Exception.RemoteException;
import nc.monitor.Exception.SecurityNotPermissionException;
import nc.monitor.pub.HashVO;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.client.ClientMonitor;
import nc.monitor.ui.Dialogs;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.process.ClientStub;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.ButtonObject;

/** The client-monitor tabs through ClientEventHandler against a running server and application-server stand-in. */
public class ClientMonitorTest {

	private static String url;
	private static final File CLIENTS = new File("clients-test.txt").getAbsoluteFile();
	/**
	 * Four records for three distinct users, because the first and last share code and id. The
	 * online count is therefore 3, while the client list has 4 rows.
	 */
	private static final String[] RECORDS = { rec("zhangsan", "1001", "127.0.0.1", "Y", "Y", "09:00"),
			rec("lisi", "1002", "127.0.0.2", "Y", "N", "09:03"), rec("wangwu", "1003", "127.0.0.3", "N", "Y", "09:04"),
			rec("zhangsan", "1001", "127.0.0.1", "Y", "Y", "09:05") };

	/**
	 * One "$$"-separated record per line; only the minute part of ts differs between records.
	 */
	private static String rec(String code, String id, String ip, String compress, String cache, String time) {
		return "usercode=" + code + "$$userid=" + id + "$$clientip=" + ip + "$$iscompress=" + compress
				+ "$$usedcache=" + cache + "$$ts=2024-05-06 " + time + ":00\n";
	}

	@BeforeClass
	public static void startServers() throws Exception {
		Files.writeString(CLIENTS.toPath(), String.join("", RECORDS));
		writeServers(standIn(CLIENTS.getPath()));
		ServiceHolder.getInstance().register("clientmonitor", new ClientMonitor());
		url = RunningServer.start("local");
	}

	@AfterClass
	public static void stop() {
		RunningServer.stop();
	}

	/**
	 * In these tests the display name picks the tab: "onlineuser-" names open the online-user view
	 * and "client-" names open the client list.
	 */
	private static ClientController open(String displayName) {
		ServiceResource res = new ServiceResource();
		res.setDisplayName(displayName);
		ClientController c = new ClientController();
		c.getEventHandler().setServiceResource("local", res, c);
		return c;
	}

	private static List<Object> column(String name) {
		// Collects every cell of each column with this name, in model row order.
		TableModel m = StatContext.getInstance().getWorkPane().getTable().getTable().getModel();
		List<Object> values = new ArrayList<Object>();
		for (int col = 0; col < m.getColumnCount(); col++)
			if (m.getColumnName(col).equals(name))
				for (int row = 0; row < m.getRowCount(); row++)
					values.add(m.getValueAt(row, col));
		return values;
	}

	@Test
	public void onlineUsersShowCountAndRefreshAtTheIntervalSet() throws Exception {
		ClientController c = open("onlineuser-test");
		WorkTabbedPane pane = StatContext.getInstance().getWorkPane();
		Stat stat = StatContext.getInstance().getCurStat();
		assertEquals(pane.getTitleAt(pane.getSelectedIndex()), stat.getTitle());
		assertEquals(List.of("3"), column("在线用户数"));
		assertEquals("ONLINEUSER", pane.getFootTabbedPane().getTitleAt(0));
		// A new online-user tab starts with a refresh interval of 5.
		assertEquals(5, stat.getRefresher().getInterval());

		Object[] msg = new Object[1];
		// Queued before doRefreshAutoSet, which shows an input dialog and returns after it is
		// answered; the answer "1" becomes the new interval.
		Dialogs.answer("1", msg);
		c.getEventHandler().doRefreshAutoSet();
		assertEquals(1, stat.getRefresher().getInterval());

		// A fifth record for a new user raises the distinct count to 4 on the next timed refresh.
		Files.writeString(CLIENTS.toPath(), String.join("", RECORDS) + rec("zhaoliu", "1004", "127.0.0.4", "N", "N", "09:06"));
		ChartViewerModel model = (ChartViewerModel) c.getEventHandler().getModel("allServer");
		// Polls up to 80 times at 100 ms, about 8 seconds in all, for the refresher to pick up the
		// change.
		for (int i = 0; i < 80 && !column("在线用户数").equals(List.of("4")); i++)
			Thread.sleep(100);
		assertEquals(List.of("4"), column("在线用户数"));
		assertEquals(4.0, model.getData("在线用户数").getViewDatas().getLast(), 0);
		// The refresher is stopped and the file restored, so later tests see the original four
		// records.
		stat.getRefresher().setRun(false);
		Files.writeString(CLIENTS.toPath(), String.join("", RECORDS));
	}

	@Test
	public void clientRecordsNewestFirstNarrowedByTheFilter() throws Exception {
		ClientController c = open("client-test");
		// Records come newest first by ts, and both records of the repeated user are listed.
		assertEquals(List.of("2024-05-06 09:05:00", "2024-05-06 09:04:00", "2024-05-06 09:03:00",
				"2024-05-06 09:00:00"), column("ts"));

		// The ip text has spaces around it and still matches, so it is trimmed before matching;
		// together with compress Y and cache N, one record remains.
		filter(c, " 127.0.0 ", "", "", "Y", "N");
		assertEquals(List.of("lisi"), column("用户编码"));
		// Id and code together pick out one user, and "wang" matches as part of the code.
		filter(c, "", "1003", "wang", "", "");
		assertEquals(List.of("wangwu"), column("用户编码"));
		// All-empty fields clear the filter again.
		filter(c, "", "", "", "", "");
		assertEquals(4, column("用户编码").size());
	}

	private void filter(ClientController c, String ip, String id, String code, String compress, String cache) {
		// Runs on the Swing thread once ClientFilterDlg shows; clicking OK closes the dialog, so
		// the buttonClicked call below can return.
		Dialogs.whenShown(d -> {
			ClientFilterDlg dlg = (ClientFilterDlg) d;
			dlg.ipField.setText(ip);
			dlg.userIdField.setText(id);
			dlg.userCodeField.setText(code);
			dlg.compressBox.setSelectedItem(compress);
			dlg.cacheBox.setSelectedItem(cache);
			dlg.okBtn.doClick();
		});
		// The button's name selects the filter action in buttonClicked.
		c.getEventHandler().buttonClicked(new ButtonEvent(new ButtonObject("显示过滤")));
	}

	public static class Refusing extends ClientMonitor {
		@Override
		public HashVO getOnlineUsers() throws Exception {
			throw new SecurityNotPermissionException("refused");
		}
	}

	/**
	 * The refused online-user open adds no tab. With null registered, the client call answers with
	 * an exception, yet that tab still opens empty, so there is exactly one more tab.
	 */
	@Test
	public void refusedCallOpensNoTabAndFailedClientCallAnEmptyOne() {
		WorkTabbedPane pane = StatContext.getInstance().getWorkPane();
		int tabs = pane.getTabCount();
		try {
			ServiceHolder.getInstance().register("clientmonitor", new Refusing());
			open("onlineuser-refused");
			ServiceHolder.getInstance().register("clientmonitor", null);
			open("client-failed");
		} finally {
			ServiceHolder.getInstance().register("clientmonitor", new ClientMonitor());
		}
		assertEquals(tabs + 1, pane.getTabCount());
	}

	@Test
	public void clientStubThrowsWhatTheServerAnswers() {
		// With null registered, getDBServer answers with an exception object, which the stub
		// rethrows as RemoteException.
		ServiceHolder.getInstance().register("processmonitor", null); // 同一JVM中先跑的测试可能已登记
		ClientStub stub = new ClientStub();
		stub.setUrl(url);
		stub.setDomain("local");
		try {
			stub.getDBServer();
			fail();
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof RemoteException);
		}
	}
}
