package nc.monitor.ui.chartdirector.portal;

import static nc.monitor.RunningServer.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.*;
import javax.swing.border.TitledBorder;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import nc.monitor.RunningServer;
import nc.monitor.pub.IConfigConst;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.client.ClientMonitor;
import nc.monitor.service.message.*;
import nc.monitor.service.process.*;
import nc.monitor.ui.chartdirector.*;
import nc.monitor.ui.pub.StatContext;

/** The overview opened as the client does, against the server (this JVM) and three stand-ins s0 (master), s1, s2. */
public class PortalRefreshTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static int[] ports;
	private static Component overview;

	@BeforeClass
	public static void start() throws Exception {
		String clients = tmp.newFile().getPath();
		// Three records for two userids, so the online-user chart should show 2.0.
		write(clients, "userid=1\nuserid=2\nuserid=1\n");
		ports = new int[] { standIn(clients), standIn(clients), standIn(clients) };
		writeServers(ports);
		writeDataSource(tmp.newFolder());
		RunningServer.start("pt");
		ServiceHolder.getInstance().register("processmonitor", new ProcessMonitor());
		ServiceHolder.getInstance().register("clientmonitor", new ClientMonitor());
		ServiceHolder.getInstance().register("messageprocessor", new MessageProcessor());
		// With no saved layout, open builds the default arrangement and writes it to this file.
		new File(IConfigConst.INTERFRAME_FILE).delete();
		overview = open();
	}

	@AfterClass
	public static void stop() {
		RunningServer.stop();
	}

	/** 打开概览页并停下10秒的定时刷新；返回多内框面板的根 */
	private static Component open() {
		new GlobalViewEventhandlerNew().setServiceResource("pt", null, null);
		// Stopping the refresher at once keeps timed refreshes from adding chart points between
		// assertions.
		StatContext.getInstance().getCurStat().getRefresher().setRun(false);
		return ((Container) StatContext.getInstance().getWorkPane().getSelectedComponent()).getComponent(0);
	}

	@SuppressWarnings("unchecked")
	private static IMonitorPortal portal(String title) throws Exception {
		// The map is private, so it is read through reflection; its keys are the portal titles.
		Field f = GlobalViewEventhandlerNew.class.getDeclaredField("portals");
		f.setAccessible(true);
		return ((Map<String, IMonitorPortal>) f.get(StatContext.getInstance().getCurStat().getController().getEventHandler())).get(title);
	}

	private static List<Double> points(ChartViewerModel model) {
		return model.getDatas().iterator().next().getViewDatas();
	}

	private static String server(HostPanel hosts, int i) {
		JComponent c = (JComponent) ((Container) ((Container) hosts.getComponent(0)).getComponent(i + 1)).getComponent(0);
		// The colour is masked to 24 bits so it compares with the MonitorColor constants, which
		// have no alpha.
		return c.getName() + " " + (c.getForeground().getRGB() & 0xFFFFFF) + " " + c.getToolTipText();
	}

	private static void send(String text) {
		MessageEntry entry = new MessageEntry();
		entry.setMsg(text);
		MsgSender.send(entry);
	}

	@Test
	public void oneRefreshReachesEveryPortal() throws Exception {
		HostPanel hosts = ((MwPortal) portal("MiddleWare status")).mwPanel;
		String ok = " " + MonitorColor.SERVER_OK_COLOR + " [OK]Running";
		assertEquals("s2" + ok, server(hosts, 2));
		writeServers(ports[0], ports[1], freePort()); // s2 停了
		send("first");
		send("second");

		// doRefresh may queue Swing updates; the empty invokeAndWait returns only after they have
		// been applied.
		StatContext.getInstance().getCurStat().getController().getEventHandler().doRefresh();
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(List.of("s0(P)" + ok, "s1" + ok, "s2 " + MonitorColor.SERVER_WARN_COLOR + " 服务器没有响应"),
				List.of(server(hosts, 0), server(hosts, 1), server(hosts, 2)));
		assertEquals(List.of(2.0), points(((OnlineUserPortal) portal("OnLine User statistics")).model));
		List<Double> sessions = points(((DbPortal) portal("Database Active Sessions")).getModel("MONDB"));
		assertTrue(sessions.size() == 1 && sessions.get(0) >= 1);
		// Messages are listed newest first, so "second" is in row 0.
		JTable msgs = (JTable) ((JScrollPane) portal("Lastest Message").getPortal()).getViewport().getView();
		int col = msgs.getColumnModel().getColumnIndex("msg");
		assertEquals(List.of("second", "first"), List.of(msgs.getValueAt(0, col), msgs.getValueAt(1, col)));

		// TPM为非主服务器的吞吐量之和；吞吐量为此前一分钟的请求数，故下次询问时各多一
		ChartViewerModel tpm = ((ThroughputPortal) portal("TPM")).model;
		// So far only the refresh above has added a TPM point.
		assertEquals(1, points(tpm).size());
		MwServerInfo[] now = MonitorEnv.getInstance().getAllServerInfo();
		portal("TPM").doRefresh();
		assertTrue(now[0].getThroughput() > 0);
		// s0 is the master and s2 is unreachable, so the new point is s1's throughput alone, one
		// higher than in the snapshot.
		assertEquals(now[1].getThroughput() + 1, points(tpm).get(1), 0);
	}

	@Test
	public void middlewarePortalFailingAtStartTakesLaterRefreshes() throws Exception {
		// With null registered, the service answers with an exception object, so MwPortal starts
		// with no view.
		ServiceHolder.getInstance().register("processmonitor", null); // 回答为异常对象
		MwPortal mw = new MwPortal();
		try {
			assertNull(((JScrollPane) mw.getPortal()).getViewport().getView());
		} finally {
			ServiceHolder.getInstance().register("processmonitor", new ProcessMonitor());
		}
		mw.doRefresh();
		// A later successful refresh sets canRun, so a failed first load does not leave the portal
		// disabled.
		assertTrue(mw.canRun);
	}

	private static String shape(Component c) {
		// Split panes render as "(left / right)" for orientation 0, the vertical split, and with
		// "|" otherwise; each leaf renders as its titled-border text.
		if (c instanceof JSplitPane s)
			return "(" + shape(s.getLeftComponent()) + (s.getOrientation() == 0 ? " / " : " | ") + shape(s.getRightComponent()) + ")";
		return ((TitledBorder) ((JComponent) c).getBorder()).getTitle();
	}

	@Test
	public void layoutIsSavedAndRebuiltFromTheFile() throws Exception {
		String users = "(OnLine User statistics / Database Active Sessions)";
		assertEquals("((MiddleWare status / (TPM / Lastest Message)) | " + users + ")", shape(overview));
		File file = new File(IConfigConst.INTERFRAME_FILE); // 改动保存的布局：TPM 移到中间件之上
		// Changing TPM's side from 3 to 1 moves its group above the middleware pane when the
		// layout is rebuilt.
		String saved = Files.readString(file.toPath()).replace("side=\"3\" title=\"TPM\"", "side=\"1\" title=\"TPM\"");
		write(file.getPath(), saved);
		assertEquals("(((TPM / Lastest Message) / MiddleWare status) | " + users + ")", shape(open()));
		// Opening from an existing layout file leaves the file unchanged.
		assertEquals(saved, Files.readString(file.toPath()));
	}
}
