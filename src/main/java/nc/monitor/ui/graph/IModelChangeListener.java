/*
 * Callback registered through IDataModel.addModelChangedListener; it takes no arguments, so the
 * listener reads the model again itself.
 */
package nc.monitor.ui.graph;

/**
 * 数据模型变化的监听
 */
public interface IModelChangeListener {

	void dataChanged();
}
