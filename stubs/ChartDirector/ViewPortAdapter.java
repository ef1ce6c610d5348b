/*
 * Stands in for the commercial ChartDirector chart library: receives the viewer's viewport changes.
 */
package ChartDirector;

public class ViewPortAdapter {

	public void viewPortChanged(ViewPortChangedEvent e) {
	}
}
