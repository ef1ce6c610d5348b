/*
 * Stands in for the commercial ChartDirector chart library: a label showing a chart image. A click on
 * or near a drawn point fires hotSpotClicked with that point's attributes.
 */
package ChartDirector;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ChartViewer extends JLabel {

	private static final long serialVersionUID = 1L;

	private final List<ViewPortAdapter> viewPortListeners = new ArrayList<ViewPortAdapter>();
	private final List<HotSpotAdapter> hotSpotListeners = new ArrayList<HotSpotAdapter>();
	private final List<HotSpotMotionAdapter> motionListeners = new ArrayList<HotSpotMotionAdapter>();
	private Cursor hotSpotCursor;
	private volatile LineChart chart;

	public ChartViewer() {
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				HotSpotEvent hs = hotSpotAt(e);
				if (hs != null)
					for (HotSpotAdapter l : hotSpotListeners)
						l.hotSpotClicked(hs);
			}

			public void mouseMoved(MouseEvent e) {
				setCursor(hotSpotAt(e) == null ? null : hotSpotCursor);
			}

			public void mouseDragged(MouseEvent e) {
				HotSpotEvent hs = hotSpotAt(e);
				if (hs != null)
					for (HotSpotMotionAdapter l : motionListeners)
						l.hotSpotDragged(hs);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void addViewPortListener(ViewPortAdapter l) {
		viewPortListeners.add(l);
	}

	public void addHotSpotListener(HotSpotAdapter l) {
		hotSpotListeners.add(l);
	}

	public void addHotSpotMotionListener(HotSpotMotionAdapter l) {
		motionListeners.add(l);
	}

	/** cursor shown over a point */
	public void setHotSpotCursor(Cursor cursor) {
		hotSpotCursor = cursor;
	}

	/**
	 * Both flags are ignored here; in ChartDirector they reach listeners through the event's
	 * needUpdateChart and needUpdateImageMap.
	 */
	public void updateViewPort(boolean needUpdateChart, boolean needUpdateImageMap) {
		for (ViewPortAdapter l : viewPortListeners)
			l.viewPortChanged(new ViewPortChangedEvent(this));
	}

	/** draws the chart and shows it */
	public void setChart(LineChart chart) {
		BufferedImage img = chart.draw();
		this.chart = chart;
		setIcon(new ImageIcon(img));
	}

	/**
	 * Hot spots are the drawn points within 6 pixels of the mouse; ChartDirector takes them from
	 * the image map given to setImageMap.
	 */
	private HotSpotEvent hotSpotAt(MouseEvent e) {
		LineChart c = chart;
		if (c == null)
			return null;
		// the label centres the image
		Map<String, String> attrs = c.findSpot(e.getX() - (getWidth() - c.width) / 2,
				e.getY() - (getHeight() - c.height) / 2, 6);
		return attrs == null ? null : new HotSpotEvent(this, e.getX(), e.getY(), attrs);
	}
}
