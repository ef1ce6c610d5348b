/*
 * Contract for a curve model: named indicators, each with its own point list and color, plus a
 * shared maximum count, maximum value and title, and listeners to be told of changes.
 */
package nc.monitor.ui.graph;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

/**
 * 曲线的数据模型：每个指标一条曲线
 */
public interface IDataModel {

	void addModelChangedListener(IModelChangeListener l);

	void addPoint(String indexName, IPoint point);

	/**
	 * Keys are indicator names; DefaultEventHandler.updateModel passes the value field names as
	 * keys.
	 */
	void addPoints(Map<String, Double> values);

	Color getColor(String indName);

	ArrayList<String> getIndNames();

	int getMaxCount();

	float getMaxValue();

	LinkedList<IPoint> getPoints(String indName);

	String getTitle();

	void updatePoints(String[] indName, Map<String, Double> map);
}
