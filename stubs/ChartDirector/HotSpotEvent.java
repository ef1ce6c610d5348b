/*
 * Stands in for the commercial ChartDirector chart library: a mouse event on a chart point, with the
 * point's attributes (series, time, value).
 */
package ChartDirector;

import java.util.EventObject;
import java.util.Map;

public class HotSpotEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int x;
	private final int y;
	private final Map<String, String> attrs;

	public HotSpotEvent(Object source, int x, int y, Map<String, String> attrs) {
		super(source);
		this.x = x;
		this.y = y;
		this.attrs = attrs;
	}

	/** x of the mouse in the viewer */
	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getAttrValue(String key) {
		return attrs.get(key);
	}
}
