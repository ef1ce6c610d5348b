/*
 * Builds a Swing form, placed with absolute coordinates, for the patch-storage database
 * connection, system settings, project ID and patch-server address, and persists it to the XML
 * file at IConfigConst.PATCHDATASOURCE. The constructor calls init to add every label and field,
 * then loadXmltoPanel to fill them from the first record of that file if it exists. Each input
 * component is created lazily by its getter and cached in a field, so init, loading, saving and
 * the event handler all work on the same instance. saveToXml checks the required entries, encodes
 * both passwords with Encode and rewrites the file as a single record.
 */
package nc.monitor.ui.serviceconfig;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import nc.monitor.licence.Encode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.newpatchmanager.service.SystemUUIDCache;
import nc.ui.pub.lang.LangResUtil;

/**
 * The panel itself is the ActionListener for both the test-system check box and the query button;
 * actionPerformed tells them apart by event source.
 */
public class PatchConfig extends JPanel implements ActionListener {
	private JLabel dbset = null;
	private JLabel dbtype = null;
	private JComboBox dbtypeCombox = null;
	private JTextField addressFiled = null;
	private JTextField portField = null;
	private JTextField dbNameField = null;
	private JTextField userField = null;
	private JPasswordField dbpassword = null;
	private JCheckBox isCheckBox = null;
	private JTextField systemUrl = null;
	private JTextField port = null;
	private JTextField project = null;
	private JButton queryBtn = null;
	private JTextField admin = null;
	private JPasswordField adminpassword = null;
	private JTextField patchip;
	private JLabel patchIpLabel;

	/**
	 * Creates the heading label on the first call and returns the cached one afterwards; every get
	 * method in this class follows this pattern, which is why later calls reach the components
	 * that init already added.
	 */
	private JLabel getDbSetInfo() {
		if (this.dbset == null) {
			this.dbset = new JLabel(LangResUtil.getInstance().getRes(
					"补丁存储数据库配置"));
			this.dbset.setBounds(33, 10, 141, 42);
		}
		return this.dbset;
	}

	private JLabel getDbTypeLable() {
		if (this.dbtype == null) {
			this.dbtype = new JLabel(LangResUtil.getInstance().getRes(
					"数据库类型："));
			this.dbtype.setBounds(90, 41, 113, 50);
		}
		return this.dbtype;
	}

	/**
	 * These item strings are compared literally in saveToXml to pick the driver class, and
	 * loadXmltoPanel selects by the stored dbtype text. On this non-editable combo box, a stored
	 * value that matches none of them leaves the current selection unchanged.
	 */
	private JComboBox getDbType() {
		if (this.dbtypeCombox == null) {
			String[] types = { "Oracle", "SQL SERVER", "DB2" };
			this.dbtypeCombox = new JComboBox(types);
			this.dbtypeCombox.addActionListener(new ActionListener() {
			
              @Override
              public void actionPerformed(ActionEvent e) {
				
			}   });
			this.dbtypeCombox.setBounds(167, 55, 115, 23);
		}
		return this.dbtypeCombox;
	}

	private JTextField getIpTextFiled() {
		if (this.addressFiled == null) {
			this.addressFiled = new JTextField();
			this.addressFiled.setBounds(365, 55, 105, 23);
			this.addressFiled.setColumns(10);
		}
		return this.addressFiled;
	}

	private JTextField getPortField() {
		if (this.portField == null) {
			this.portField = new JTextField();
			this.portField.setColumns(10);
			this.portField.setBounds(565, 55, 105, 23);
		}
		return this.portField;
	}

	private JTextField getNameFiled() {
		if (this.dbNameField == null) {
			this.dbNameField = new JTextField();
			this.dbNameField.setColumns(10);
			this.dbNameField.setBounds(167, 88, 115, 23);
		}
		return this.dbNameField;
	}

	private JTextField getUserTextField() {
		if (this.userField == null) {
			this.userField = new JTextField();
			this.userField.setColumns(10);
			this.userField.setBounds(365, 88, 105, 23);
		}
		return this.userField;
	}

	private JPasswordField getPasswordField() {
		if (this.dbpassword == null) {
			this.dbpassword = new JPasswordField();
			this.dbpassword.setBounds(565, 88, 105, 23);
		}
		return this.dbpassword;
	}

	/**
	 * Registering the panel as listener means that unchecking this box by the user clears the
	 * system fields in actionPerformed.
	 */
	private JCheckBox getCheckBox() {
		if (this.isCheckBox == null) {
			this.isCheckBox = new JCheckBox();
			this.isCheckBox.setBounds(239, 146, 42, 23);

			this.isCheckBox.addActionListener(this);
		}
		return this.isCheckBox;
	}

	private JTextField getSysIp() {
		if (this.systemUrl == null) {
			this.systemUrl = new JTextField();
			this.systemUrl.setColumns(10);
			this.systemUrl.setBounds(167, 181, 195, 23);
		}
		return this.systemUrl;
	}

	private JTextField getPort() {
		if (this.port == null) {
			this.port = new JTextField();
			this.port.setColumns(10);
			this.port.setBounds(509, 181, 195, 23);
		}
		return this.port;
	}

	private JTextField getProject() {
		if (this.project == null) {
			this.project = new JTextField();
			this.project.setBounds(167, 291, 200, 23);
			this.project.setColumns(10);
		}
		return this.project;
	}

	private JTextField getAdmin() {
		if (this.admin == null) {
			this.admin = new JTextField();
			this.admin.setColumns(10);
			this.admin.setBounds(167, 214, 195, 23);
		}
		return this.admin;
	}

	private JPasswordField getAdminPassword() {
		if (this.adminpassword == null) {
			this.adminpassword = new JPasswordField();
			this.adminpassword.setBounds(509, 214, 195, 23);
		}
		return this.adminpassword;
	}

	/**
	 * init runs first so every component is already on the panel; loadXmltoPanel then only sets
	 * their contents.
	 */
	public PatchConfig() {
		init();

		loadXmltoPanel();
	}

	/**
	 * With no file the fields simply stay empty. Only the first record is read, so any further
	 * records are ignored. If reading throws, the trace is printed and the fields filled before
	 * the failure keep their values.
	 */
	private void loadXmltoPanel() {
		File file = new File(IConfigConst.PATCHDATASOURCE);
		if (!file.exists())
			return;
		try {
			HashVO[] vos = Xml2HashVO.convertToVO(IConfigConst.PATCHDATASOURCE,
					"patch");
			if (!Toolkit.isEmpty(vos)) {
				this.getDbType().setSelectedItem(vos[0].getAttributeValue("dbtype"));
				this.getIpTextFiled().setText(vos[0].getStringValue("ip"));
				this.getPortField().setText(vos[0].getStringValue("dbport"));
				this.getNameFiled().setText(vos[0].getStringValue("dbname"));
				this.getUserTextField().setText(
						vos[0].getStringValue("username"));
				// The password is stored encoded, so it is decoded with Encode before it is shown;
				// saveToXml applies the matching encode.
				this.getPasswordField().setText(
						new Encode().decode(vos[0].getStringValue("password")));
				// setSelected here fires no ActionEvent, so loading an unchecked state does not
				// clear the system fields set just after.
				this.getCheckBox().setSelected(vos[0].getBooleanValue("istest"));
				this.getSysIp().setText(vos[0].getStringValue("sysip"));
				this.getPort().setText(vos[0].getStringValue("port"));
				this.getAdmin().setText(vos[0].getStringValue("admin"));
				this.getAdminPassword().setText(
						new Encode().decode(vos[0]
								.getStringValue("adminpassword")));
				this.getProject().setText(vos[0].getStringValue("pk_project"));
				getPatchIp().setText(vos[0].getStringValue("patchip"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the form into one HashVO and writes it. The checks run in order ip, dbport, dbname,
	 * username, and patchip last; the first empty one shows a message and returns, and the
	 * existing file is then left untouched.
	 */
	public void saveToXml() {
		File file = new File(IConfigConst.PATCHDATASOURCE);
		HashVO vo = new HashVO();
		String dbtype = (String) this.getDbType().getSelectedItem();
		vo.setAttributeValue("dbtype", dbtype);
		// The driver class follows the selected type; for example selecting "DB2" stores
		// com.ibm.db2.jcc.DB2Driver. A type that is none of the three gets no driverclassname key.
		if ("Oracle".equals(dbtype))
			vo.setAttributeValue("driverclassname",
					"oracle.jdbc.OracleDriver");
		else if ("SQL SERVER".equals(dbtype))
			vo.setAttributeValue("driverclassname",
					"com.microsoft.sqlserver.jdbc.SQLServerDriver");
		else if ("DB2".equals(dbtype)) {
			vo.setAttributeValue("driverclassname", "com.ibm.db2.jcc.DB2Driver");
		}

		String ip = this.getIpTextFiled().getText().trim();
		if (Toolkit.isEmpty(ip)) {
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
					.getRes("请输入数据库ip"));
			return;
		}
		vo.setAttributeValue("ip", ip);

		String dbport = this.getPortField().getText().trim();
		if (Toolkit.isEmpty(dbport)) {
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
					.getRes("请输入数据库 端口"));
			return;
		}
		vo.setAttributeValue("dbport", dbport);

		String dbname = this.getNameFiled().getText().trim();
		if (Toolkit.isEmpty(dbname)) {
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
					.getRes("请输入数据库名称"));
			return;
		}
		vo.setAttributeValue("dbname", dbname);

		String username = this.getUserTextField().getText().trim();
		if (Toolkit.isEmpty(username)) {
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
					.getRes("请输入数据库的用户名"));
			return;
		}
		vo.setAttributeValue("username", username);

		// The password is trimmed before encoding, so leading or trailing spaces typed into it are
		// not kept.
		String password = this.getPasswordField().getText();

		vo.setAttributeValue("password", new Encode().encode(password.trim()));

		// istest is always written as true or false, while sysip, port, admin, adminpassword and
		// pk_project are written only when non-empty, so a blank optional field leaves its key out
		// of the file.
		Boolean ischeck = false;
		if (this.getCheckBox().isSelected()) {
			ischeck = true;
		}
		String sysip = this.getSysIp().getText().trim();
		if (!Toolkit.isEmpty(sysip)) {
			vo.setAttributeValue("sysip", sysip);
		}
		String port = this.getPort().getText();
		if (!Toolkit.isEmpty(port)) {
			vo.setAttributeValue("port", port.trim());
		}
		vo.setAttributeValue("istest", ischeck);

		String admin = this.getAdmin().getText().trim();
		if (!Toolkit.isEmpty(admin)) {
			vo.setAttributeValue("admin", admin);
		}
		String adminpassword = this.getAdminPassword().getText().trim();
		if (!Toolkit.isEmpty(adminpassword)) {
			vo.setAttributeValue("adminpassword", new Encode()
					.encode(adminpassword.trim()));
		}
		String pk_project = this.getProject().getText().trim();
		if (!Toolkit.isEmpty(pk_project)) {
			vo.setAttributeValue("pk_project", pk_project);
		}
	       // Although placed after the optional fields, this is still a required check: a blank
	       // patch server address aborts the whole save before anything is written.
	       String patchip=getPatchIp().getText().trim();
	        if (Toolkit.isEmpty(patchip)){
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
					.getRes("请输入用友补丁服务器地址"));
			return;	
	        }
	        if(!Toolkit.isEmpty(patchip)){
	        	vo.setAttributeValue("patchip", patchip);
	        }
		
		// The old file is deleted first, so after a save it holds exactly the one record built
		// here.
		if (file.exists()) {
			file.delete();
		}
		HashVO2XML.writeToXmlFile(IConfigConst.PATCHDATASOURCE,
				new HashVO[] { vo }, "patch");
	}

	/**
	 * A null layout means each component appears only where its setBounds puts it, in pixels;
	 * moving one field requires moving its label by hand. Labels made inline here are not kept in
	 * fields, so only the cached inputs are reachable later.
	 */
	public void init() {
		setLayout(null);
		add(getDbSetInfo());
		add(getDbTypeLable());
		add(getDbType());
		JLabel iplable = new JLabel("IP(*)：");
		iplable.setBounds(304, 41, 84, 50);
		add(iplable);
		add(getIpTextFiled());
		JLabel lblPort = new JLabel(LangResUtil.getInstance().getRes(
				"端口号(*)："));
		lblPort.setBounds(494, 41, 84, 50);
		add(lblPort);
		add(getPortField());
		JLabel nameLabel = new JLabel(LangResUtil.getInstance().getRes(
				"名称(*)："));
		nameLabel.setBounds(90, 74, 84, 50);
		add(nameLabel);
		add(getNameFiled());
		JLabel userLabel = new JLabel(LangResUtil.getInstance().getRes(
				"用户名(*)："));
		userLabel.setBounds(292, 74, 84, 50);
		add(userLabel);
		add(getUserTextField());
		JLabel passwordLabel = new JLabel(LangResUtil.getInstance().getRes(
				"密码(*)："));
		passwordLabel.setBounds(494, 74, 84, 50);
		add(passwordLabel);
		add(getPasswordField());
		JLabel testSystemLabel = new JLabel(LangResUtil.getInstance().getRes(
				"是否测试系统："));
		testSystemLabel.setBounds(146, 134, 105, 50);
		add(testSystemLabel);
		add(getCheckBox());
		JLabel sysIpLabel = new JLabel(LangResUtil.getInstance().getRes(
				"生产系统NMC的IP："));
		sysIpLabel.setBounds(54, 167, 120, 50);
		add(sysIpLabel);
		add(getSysIp());
		JLabel systemConfigLabel = new JLabel(LangResUtil.getInstance().getRes(
				"系统配置"));
		systemConfigLabel.setBounds(33, 134, 200, 50);
		add(systemConfigLabel);
		JLabel sysPortLabel = new JLabel(LangResUtil.getInstance().getRes("端口号："));
		sysPortLabel.setBounds(430, 167, 53, 50);
		add(sysPortLabel);
		add(getPort());
		JLabel lblid = new JLabel(LangResUtil.getInstance().getRes(
				"项目ID配置"));
		lblid.setBounds(33, 247, 200, 50);
		add(lblid);
		JLabel projectLabel = new JLabel(LangResUtil.getInstance().getRes(
				"项目ID(*)："));
		projectLabel.setBounds(95, 277, 108, 50);
		add(projectLabel);
		add(getProject());
		add(getQueryButton());
		// The hint explains that the ID for a production system can be generated with the query
		// button, while a test system must enter the same ID as production.
		JTextArea projectHint = new JTextArea();
		projectHint.setText("*"
				+ LangResUtil
						.getInstance()
						.getRes(
								"生产系统的ID可以点查询按钮自动生成，测试系统的ID必须输入和生产系统一样的ID"));
		projectHint.setBounds(72, 324, 551, 23);
		add(projectHint);
		JLabel adminLabel = new JLabel(LangResUtil.getInstance().getRes(
				"管理员账号："));
		adminLabel.setBounds(54, 204, 108, 50);
		add(adminLabel);
		add(getAdmin());
		JLabel adminPasswordLabel = new JLabel(LangResUtil.getInstance()
				.getRes("密码："));
		adminPasswordLabel.setBounds(430, 200, 108, 50);
		add(adminPasswordLabel);
		add(getAdminPassword());
		JLabel patchServerLabel = new JLabel(LangResUtil.getInstance()
				.getRes("用友补丁服务器配置"));
		patchServerLabel.setBounds(33, 357, 185, 15);
		add(patchServerLabel);
		add(getPatchIp());
		add(getPatchIpLabel());
	}

	private JTextField getPatchIp() {
		if (patchip == null) {
			patchip = new JTextField();
			patchip.setColumns(10);
			patchip.setBounds(167, 378, 327, 23);

		}
		return patchip;
	}

	private JButton getQueryButton() {
		if (this.queryBtn == null) {
			this.queryBtn = new JButton(LangResUtil.getInstance().getRes(
					"读取"));
			this.queryBtn.setBounds(380, 291, 71, 23);
			this.queryBtn.addActionListener(this);
		}
		return this.queryBtn;
	}

	/**
	 * Opens the panel alone in a fixed 900 by 600 frame, which is enough to show the rightmost
	 * fields ending near x 704.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		PatchConfig config = new PatchConfig();
		frame.getContentPane().add(config);
		// Closing disposes the frame without calling System.exit.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(new Dimension(900, 600));
		frame.setVisible(true);
		frame.setResizable(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(this.getQueryButton())) {
			try {
				String pk_project = SystemUUIDCache.getInstance()
						.getSystemUUIDStr();
				this.getProject().setText(pk_project);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else if ((e.getSource().equals(getCheckBox()))
				&& (!getCheckBox().isSelected())) {
			this.getSysIp().setText(null);
			this.getPort().setText(null);
			this.getAdmin().setText(null);
			this.getAdminPassword().setText(null);
		}
	}

	/**
	 * Sits to the left of the patch server field, on the row at y 378 to 401 that getPatchIp uses.
	 */
	private JLabel getPatchIpLabel() {
		if (patchIpLabel == null) {
			patchIpLabel = new JLabel("   地址：");
			patchIpLabel.setBounds(103, 382, 54, 15);
		}
		return patchIpLabel;
	}
}
