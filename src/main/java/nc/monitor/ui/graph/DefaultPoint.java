/*
 * A point with a float x, a boxed y that may be null, and a label; only y can be read.
 */
package nc.monitor.ui.graph;

/**
 * 曲线上的一个点：x、y与标签
 */
public class DefaultPoint implements IPoint {

	private float x;
	private Float y;
	private String label;

	public DefaultPoint(float x, Float y, String label) {
		this.x = x;
		this.y = y;
		this.label = label;
	}

	public float getY() {
		// Unboxing: a null y throws NullPointerException here.
		return y;
	}
}
