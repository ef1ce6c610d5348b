/*
 * Controller of the overview tab. Its icon is the look and feel's computer icon, and
 * getEventHandler returns null until setEventhandler is called.
 */
package nc.monitor.ui.chartdirector.globalview;

import javax.swing.Icon;
import javax.swing.UIManager;

import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;

/**
 * 概览页签的控制器
 */
public class GlobalViewController implements IClientController {

	private DefaultEventHandler eventhandler;

	@Override
	public Icon getIcon() {
		// UIManager returns null when the current look and feel has no such key.
		return UIManager.getIcon("FileView.computerIcon");
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		return eventhandler;
	}

	public void setEventhandler(DefaultEventHandler eventhandler) {
		this.eventhandler = eventhandler;
	}
}
