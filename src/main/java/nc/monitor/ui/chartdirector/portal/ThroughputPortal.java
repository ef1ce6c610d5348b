/*
 * Plots the total throughput of the non-master servers in the current stat's domain as one line
 * series in a Swing panel. getPortal builds the panel once and binds its chart to the model from
 * getDefaultModel. doRefresh, when canRun is set, fetches server info through callRemoteMethod
 * with retries and appends one summed point to that same model, which is the only state the two
 * share.
 */
package nc.monitor.ui.chartdirector.portal;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.LineChartViewer;
import nc.monitor.ui.chartdirector.MonitorColor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

public class ThroughputPortal extends AbstractPortal {
	/** 吞吐量图表面板 */
	JPanel throughputPnl;

	ChartViewerModel model;

	/**
	 * Color of the only series. The color map, the chart's series name and each point added in
	 * doRefresh all key on THROUGH_PUT, so those keys must stay equal.
	 */
	private int throughput_color = MonitorColor.COLORS[0];

	/** 总吞吐量 */
	private static final String THROUGH_PUT = LangResUtil.getInstance().getRes(
			"总吞吐量");

	@Override
	public JComponent getPortal() {
		if (throughputPnl == null) {
			throughputPnl = new JPanel();
			ChartViewerPanel throughputViewPanel = new ChartViewerPanel(true);
			String identifier = THROUGH_PUT;
			// Filled through getDefaultModel, so this chart and doRefresh share the one model
			// stored in the field despite the local name.
			ChartViewerModel model = getDefaultModel();
			LineChartViewer throughputchart = new LineChartViewer(
					ChartType.LINE_CHART, identifier, 0,
					new String[] { THROUGH_PUT });
			throughputchart.setGridColor(0xFF000000);
			throughputchart.setLineWidth(3);
			throughputchart.setScatterSize(2);
			throughputchart.setScatter(true);
			throughputchart.setModel(model);
			throughputViewPanel.addChartViewer(identifier, throughputchart);
			throughputPnl.setLayout(new BorderLayout());
			throughputPnl.add(throughputViewPanel);
		}
		return throughputPnl;
	}

	@Override
	public void doRefresh() {

		if(!canRun)
			return;
		MwServerInfo[] vosMw = null;
		// 最多尝试5次，每次失败后等待1秒
		for (int i = 0; i < 5; i++)
			try {
				String method = "queryServerInfo";
				Class[] paramTypes = new Class[0];
				Object[] params = new Object[0];
				String service = "processmonitor";
				// A result of another type fails this cast with ClassCastException, which is
				// caught and retried like a failed call.
				vosMw = (MwServerInfo[]) callRemoteMethod(method, paramTypes,
						params, service);
				break;

			} catch (Exception e) {
				// Only the fifth failure is reported; the method then returns without adding a
				// point for this cycle.
				if (i==4)
				{
					handleException(e);
					return;
				}
				else
				 {
					try {
						Thread.currentThread().sleep(1000);
					} catch (Exception e2) {
					}
					  continue;
				 }
				
            }

		// Sums throughput over non-master servers only: a master at 10 and others at 4 and 6 give
		// 10. A null or empty result still adds a point of 0.
		double serviceNum = 0;
		if (!Toolkit.isEmpty(vosMw)) {
			for (int i = 0; i < vosMw.length; i++) {
				if (vosMw[i].isMaster())
					continue;
				else {
					serviceNum += vosMw[i].getThroughput();
				}
			}
		}

		Map<String, Double> points = new HashMap<String, Double>();
		points.put(THROUGH_PUT, Double.valueOf(serviceNum));
		getDefaultModel().addPoints(points);
	}

	public ChartViewerModel getDefaultModel() {
		if (model == null) {
			String title = THROUGH_PUT;
			Map<String, Integer> colors = new HashMap<String, Integer>();
			colors.put(THROUGH_PUT, throughput_color);
			model = new ChartViewerModel(colors);
			model.setTitle(title);
			model.setMaxCount(100);
		}
		return model;
	}

	private Object callRemoteMethod(String method, Class<?>[] paramTypes,
			Object[] params, String service) {
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain());
		request.setServiceName(service);
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		return URLCommuniatcor.remoteCall(request, getDomain(
				).getRequestURL());

	}

	/**
	 * Looked up again on each call from the current stat's domain name; callRemoteMethod calls it
	 * twice, once for the request and once for the URL.
	 */
	public Domain getDomain() {
		return ResourceManager.getInstance().getDomain(
				StatContext.getInstance().getCurStat().getDomain());
	}

}
