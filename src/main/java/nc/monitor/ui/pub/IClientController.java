/*
 * Controller of one kind of monitor tab, giving its tab icon and its event handler.
 */
package nc.monitor.ui.pub;

import javax.swing.Icon;

/**
 * 客户端一类监控页签的控制器
 */
public interface IClientController {

	Icon getIcon();

	DefaultEventHandler getEventHandler();
}
