/*
 * Builds a panel that shows middleware servers grouped by host, each with a status image, a
 * thread-pool bar and a JVM memory bar. The constructor groups the MwServerInfo array into one
 * vertical Box per host name, each topped by a HostImagePanel, and adds the boxes with the hosts
 * that hold the most servers first. The per-server panels are kept in maps keyed by server name,
 * so updateData can refresh bars and status text without rebuilding the layout. scale is passed to
 * every child panel and also sizes each server panel.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.process.MwServerInfo;

public class HostPanel extends JPanel {

	private static final long serialVersionUID = 4055024464714843918L;
	private MwServerInfo[] infos = null;
	private Map<String, Box> hostBox = new HashMap<String, Box>();
	private Map<String, PercentagePanel> jvmPanels = new HashMap<String, PercentagePanel>();
	private Map<String, PercentagePanel> threadPanels = new HashMap<String, PercentagePanel>();
	private Map<String, ServerImagePanel> serverPanels = new HashMap<String, ServerImagePanel>();
	/**
	 * Base size in pixels of one row of a server panel, before scaling.
	 */
	private int width = 180;
	private int height = 20;
	private double scale = 1;
	
	public HostPanel(MwServerInfo[] infos) {
		this(infos, 1);
	}

	public HostPanel(MwServerInfo[] infos, double scale) {
		super();
		this.scale = scale;
		this.infos = infos;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 10));
		// With more than one server the boxes sit in a single row of equal columns; a single
		// server keeps the JPanel default layout.
		if(infos.length > 1) this.setLayout(new GridLayout(1, 0));
		for (MwServerInfo info : infos) {
			getHostPanel(info.getHostName()).add(getServerPanel(info));
		}

		if (hostBox.size() > 0) {
			java.util.List<Box> boxs = new ArrayList<Box>();
			boxs.addAll(hostBox.values());
			// Each box holds one host image plus one panel per server, so hosts with more servers
			// come first: a host with 3 servers (4 components) comes before one with 1 server (2
			// components).
			Collections.sort(boxs, new Comparator<Box>() {
				public int compare(Box o1, Box o2) {
					return o2.getComponents().length - o1.getComponents().length;
				}
			});
			for (Box box : boxs) {
				add(box);
			}
		}
	}

	/**
	 * Returns the box for a host, creating it with its HostImagePanel on first use, so servers on
	 * the same host share one box.
	 */
	private Box getHostPanel(String name) {
		if (hostBox.containsKey(name))
			return hostBox.get(name);
		Box box = Box.createVerticalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		HostImagePanel hip = new HostImagePanel(name, scale);
		hip.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.add(hip);
		hostBox.put(name, box);
		return box;
	}

	private JPanel getServerPanel(MwServerInfo info) {
		PercentagePanel jvmPanel = new PercentagePanel(scale, info
				.getServerName());
		PercentagePanel threadPanel = new PercentagePanel(scale, info
				.getServerName());
		jvmPanel.setData(getJvmData(info));
		threadPanel.setData(getThreadData(info));
		JPanel serverPanel = new JPanel();
		serverPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// At scale 1 the panel is 180 by 75 pixels, three 20-pixel rows plus 15; setting the
		// maximum to the preferred size keeps the vertical Box from stretching it.
		serverPanel.setPreferredSize(new Dimension((int)(width * scale),
				(int) (height * scale * 3 + 15)));
		serverPanel.setMaximumSize(serverPanel.getPreferredSize());
		
		serverPanel.setLayout(new GridLayout(3, 1));
		ServerImagePanel serverImagePanel = new ServerImagePanel(info
				.getServerName(), scale);
		// A check message that Toolkit.isEmpty does not reject is shown as the status text in the
		// warning color; otherwise a fixed running message appears in the OK color.
		if (!Toolkit.isEmpty(info.getCheckMessage())) {
			serverImagePanel.setColor(MonitorColor.SERVER_WARN_COLOR, info
					.getCheckMessage());
		} else {
			serverImagePanel.setColor(MonitorColor.SERVER_OK_COLOR,
					"[OK]Running");
		}
		serverPanel.add(serverImagePanel);
		serverPanel.add(threadPanel);
		serverPanel.add(jvmPanel);
		
		serverPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
		// Keyed by server name; updateData finds a server's panels only through these maps.
		jvmPanels.put(info.getServerName(), jvmPanel);
		threadPanels.put(info.getServerName(), threadPanel);
		serverPanels.put(info.getServerName(), serverImagePanel);
		return serverPanel;
	}

	/**
	 * Missing values count as 0 and non-numeric text throws NumberFormatException; extendable
	 * memory is max minus used minus free, so 1024, 300 and 200 give 524.
	 */
	private TreeSet<PercentageData> getJvmData(MwServerInfo info) {
		double jvmUsed = info.getJvmused() == null ? 0 : Double.parseDouble(info
				.getJvmused());
		double jvmFree = info.getJvmfree() == null ? 0 : Double.parseDouble(info
				.getJvmfree());
		double jvmMax = info.getJvmmax() == null ? 0 : Double.parseDouble(info
				.getJvmmax());
		PercentageData data0 = new PercentageData("JvmUsed",
				jvmUsed, MonitorColor.COLORS[MonitorColor.JVM_USED]);
		PercentageData data1 = new PercentageData("JvmFree", jvmFree,
				MonitorColor.COLORS[MonitorColor.JVM_FREE]);
		PercentageData data2 = new PercentageData("JvmExtendable",
				(jvmMax - jvmUsed - jvmFree),
				MonitorColor.COLORS[MonitorColor.JVM_EXTEND]);
		TreeSet<PercentageData> data = new TreeSet<PercentageData>(
				new Comparator<PercentageData>() {
					// Never returns 0, so no entry is dropped as a duplicate; with the insertion
					// order below, JvmUsed comes first, JvmFree second and JvmExtendable last,
					// which is the order the bar receives them.
					public int compare(PercentageData o1, PercentageData o2) {
						if (o1.getName().equals("JvmUsed")) {
							return -1;
						} else if (o1.getName().equals("JvmExtendable")) {
							return 1;
						} else {
							if (o2.getName().equals("JvmUsed"))
								return 1;
							return -1;
						}
					}
				});
		data.add(data0);
		data.add(data1);
		data.add(data2);
		return data;
	}

	private TreeSet<PercentageData> getThreadData(MwServerInfo info) {
		double threadPoolUsed = info.getThreadPoolUsed() == null ? 0 : Double
				.parseDouble(info.getThreadPoolUsed());
		String poolRange = info.getTreadPoolRange();
		double threadPoolRange = poolRange == null ? 0 : Double
				.parseDouble(poolRange.substring(poolRange.indexOf("-") + 1));
		PercentageData data3 = new PercentageData("ThreadPoolUsed",
				threadPoolUsed, MonitorColor.COLORS[MonitorColor.THREAD_USED]);
		// Usable threads are the upper bound minus the used count, so 200 and 45 give 155.
		PercentageData data4 = new PercentageData("ThreadPoolUsable",
				threadPoolRange - threadPoolUsed,
				MonitorColor.COLORS[MonitorColor.THREAD_USABLE]);
		TreeSet<PercentageData> threadData = new TreeSet<PercentageData>(
				new Comparator<PercentageData>() {
					// Puts ThreadPoolUsed before the usable entry; because it never returns 0,
					// both entries are kept.
					public int compare(PercentageData o1, PercentageData o2) {
						if (o1.getName().equals("ThreadPoolUsed")) {
							return -1;
						}
						return 1;
					}
				});
		threadData.add(data3);
		threadData.add(data4);
		return threadData;
	}
	
	/**
	 * Each server name must have been in the array given to the constructor, because the panels
	 * are looked up by name and not created here; the host grouping is not rebuilt.
	 */
	public void updateData(MwServerInfo[] infos) {
		for(MwServerInfo info : infos) {
			PercentagePanel jvmPanel = jvmPanels.get(info.getServerName());
			jvmPanel.setData(getJvmData(info));
			
			PercentagePanel threadPanel = threadPanels.get(info.getServerName());
			threadPanel.setData(getThreadData(info));
			
			ServerImagePanel serverImagePanel = serverPanels.get(info.getServerName());
			if (!Toolkit.isEmpty(info.getCheckMessage())) {
				serverImagePanel.setColor(MonitorColor.SERVER_WARN_COLOR, info.getCheckMessage());
			} else {
				serverImagePanel.setColor(MonitorColor.SERVER_OK_COLOR,
						"[OK]Running");
			}
		}
	}

}
