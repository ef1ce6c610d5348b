/*
 * Base for Swing chart components built on ChartDirector's ChartViewer: subclasses supply
 * drawChartViewer, and each viewport change calls it to redraw the chart. A viewer joins a
 * ChartViewerModel through setModel, which registers it so the model can call updateViewPort on it
 * after each new sample. Clicking a hot spot opens a PropDlg near the cursor, and dragging a hot
 * spot does nothing. The protected fields hold drawing settings for subclasses to read when they
 * draw.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.ChartViewer;
import ChartDirector.HotSpotAdapter;
import ChartDirector.HotSpotEvent;
import ChartDirector.HotSpotMotionAdapter;
import ChartDirector.ViewPortAdapter;
import ChartDirector.ViewPortChangedEvent;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JLabel;

public abstract class BaseChartViewer extends ChartViewer {

	private static final long serialVersionUID = 1L;

	protected ChartViewerModel model = null;
	protected ChartType type = ChartType.LINE_CHART;
	protected String name = null;
	protected double max = 0;
	protected boolean scatter = false;
	protected int lineWidth = 4;
	protected int scatterSize = 8;
	protected int gridColor = MonitorColor.CHART_BG_GRID_COLOR;
	protected int chartBgColor = MonitorColor.CHART_BG_COLOR;
	
	
	public int getChartBgColor() {
		return chartBgColor;
	}

	public void setChartBgColor(int chartBgColor) {
		this.chartBgColor = chartBgColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public int getScatterSize() {
		return scatterSize;
	}

	public void setScatterSize(int scatterSize) {
		this.scatterSize = scatterSize;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public BaseChartViewer() {
		this(ChartType.LINE_CHART, null);
	}
	
	public BaseChartViewer(ChartType type) {
		this(type, null);
	}
	
	public BaseChartViewer(ChartType type, String name) {
		this(type, name, 0);
	}
	
	/**
	 * All other constructors end here, so max defaults to 0 and name to null when a caller leaves
	 * them out.
	 */
	public BaseChartViewer(ChartType type, String name, double max) {
		super();
		this.type = type;
		this.name = name;
		this.max = max;
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
		// This is the redraw path for model updates: the model's updateViewPort calls on this
		// viewer end in a full redraw by the subclass.
		addViewPortListener(new ViewPortAdapter() {
			public void viewPortChanged(ViewPortChangedEvent e) {
				drawChartViewer();
			}
		});
		setHotSpotCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addHotSpotListener(new HotSpotAdapter() {
			public void hotSpotClicked(HotSpotEvent e) {
				onChartClick(e);
			}
		});
		addHotSpotMotionListener(new HotSpotMotionAdapter() {
			public void hotSpotDragged(HotSpotEvent e) {
				return;
			}
		});
	}

	/**
	 * Places the dialog at the click point in screen coordinates, moving it left by 380 or up by
	 * 100 when a 400 by 150 area would reach the screen edge; on a 1920-wide screen a click at x
	 * 1600 gives 1600 + 400 = 2000 ≥ 1920, so the dialog opens at x 1220.
	 */
	private void onChartClick(HotSpotEvent e){
		PropDlg dlg = new PropDlg(e);
		Point p1 = ((ChartViewer)e.getSource()).getLocationOnScreen();
		int x = p1.x + e.getX(), y = p1.y + e.getY();
		Toolkit toolkit = Toolkit.getDefaultToolkit ();
		Dimension dim = toolkit.getScreenSize();
		if(x + 400 >= dim.width) x -= 380;
		if(y + 150 >= dim.height) y -= 100;
		dlg.setLocation(x, y);
		dlg.pack();
		dlg.setVisible(true);
	}
	
	public ChartViewerModel getModel() {
		return model;
	}

	/**
	 * model must not be null; each call adds this viewer to that model's list again, so repeated
	 * calls on one model register it more than once.
	 */
	public void setModel(ChartViewerModel model) {
		this.model = model;
		model.addChartViewer(this);
	}

	public void setScatter(boolean scatter) {
		this.scatter = scatter;
	}

	public abstract void drawChartViewer();
}
