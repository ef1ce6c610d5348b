/*
 * The smallest point contract, giving only the y value; IDataModel's point lists hold these.
 */
package nc.monitor.ui.graph;

/**
 * 曲线上的一个点
 */
public interface IPoint {

	float getY();
}
