/*
 * Draws a horizontal bar split into segments, each as wide as its share of the total, and prints
 * the first segment's percentage on the bar. setData stores the set, rebuilds the tooltip and
 * repaints. The volatile field, read once into a local variable, gives paintComponent one
 * consistent set for each paint.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.TreeSet;

import javax.swing.JPanel;

/**
 * 比例条：各段按数值占整条的比例，条上写第一段所占的百分比
 */
public class PercentagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final String name;
	private volatile TreeSet<PercentageData> data = null;

	public PercentagePanel(double scale, String name) {
		this.name = name;
		setPreferredSize(new Dimension((int) (180 * scale), (int) (20 * scale)));
	}

	public void setData(TreeSet<PercentageData> data) {
		// data must not be null; pass an empty set instead, because the tooltip loop below reads
		// it.
		this.data = data;
		StringBuilder tip = new StringBuilder(name).append(':');
		for (PercentageData d : data)
			tip.append(' ').append(d.getName()).append('=').append(Math.round(d.getValue()));
		setToolTipText(tip.toString());
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		TreeSet<PercentageData> parts = data;
		if (parts == null)
			return;
		double total = 0;
		// Negative values count as zero, both in the total and in the widths.
		for (PercentageData d : parts)
			total += Math.max(0, d.getValue());
		int w = getWidth() - 1, h = getHeight() - 5, x = 0;
		double sum = 0;
		for (PercentageData d : parts) {
			sum += Math.max(0, d.getValue());
			// Each segment ends at its rounded running total, so rounding cannot add up across
			// segments. With three values of 1 and w=99, the segments end at 33, 66 and 99. If the
			// total is 0, every segment has zero width.
			int x2 = total > 0 ? (int) Math.round(sum / total * w) : 0;
			g.setColor(new Color(d.getColor()));
			g.fillRect(x, 2, x2 - x, h);
			x = x2;
		}
		g.setColor(Color.GRAY);
		g.drawRect(0, 2, w, h);
		if (total > 0) {
			g.setColor(Color.WHITE);
			// first() is the lowest element in the set's own ordering, not the first one added;
			// for values 30 and 70 with 30 first, it prints "30%".
			String pct = Math.round(Math.max(0, parts.first().getValue()) / total * 100) + "%";
			// Places the baseline at the middle of the bar, lowered by half the font ascent, so
			// the text sits centered vertically.
			g.drawString(pct, 4, 2 + (h + g.getFontMetrics().getAscent()) / 2 - 1);
		}
	}
}
