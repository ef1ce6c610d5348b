/*
 * Work-area tab pane whose tabs hold either a TablePanel or a vertical split with the table on top
 * and a FootTabbedPane below. Selecting a tab looks up its Stat by tab title in StatContext and
 * makes that Stat current, so tab titles must match Stat titles. getTable, getSplit and
 * getFootTabbedPane all act on the selected tab.
 */
package nc.monitor.ui.pub;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.monitor.pub.HashVO;

/**
 * 工作区：每个监控一个页签；选中页签时其状态成为当前状态
 */
public class WorkTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public WorkTabbedPane() {
		addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int idx = getSelectedIndex();
				if (idx < 0)
					return;
				Stat stat = StatContext.getInstance().getStat(getTitleAt(idx));
				if (stat != null)
					StatContext.getInstance().refreshStat(stat);
			}
		});
	}

	public void addTab(String title, Component comp, Icon icon, Stat stat) {
		// The Stat is registered before the tab is added, because adding and selecting can fire
		// the change listener, which looks the Stat up by title.
		StatContext.getInstance().refreshStat(stat);
		addTab(title, icon, comp);
		setSelectedComponent(comp);
	}

	/**
	 * 加入一个表格页签；withFoot 时表格下方为 FootTabbedPane（上下分割）
	 */
	public void insertVOs(HashVO[] vos, String title, boolean withFoot, JPopupMenu popMenu, Icon icon) {
		Component comp = new TablePanel(vos, popMenu);
		if (withFoot)
			comp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, comp, new FootTabbedPane());
		addTab(title, icon, comp);
		setSelectedComponent(comp);
	}

	/** 选中页签的表格 */
	public TablePanel getTable() {
		Component comp = getSelectedComponent();
		if (comp instanceof JSplitPane)
			return (TablePanel) ((JSplitPane) comp).getTopComponent();
		return (TablePanel) comp;
	}

	/** 选中页签的分割面板 */
	public JSplitPane getSplit() {
		// Valid only for tabs made with withFoot; a plain table tab is not a JSplitPane.
		return (JSplitPane) getSelectedComponent();
	}

	public FootTabbedPane getFootTabbedPane() {
		return (FootTabbedPane) getSplit().getBottomComponent();
	}

	public void updateVosByTp(TablePanel tp, HashVO[] vos) {
		tp.setVos(vos);
	}

	/** 更新选中页签的表格 */
	public void updateVosCurIdx(HashVO[] vos) {
		getTable().setVos(vos);
	}
}
