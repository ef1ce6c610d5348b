/*
 * Drives a LineChartViewer inside a real JFrame. Points go into a ChartViewerModel with one
 * series, "users", drawn green. The rendered icon image is scanned for green pixels, and a
 * synthetic click on a chosen pixel opens a PropDlg whose label texts are read back. A display is
 * needed.
 */
package nc.monitor.ui.chartdirector;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 模型的点经LineChartViewer画出，点击点打开PropDlg；需要显示（xvfb-run）
 */
public class ChartViewerModelTest {

	/**
	 * Opaque green as getRGB returns it: the 0x00FF00 series colour with full alpha.
	 */
	private static final int GREEN = 0xFF00FF00;
	private JFrame frame;
	private LineChartViewer viewer;
	private ChartViewerModel model;

	@Before
	public void setUp() throws Exception {
		Map<String, Integer> colors = new HashMap<String, Integer>();
		colors.put("users", 0x00FF00);
		model = new ChartViewerModel(colors);
		viewer = new LineChartViewer(ChartType.LINE_CHART, "users", 0, new String[] { "users" });
		viewer.setScatter(true);
		viewer.setModel(model);
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.add(viewer);
			frame.pack();
			frame.setVisible(true);
		});
		// An empty task queued after the first one waits until the frame's pending layout and
		// paint events have run.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	@After
	public void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private void addPoints(int count) {
		for (int i = 1; i <= count; i++) {
			Map<String, Double> values = new HashMap<String, Double>();
			values.put("users", (double) i);
			model.addPoints(values);
		}
	}

	/** 点击图上最左（first）或最右的绿色像素，返回PropDlg中的文字 */
	private List<String> clickEdgePoint(boolean first) throws Exception {
		BufferedImage img = (BufferedImage) ((ImageIcon) viewer.getIcon()).getImage();
		int px = -1, py = -1;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == GREEN && (px < 0 || !first)) {
					px = x;
					py = y;
				}
		// The icon is centred in the viewer, so half of the spare size is added to turn image
		// coordinates into component coordinates; for example, a 400-pixel image in a 420-pixel
		// viewer shifts x by 10.
		int cx = px + (viewer.getWidth() - img.getWidth()) / 2, cy = py + (viewer.getHeight() - img.getHeight()) / 2;
		SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(
				new MouseEvent(viewer, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cx, cy, 1, false)));
		List<String> texts = new ArrayList<String>();
		// The click is dispatched synchronously, so any PropDlg it opened is already showing. The
		// dialog is disposed after it is read, so the next click finds only its own.
		for (Window w : Window.getWindows())
			if (w instanceof PropDlg && w.isShowing()) {
				collect(w, texts);
				w.dispose();
			}
		return texts;
	}

	private void collect(Container c, List<String> texts) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				texts.add(((JLabel) child).getText());
			if (child instanceof Container)
				collect((Container) child, texts);
		}
	}

	@Test
	public void clickOnNewestPointShowsItsSeriesTimeAndValue() throws Exception {
		addPoints(3);
		List<String> texts = clickEdgePoint(false);
		// Six labels are expected: index 1 holds the series name, index 3 a 19-character time, and
		// index 5 the value.
		assertEquals(6, texts.size());
		assertEquals("users", texts.get(1));
		assertEquals(19, texts.get(3).length());
		assertEquals("3.0", texts.get(5));
	}

	@Test
	public void chartKeepsTheNewestHundredPoints() throws Exception {
		// Of 150 points only the newest hundred are kept, so the leftmost point is 51 and the
		// rightmost is 150.
		addPoints(150);
		assertEquals("51.0", clickEdgePoint(true).get(5));
		assertEquals("150.0", clickEdgePoint(false).get(5));
	}
}
