/*
 * The kinds of chart a viewer can be built as; only the line chart is defined.
 */
package nc.monitor.ui.chartdirector;

/**
 * 图表类型
 */
public enum ChartType {
	LINE_CHART
}
