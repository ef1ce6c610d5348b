/*
 * Base for the overview blocks. After the first error, canRun stays false, because nothing here
 * sets it back to true.
 */
package nc.monitor.ui.chartdirector.portal;

import nc.monitor.ui.pub.ExceptionHandler;

/**
 * 概览中的一块：出错时报告一次并停止刷新
 */
public abstract class AbstractPortal implements IMonitorPortal {

	/** 出错后为 false，此后 doRefresh 不再取数 */
	protected boolean canRun = true;

	protected void handleException(Exception e) {
		// Cleared before reporting, so a refresh started while the error is being shown already
		// sees false.
		canRun = false;
		ExceptionHandler.handleException(e);
	}
}
