/*
 * Draws the model's series as a ChartDirector LineChart sized to this component, with the model's
 * timestamps on the x axis. It can be limited to the series named in series. The model, max,
 * colors, line width and scatter settings come from BaseChartViewer. The chart is redrawn on every
 * resize, and callers must redraw it after the data changes.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ChartDirector.LineChart;

/**
 * 折线图：画出模型的曲线（全部，或只画series中的几条），横轴为模型的时间点
 */
public class LineChartViewer extends BaseChartViewer {

	private static final long serialVersionUID = 1L;

	/**
	 * Null draws every series of the model; otherwise only series whose names appear here are
	 * drawn.
	 */
	private String[] series = null;

	public LineChartViewer(ChartType type, String name, double max) {
		this(type, name, max, null);
	}

	public LineChartViewer(ChartType type, String name, double max, String[] series) {
		super(type, name, max);
		this.series = series;
		setPreferredSize(new Dimension(400, 200));
		setMinimumSize(new Dimension(100, 60));
		// 按自身大小作图，大小变了就重画
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				drawChartViewer();
			}
		});
	}

	@Override
	public void drawChartViewer() {
		if (model == null)
			return;
		// Before layout, the width and height are 0, so the chart falls back to 400x200, the same
		// as the preferred size.
		LineChart chart = new LineChart(getWidth() > 0 ? getWidth() : 400, getHeight() > 0 ? getHeight() : 200,
				chartBgColor, gridColor);
		chart.setYMax(max);
		Date[] times = model.getTimeStamps();
		chart.setTimes(times);
		List<String> names = series == null ? null : Arrays.asList(series);
		for (ChartData data : model.getDatas()) {
			// Names must match exactly; a listed name with no matching series draws nothing.
			if (names != null && !names.contains(data.getName()))
				continue;
			Double[] list = data.getViewDatas().toArray(new Double[0]);
			double[] values = new double[list.length];
			for (int i = 0; i < list.length; i++)
				values[i] = list[i];
			// A scatter size of 0 draws no markers when scatter is off.
			chart.addLine(data.getName(), values, data.getColor(), lineWidth, scatter ? scatterSize : 0);
		}
		setChart(chart);
	}
}
