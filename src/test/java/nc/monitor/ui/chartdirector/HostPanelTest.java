/*
 * Checks HostPanel without a server. MwServerInfo records are grouped into one box per host, and
 * the host with more servers comes first. updateData recolours a server's status panel and takes
 * its tooltip from the check message.
 */
package nc.monitor.ui.chartdirector;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Container;

import nc.monitor.service.process.MwServerInfo;

import org.junit.Test;

public class HostPanelTest {

	/**
	 * Only host, name and message vary; the JVM and thread-pool figures are the same for every
	 * server.
	 */
	private static MwServerInfo server(String host, String name, String message) {
		MwServerInfo info = new MwServerInfo();
		info.setHostName(host);
		info.setServerName(name);
		info.setCheckMessage(message);
		info.setJvmused("300");
		info.setJvmfree("200");
		info.setJvmmax("1024");
		info.setThreadPoolUsed("5");
		info.setTreadPoolRange("10-200");
		return info;
	}

	/** 第box个主机框中第i个服务器的状态面板 */
	private static ServerImagePanel serverPanel(HostPanel panel, int box, int i) {
		// Component 0 of a host box is the host label, so server i is at i + 1; its status panel
		// is the first child of that cell.
		return (ServerImagePanel) ((Container) ((Container) panel.getComponent(box)).getComponent(i + 1)).getComponent(0);
	}

	@Test
	public void serversAreGroupedByHostAndTurnToWarningWhenStopped() {
		HostPanel panel = new HostPanel(new MwServerInfo[] { server("hostB", "s3", null),
				server("hostA", "s1", null), server("hostA", "s2", null) });
		// 服务器多的主机在前
		assertEquals(2, panel.getComponentCount());
		Container hostA = (Container) panel.getComponent(0);
		assertEquals("hostA", hostA.getComponent(0).getName());
		// One host label plus two server cells.
		assertEquals(3, hostA.getComponentCount());
		assertEquals("s1", serverPanel(panel, 0, 0).getName());
		assertEquals("s2", serverPanel(panel, 0, 1).getName());
		assertEquals("hostB", ((Container) panel.getComponent(1)).getComponent(0).getName());
		assertEquals("s3", serverPanel(panel, 1, 0).getName());

		// The update names only s2, and s1 keeps its OK colour, so servers missing from an update
		// are left as they were.
		panel.updateData(new MwServerInfo[] { server("hostA", "s2", "stopped") });
		ServerImagePanel s2 = serverPanel(panel, 0, 1);
		assertEquals(new Color(MonitorColor.SERVER_WARN_COLOR), s2.getForeground());
		assertEquals("stopped", s2.getToolTipText());
		assertEquals(new Color(MonitorColor.SERVER_OK_COLOR), serverPanel(panel, 0, 0).getForeground());
	}
}
