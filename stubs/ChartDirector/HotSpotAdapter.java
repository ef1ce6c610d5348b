/*
 * Stands in for the commercial ChartDirector chart library: receives clicks on a chart's points.
 */
package ChartDirector;

public class HotSpotAdapter {

	public void hotSpotClicked(HotSpotEvent e) {
	}
}
