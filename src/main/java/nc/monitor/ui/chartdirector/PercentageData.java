/*
 * An unchangeable segment of PercentagePanel: a label, a value and an RGB color given to new
 * Color(int). The class defines no ordering, so a TreeSet holding it must be built with a
 * Comparator.
 */
package nc.monitor.ui.chartdirector;

/**
 * 比例条中的一段
 */
public class PercentageData {

	private final String name;
	private final double value;
	private final int color;

	public PercentageData(String name, double value, int color) {
		this.name = name;
		this.value = value;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}
}
