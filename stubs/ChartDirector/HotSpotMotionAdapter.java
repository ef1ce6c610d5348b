/*
 * Stands in for the commercial ChartDirector chart library: receives drags over a chart's points.
 */
package ChartDirector;

public class HotSpotMotionAdapter {

	public void hotSpotDragged(HotSpotEvent e) {
	}
}
