/*
 * Holds rolling monitoring samples for several named series and feeds both ChartDirector viewers
 * and IDataModel listeners. Each addNewDatas call appends one value per named series, one
 * timestamp and one point-type entry, trims the shared lists to maxCount, recomputes the sampling
 * interval and asks every registered BaseChartViewer to update its viewport. addPoint and
 * addPoints stamp samples with the current time and then notify model-change listeners, so viewers
 * are updated before listeners. Series live in a map keyed by name and are created on demand by
 * addNewDatas and setColor.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nc.monitor.ui.graph.DefaultPoint;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.graph.IModelChangeListener;
import nc.monitor.ui.graph.IPoint;

public class ChartViewerModel implements IDataModel {

	private final java.util.Map<String, ChartData> datas = new HashMap<String, ChartData>();
	private final java.util.List<BaseChartViewer> chartViewers = new LinkedList<BaseChartViewer>();
	/**
	 * ChartData objects created before a setMaxCount call were given the earlier value, while the
	 * timestamp and point-type lists follow the current one.
	 */
	public int maxCount = 100;
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	private final LinkedList<Date> timeStamps = new LinkedList<Date>();
	private final LinkedList<Double> pointType = new LinkedList<Double>();
	private double markInterval = 1024 * 1024;
	private long interval = 5000;
	private float maxValue = 0;
	private String title = null;
	private final List<IModelChangeListener> alListener = new ArrayList<IModelChangeListener>();
	
	/**
	 * Each entry maps a series name to its color, creating one series per entry.
	 */
	public ChartViewerModel(Map<String, Integer> values) {
		for(java.util.Map.Entry<String, Integer> value : values.entrySet()){
			ChartData data = new ChartData(maxCount);
			data.setName(value.getKey());
			data.setColor(value.getValue());
			datas.put(value.getKey(), data);
		}
	}
	
	public ChartViewerModel() {
	}
	
	/**
	 * Series named in values but not yet known are created without a color; known series absent
	 * from values get no value this round.
	 */
	public void addNewDatas(Date ts, Map<String, Double> values) {
		for(java.util.Map.Entry<String, Double> value : values.entrySet()){
			ChartData data = datas.get(value.getKey());
			if(null == data) {
				data = new ChartData(maxCount);
				data.setName(value.getKey());
				datas.put(value.getKey(), data);
			}
			data.addNewData(value.getValue());
		}
		
		boolean isAlarm = false;
		// Trimming to maxCount - 1 before the add keeps at most maxCount entries: with 100 stored
		// and maxCount 100 the oldest is dropped and the new one makes 100 again.
		while (pointType.size() >= maxCount) {
			pointType.remove(0);
		}
		if (isAlarm) {
			pointType.add(new Double(1));
		} else {
			pointType.add(new Double(0));
		}

		while (timeStamps.size() >= maxCount) {
			timeStamps.remove(0);
		}
		timeStamps.add(ts);
		// interval is the gap between the two newest stamps, so 12:00:00 and 12:00:05 give 5000
		// ms; with a single stamp the previous interval stays.
		if (timeStamps.size() > 1) {
			interval = timeStamps.get(timeStamps.size() - 1).getTime()
					- timeStamps.get(timeStamps.size() - 2).getTime();
		}
		
		if (chartViewers.size() > 0) {
			for (BaseChartViewer chartViewer : chartViewers) {
				chartViewer.updateViewPort(true, false);
			}
		}
	}

	public void setAlarmValue(String name, double alarmValue) {
		if(datas.containsKey(name)) {
			ChartData data = datas.get(name);
			data.setAlarm(true);
			data.setAlarmValue(alarmValue);
		}
	}
	
	public Collection<ChartData> getDatas() {
		return datas.values();
	}
	
	public ChartData getData(String key) {
		return datas.get(key);
	}
	
	
	/**
	 * Always returns maxCount entries. Slots past the real stamps are extrapolated from the last
	 * stamp in steps of interval. Example: 3 stamps, last at t, interval 5000, maxCount 5: slots
	 * 3 and 4 hold t+5000 and t+10000. With no stamps every slot is null.
	 */
	public Date[] getTimeStamps() {
		int tsSize = timeStamps.size();
		Date[] result = new Date[maxCount];
		for (int i = 0; i < tsSize; i++) {
			result[i] = timeStamps.get(i);
		}
		if (tsSize > 0 && tsSize < maxCount) {
			long mill = timeStamps.get(tsSize - 1).getTime();
			for (int i = tsSize; i < maxCount; i++) {
				result[i] = new Date(mill + (i - tsSize + 1) * interval);
			}
		}
		return result;
	}

	public void addChartViewer(BaseChartViewer chartViewer) {
		chartViewers.add(chartViewer);
	}

	
	/**
	 * The result always has maxCount slots, and slots past the stored entries stay 0.
	 */
	public double[] getPointType() {
		double[] result = new double[maxCount];
		for (int i = 0; i < pointType.size(); i++) {
			result[i] = pointType.get(i).doubleValue();
		}
		return result;
	}

	public double getMarkInterval() {
		return markInterval;
	}

	public void setMarkInterval(double markInterval) {
		this.markInterval = markInterval;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}


	@Override
	public void addModelChangedListener(IModelChangeListener l) {
		alListener.add(l);
	}

	@Override
	public void addPoint(String indexName, IPoint point) {
		Map<String, Double> values = new HashMap<String, Double>();
		values.put(indexName, new Double(point.getY()));
		addNewDatas(new Date(), values);
		firedChanged();
	}

	@Override
	public void addPoints(Map<String, Double> values) {
		addNewDatas(new Date(), values);
		firedChanged();
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	private void firedChanged() {
		for (int i = 0; i < alListener.size(); i++) {
			alListener.get(i).dataChanged();
		}
	}

	/**
	 * indName must name an existing series; this Color constructor ignores the top byte, so the
	 * returned color is opaque.
	 */
	@Override
	public Color getColor(String indName) {
		return new Color(datas.get(indName).getColor());
	}

	@Override
	public ArrayList<String> getIndNames() {
		ArrayList<String> names = new ArrayList<String>();
		names.addAll(datas.keySet());
		return names;
	}

	@Override
	public int getMaxCount() {
		return maxCount;
	}

	@Override
	public float getMaxValue() {
		return maxValue;
	}

	@Override
	public LinkedList<IPoint> getPoints(String indName) {
		List<Double> values = getData(indName).getViewDatas();
		LinkedList<IPoint> points = new LinkedList<IPoint>();
		for (int i = 0; i < values.size(); i++) {
			IPoint point = new DefaultPoint(-1, new Float(values.get(i).doubleValue()), null);
			points.add(point);
		}

		return points;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setColor(String indName, Color color) {
		ChartData data = datas.get(indName);
		if(null == data) {
			data = new ChartData(maxCount);
			data.setName(indName);
			datas.put(indName, data);
		}
		data.setColor(color.getRGB());
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public void updatePoints(String[] indName, Map<String, Double> map) {
		for(String name : indName) {
			ChartData data = datas.get(name);
			if(null != data) {
				LinkedList<Double> points = data.getViewDatas();
				LinkedList<Double> newpoints = new LinkedList<Double>();
				for(Double point : points) {
					Double factor = map.get(name);
					if(null == factor) factor = 2.0;
					newpoints.add(point / factor);
				}
				data.setViewData(newpoints);
			}
		}
	}

}
