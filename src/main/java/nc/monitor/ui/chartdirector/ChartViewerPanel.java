/*
 * Stacks chart viewers in one column, each wrapped in a box titled with its key unless the panel
 * was built plain.
 */
package nc.monitor.ui.chartdirector;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * 图表面板：图表上下排列
 */
public class ChartViewerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** true时图表不加标题框（外框已标明那一个图表） */
	private final boolean plain;

	public ChartViewerPanel() {
		this(false);
	}

	public ChartViewerPanel(boolean plain) {
		// Zero rows and one column: each added chart adds a row, and all the rows share the height
		// equally.
		super(new GridLayout(0, 1));
		this.plain = plain;
	}

	/** key为图表的标题 */
	public void addChartViewer(String key, BaseChartViewer viewer) {
		if (plain) {
			add(viewer);
			return;
		}
		JPanel box = new JPanel(new BorderLayout());
		box.setBorder(BorderFactory.createTitledBorder(key));
		box.add(viewer);
		add(box);
	}
}
