/*
 * Table model over an array of HashVO records whose columns are the attribute names of the first
 * record; each cell is looked up by column name in its row's record.
 */
package nc.monitor.ui.pub;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

import nc.monitor.pub.HashVO;

/**
 * HashVO 记录的表格模型：列为记录的各名称
 */
public class HashVOTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private HashVO[] vos = new HashVO[0];

	private String[] names = new String[0];

	public HashVOTableModel(HashVO[] vos) {
		setVos(vos);
	}

	/** 没有记录时保留原有的列 */
	public void setVos(HashVO[] vos) {
		// Null becomes an empty array, so the table shows zero rows instead of failing.
		this.vos = vos == null ? new HashVO[0] : vos;
		String[] old = names;
		if (this.vos.length > 0)
			names = this.vos[0].getAttributeNames();
		// Same names mean only the rows changed; otherwise JTable must rebuild its columns, as
		// when going from no names to three.
		if (Arrays.equals(old, names))
			fireTableDataChanged();
		else
			fireTableStructureChanged();
	}

	@Override
	public int getRowCount() {
		return vos.length;
	}

	@Override
	public int getColumnCount() {
		return names.length;
	}

	@Override
	public String getColumnName(int column) {
		return names[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return vos[row].getAttributeValue(names[column]);
	}
}
