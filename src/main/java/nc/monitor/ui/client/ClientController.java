/*
 * Controller of one client monitoring tab. Each instance creates its own ClientEventHandler, which
 * lives as long as the controller, and shows the look and feel's file icon.
 */
package nc.monitor.ui.client;

import javax.swing.Icon;
import javax.swing.UIManager;

import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;

/**
 * 客户端监控页签的控制器，各有自己的 ClientEventHandler
 */
public class ClientController implements IClientController {

	private ClientEventHandler handler = new ClientEventHandler();

	@Override
	public Icon getIcon() {
		return UIManager.getIcon("FileView.fileIcon");
	}

	@Override
	public DefaultEventHandler getEventHandler() {
		return handler;
	}
}
