/*
 * A small non-modal dialog that lists the series, time and value of a clicked chart hotspot, read
 * from the ChartDirector event's attributes. The caller must size and show it.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ChartDirector.HotSpotEvent;
import nc.ui.pub.lang.LangResUtil;

/**
 * 显示图表上一个点的属性：曲线、时间、数值
 */
public class PropDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	public PropDlg(HotSpotEvent e) {
		// The parent window is found from the event source, which must be a Component for the cast
		// to succeed.
		super(SwingUtilities.getWindowAncestor((Component) e.getSource()),
				LangResUtil.getInstance().getRes("数据点"));
		// Each click makes a new dialog, and disposing on close frees it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel panel = new JPanel(new GridLayout(0, 2, 10, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// In each pair, the first entry is the label key that gets translated and the second is
		// the attribute name passed to getAttrValue.
		String[][] rows = { { "曲线", "series" }, { "时间", "time" }, { "数值", "value" } };
		for (String[] row : rows) {
			panel.add(new JLabel(LangResUtil.getInstance().getRes(row[0])));
			panel.add(new JLabel(e.getAttrValue(row[1])));
		}
		setContentPane(panel);
	}
}
