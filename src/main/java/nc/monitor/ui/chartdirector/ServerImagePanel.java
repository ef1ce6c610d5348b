/*
 * Paints a server box in the status color, then the bold server name, then the status text.
 * setColor updates the color, the text and the tooltip together and then repaints.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * 一台应用服务器：状态色的机箱、服务器名与状态文字（文字也作提示）
 */
public class ServerImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty so paint has something to draw before setColor is called. volatile makes a
	 * write from another thread visible to paintComponent.
	 */
	private volatile String text = "";

	public ServerImagePanel(String name, double scale) {
		setName(name);
		setPreferredSize(new Dimension((int) (180 * scale), (int) (20 * scale)));
	}

	/** 状态色与状态文字 */
	public void setColor(int color, String text) {
		this.text = text;
		// The status color is kept as the foreground, so the box and the status text share it.
		setForeground(new Color(color));
		setToolTipText(text);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int h = getHeight() - 4;
		g.setColor(getForeground());
		g.fillRoundRect(0, 2, 12, h, 4, 4);
		g.setColor(Color.WHITE);
		// White lines every 4 px from y=6 while y is less than h-2; for a height of 24, h=20 and
		// the lines fall at 6, 10 and 14.
		for (int y = 6; y < h - 2; y += 4)
			g.drawLine(3, y, 8, y);
		// Computed with the font metrics in effect before the bold font is set, and used as the
		// shared baseline for both strings.
		int base = 2 + (h + g.getFontMetrics().getAscent()) / 2 - 1;
		g.setFont(getFont().deriveFont(Font.BOLD));
		g.setColor(new Color(MonitorColor.SERVER_NAME_COLOR));
		g.drawString(String.valueOf(getName()), 18, base);
		// 18 px for the name's start plus a 6 px gap; the width is measured in bold because the
		// font has already been switched.
		int x = 24 + g.getFontMetrics().stringWidth(String.valueOf(getName()));
		g.setFont(getFont());
		g.setColor(getForeground());
		g.drawString(text, x, base);
	}
}
