/*
 * Stands in for the commercial ChartDirector chart library: a change of the viewer's viewport.
 */
package ChartDirector;

import java.util.EventObject;

public class ViewPortChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ViewPortChangedEvent(Object source) {
		super(source);
	}
}
