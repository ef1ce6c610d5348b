/*
 * Tabbed pane shown under a table; insertPanel adds a panel as a tab and, when closable, replaces
 * the tab header with the title label plus a small x button that removes that panel.
 */
package nc.monitor.ui.pub;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 表格下方的页签（曲线等）
 */
public class FootTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public void insertPanel(final JPanel panel, String title, boolean closable) {
		addTab(title, panel);
		if (!closable)
			return;
		JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		tab.setOpaque(false);
		tab.add(new JLabel(title));
		JButton close = new JButton("x");
		close.setBorder(null);
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes by component rather than by index, so the button still closes its own
				// tab after other tabs have moved.
				remove(panel);
			}
		});
		tab.add(close);
		setTabComponentAt(indexOfComponent(panel), tab);
	}
}
