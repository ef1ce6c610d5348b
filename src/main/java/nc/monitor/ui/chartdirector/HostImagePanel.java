/*
 * Paints a small monitor icon in fixed pixels with the host name, taken from the component name,
 * in bold beside it.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * 一台主机：显示器图形与主机名
 */
public class HostImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public HostImagePanel(String name, double scale) {
		setName(name);
		// scale multiplies a base size of 180x36; for example, 1.5 gives 270x54. Making the
		// maximum equal to the preferred size keeps layouts from stretching the panel.
		setPreferredSize(new Dimension((int) (180 * scale), (int) (36 * scale)));
		setMaximumSize(getPreferredSize());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(new Color(MonitorColor.SERVER_NAME_COLOR));
		// The icon uses fixed coordinates and does not grow with scale; only the panel size does.
		g.fillRoundRect(0, 4, 30, 20, 4, 4);
		g.setColor(new Color(MonitorColor.BG_COLOR));
		g.fillRect(3, 7, 24, 14);
		g.setColor(new Color(MonitorColor.SERVER_NAME_COLOR));
		g.fillRect(12, 24, 6, 4);
		g.fillRect(7, 28, 16, 3);
		g.setFont(getFont().deriveFont(Font.BOLD));
		// String.valueOf paints a null name as "null" instead of throwing.
		g.drawString(String.valueOf(getName()), 38, 22);
	}
}
