/*
 * Stands in for the commercial ChartDirector chart library: a line chart drawn with Java2D. Each drawn
 * point is kept as a hot spot with the attributes series, time and value.
 * Colors are 0xTTRRGGBB, TT the transparency (0 opaque, 0xFF invisible).
 */
package ChartDirector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineChart {

	private static final int LEFT = 45, RIGHT = 15, TOP = 20, BOTTOM = 22;

	final int width, height;
	private final int bgColor, gridColor;
	private double yMax = 0;
	private Date[] times = new Date[0];
	private final List<Object[]> lines = new ArrayList<Object[]>();
	private final List<int[]> spots = new ArrayList<int[]>();
	private final List<Map<String, String>> spotAttrs = new ArrayList<Map<String, String>>();

	public LineChart(int width, int height, int bgColor, int gridColor) {
		this.width = width;
		this.height = height;
		this.bgColor = bgColor;
		this.gridColor = gridColor;
	}

	/** top of the y axis; 0 or less scales to the values */
	public void setYMax(double yMax) {
		this.yMax = yMax;
	}

	/** time of each x slot; null slots have no label */
	public void setTimes(Date[] times) {
		this.times = times;
	}

	/** scatterSize 0 draws no dots */
	public void addLine(String name, double[] values, int color, int lineWidth, int scatterSize) {
		lines.add(new Object[] { name, values, color, lineWidth, scatterSize });
	}

	BufferedImage draw() {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color(bgColor));
		g.fillRect(0, 0, width, height);
		int pw = Math.max(width - LEFT - RIGHT, 10), ph = Math.max(height - TOP - BOTTOM, 10);
		int slots = times.length;
		double top = yMax;
		for (Object[] line : lines) {
			slots = Math.max(slots, ((double[]) line[1]).length);
			if (yMax <= 0)
				for (double v : (double[]) line[1])
					top = Math.max(top, v);
		}
		if (yMax <= 0)
			top = Math.max(4, Math.ceil(top / 4) * 4);
		slots = Math.max(slots, 2);
		g.setFont(g.getFont().deriveFont(10f));
		DecimalFormat num = new DecimalFormat("0.##");
		for (int i = 0; i <= 4; i++) {
			int y = TOP + ph - ph * i / 4;
			g.setColor(color(gridColor));
			g.drawLine(LEFT, y, LEFT + pw, y);
			g.setColor(Color.DARK_GRAY);
			g.drawString(num.format(top * i / 4), 2, y + 4);
		}
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		for (int i = 0; i < times.length; i += Math.max(1, (times.length - 1) / 4)) {
			if (times[i] != null)
				g.drawString(hms.format(times[i]), LEFT + pw * i / (slots - 1) - 20, TOP + ph + 15);
		}
		g.setColor(Color.GRAY);
		g.drawRect(LEFT, TOP, pw, ph);
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int legendX = LEFT;
		for (Object[] line : lines) {
			String name = (String) line[0];
			double[] values = (double[]) line[1];
			int scatter = (Integer) line[4];
			g.setColor(Color.DARK_GRAY);
			g.drawString(name, legendX, TOP - 6);
			legendX += g.getFontMetrics().stringWidth(name) + 15;
			g.setColor(color((Integer) line[2]));
			g.setClip(LEFT - 5, TOP - 5, pw + 10, ph + 10);
			g.setStroke(new BasicStroke((Integer) line[3]));
			int px = 0, py = 0;
			for (int i = 0; i < values.length; i++) {
				int x = LEFT + pw * i / (slots - 1), y = (int) Math.round(TOP + ph - values[i] / top * ph);
				if (i > 0)
					g.drawLine(px, py, x, y);
				if (scatter > 0)
					g.fillOval(x - scatter / 2, y - scatter / 2, scatter, scatter);
				px = x;
				py = y;
				Map<String, String> attrs = new LinkedHashMap<String, String>();
				attrs.put("series", name);
				attrs.put("time", i < times.length && times[i] != null ? full.format(times[i]) : "");
				attrs.put("value", String.valueOf(values[i]));
				spots.add(new int[] { x, y });
				spotAttrs.add(attrs);
			}
			g.setClip(null);
		}
		g.dispose();
		return img;
	}

	/** attributes of the point nearest to (x, y) within radius, or null */
	Map<String, String> findSpot(int x, int y, int radius) {
		// The nearest point wins, and on equal distance the later-drawn one; ChartDirector has no
		// such lookup and matches hot spots through image-map areas.
		Map<String, String> found = null;
		long best = (long) radius * radius;
		for (int i = 0; i < spots.size(); i++) {
			long dx = spots.get(i)[0] - x, dy = spots.get(i)[1] - y;
			if (dx * dx + dy * dy <= best) {
				best = dx * dx + dy * dy;
				found = spotAttrs.get(i);
			}
		}
		return found;
	}

	private static Color color(int c) {
		return new Color((c & 0xFFFFFF) | ((255 - (c >>> 24)) << 24), true);
	}
}
