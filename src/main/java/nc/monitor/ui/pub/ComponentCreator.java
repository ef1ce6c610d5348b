/*
 * Builds shared Swing pieces: a popup menu whose items pass clicks to a handler as ButtonEvents
 * named after the item, and a panel that carries the default menu.
 */
package nc.monitor.ui.pub;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import nc.ui.pub.ButtonEvent;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

/**
 * 公共界面组件
 */
public class ComponentCreator {

	/**
	 * 右键菜单：各项点击时交给 handler.buttonClicked；names 为空时为“刷新”“显示过滤”
	 */
	public static JPopupMenu createPopMenu(String[] names, final DefaultEventHandler handler) {
		// Names given by the caller must already be translated, because each one is both the
		// caption and the button name compared in buttonClicked.
		if (names == null)
			names = new String[] { LangResUtil.getInstance().getRes("刷新"),
					LangResUtil.getInstance().getRes("显示过滤") };
		JPopupMenu menu = new JPopupMenu();
		for (final String name : names) {
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// name is final, so each listener keeps its own item's name.
					handler.buttonClicked(new ButtonEvent(new ButtonObject(name)));
				}
			});
			menu.add(item);
		}
		return menu;
	}

	/** 放曲线的面板，带右键菜单 */
	public static JPanel createGraphPanel(DefaultEventHandler handler) {
		JPanel panel = new JPanel();
		// setComponentPopupMenu shows the menu on the platform's popup trigger, with no mouse
		// listener needed here.
		panel.setComponentPopupMenu(createPopMenu(null, handler));
		return panel;
	}
}
