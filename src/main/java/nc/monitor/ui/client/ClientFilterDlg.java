/*
 * A modal dialog for entering a filter: IP, user id and user code as text, plus two Y/N choices.
 * Showing it blocks until OK or Cancel hides it. The caller then reads isOk and the getters. Each
 * showing starts with ok reset, so an earlier OK does not carry over.
 */
package nc.monitor.ui.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.ui.pub.lang.LangResUtil;

/**
 * 客户端记录的过滤条件；空为不过滤
 */
public class ClientFilterDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	/** 记录中 iscompress、usedcache 的取值 */
	private static final String[] CHOICES = { "", "Y", "N" };

	JTextField ipField = new JTextField(15);
	JTextField userIdField = new JTextField(15);
	JTextField userCodeField = new JTextField(15);
	JComboBox<String> compressBox = new JComboBox<String>(CHOICES);
	JComboBox<String> cacheBox = new JComboBox<String>(CHOICES);
	/**
	 * Captions are translated once, when the dialog is built.
	 */
	JButton okBtn = new JButton(LangResUtil.getInstance().getRes("确定"));
	JButton cancelBtn = new JButton(LangResUtil.getInstance().getRes("取消"));

	private boolean ok = false;

	public ClientFilterDlg(Frame owner) {
		super(owner, LangResUtil.getInstance().getRes("显示过滤"), true);
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		addField(fields, "ip地址", ipField);
		addField(fields, "用户id", userIdField);
		addField(fields, "用户编码", userCodeField);
		addField(fields, "是否压缩", compressBox);
		addField(fields, "启用缓存", cacheBox);
		ActionListener close = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the OK button sets ok to true. Closing the window another way leaves it
				// false, because setVisible(true) reset it.
				ok = e.getSource() == okBtn;
				// Hidden, not disposed, so the dialog and the values entered are kept for the next
				// showing.
				setVisible(false);
			}
		};
		okBtn.addActionListener(close);
		cancelBtn.addActionListener(close);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okBtn);
		buttons.add(cancelBtn);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in any field acts as OK.
		getRootPane().setDefaultButton(okBtn);
	}

	private void addField(JPanel panel, String label, java.awt.Component comp) {
		panel.add(new JLabel(LangResUtil.getInstance().getRes(label) + "："));
		panel.add(comp);
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Reset before super.setVisible, because the modal call blocks until the dialog is
			// hidden; when it returns, ok reflects only this showing.
			ok = false;
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(b);
	}

	public boolean isOk() {
		return ok;
	}

	public String getIp() {
		// Trimmed, so a field holding only spaces reads as empty.
		return ipField.getText().trim();
	}

	public String getUserId() {
		return userIdField.getText().trim();
	}

	public String getUserCode() {
		return userCodeField.getText().trim();
	}

	public String getCompress() {
		// The combo box cannot be edited, so this is one of "", "Y" or "N".
		return (String) compressBox.getSelectedItem();
	}

	public String getCache() {
		return (String) cacheBox.getSelectedItem();
	}
}
