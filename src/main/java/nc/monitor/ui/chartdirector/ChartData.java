/*
 * A named, colored series of values that keeps at most maxCount entries and drops the oldest
 * first. LineChartViewer reads the list to draw one line. The alarm flag and alarm value are only
 * stored here.
 */
package nc.monitor.ui.chartdirector;

import java.util.LinkedList;

/**
 * 一条曲线的数据：只保留最新的maxCount个值
 */
public class ChartData {

	private final int maxCount;
	private String name;
	private int color;
	private boolean alarm;
	private double alarmValue;
	private LinkedList<Double> viewDatas = new LinkedList<Double>();

	public ChartData(int maxCount) {
		this.maxCount = maxCount;
	}

	public void addNewData(Double value) {
		// A while loop, not an if, so a list passed in through setViewData that is longer than the
		// cap is also trimmed. For example, with maxCount 3 and values [1,2,3], adding 4 gives
		// [2,3,4]. maxCount must be at least 1.
		while (viewDatas.size() >= maxCount)
			viewDatas.removeFirst();
		viewDatas.add(value);
	}

	public LinkedList<Double> getViewDatas() {
		// Returns the live list, so changes made by a caller affect the chart data.
		return viewDatas;
	}

	public void setViewData(LinkedList<Double> viewDatas) {
		// Replaces the list as a whole; the cap is applied only at the next addNewData.
		this.viewDatas = viewDatas;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public void setAlarmValue(double alarmValue) {
		this.alarmValue = alarmValue;
	}
}
