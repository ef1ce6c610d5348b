/*
 * Panel that puts a HashVOTableModel in a JTable inside a scroll pane; setVos passes new records
 * to the model.
 */
package nc.monitor.ui.pub;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import nc.monitor.pub.HashVO;

/**
 * 显示 HashVO 记录的表格，带右键菜单
 */
public class TablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private HashVOTableModel model;

	private JTable table;

	public TablePanel(HashVO[] vos, JPopupMenu popMenu) {
		super(new BorderLayout());
		model = new HashVOTableModel(vos);
		table = new JTable(model);
		table.setComponentPopupMenu(popMenu);
		JScrollPane scroll = new JScrollPane(table);
		// Also set on the scroll pane, so right-clicking the empty area below the rows opens the
		// same menu.
		scroll.setComponentPopupMenu(popMenu);
		add(scroll);
	}

	public void setVos(HashVO[] vos) {
		model.setVos(vos);
	}

	public JTable getTable() {
		return table;
	}
}
