/*
 * Swing panel for editing mail server settings and, optionally, sending a test message with them.
 * The constructor builds the layout first, then loads the properties file named by
 * IConfigConst.MAILCONFIGFILE into the shared prop object and copies its values into the lazily
 * created fields. save() writes the field values back into that same prop object and stores it to
 * the same file, so keys read from the file that this panel does not edit are written back
 * unchanged. The test panel builds a MailSenderInfo from the live field contents, not from the
 * saved file.
 */
package nc.monitor.ui.serviceconfig;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.message.MailSenderInfo;
import nc.monitor.service.message.SimpleMailSender;
import nc.monitor.ui.pub.ExceptionHandler;
import nc.ui.pub.lang.LangResUtil;
import nc.monitor.licence.Encode;

/**
 * 邮件服务器配置
 * 
 * @ClassName: Mailconfig
 */
public class Mailconfig extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JTextField jTextsSMTP = null;
	private JTextField jTextPop = null;
	private JTextField jTextUser = null;
	private JPasswordField jPassword = null;
	
	/**
	 * Stays null while initialize() runs and is assigned just after; the test button's listener
	 * reads it only when clicked, by which time it is set.
	 */
	Properties prop = null;

	public Mailconfig(){
		super();
		initialize();
		
		prop = new Properties();
		// If the file is missing or unreadable, prop stays empty, every getProperty below returns
		// null, and setText(null) leaves the field empty.
		try (FileInputStream in = new FileInputStream(IConfigConst.MAILCONFIGFILE)) {
		    prop.load(in);
		}
		catch(Exception e){
			// 配置文件不存在或无法读取时使用空配置
		}
		
		getJTextsSMTP().setText(prop.getProperty("smtphost"));
		// This replaces the "25" that getJTextPop() puts in the field on creation, so that default
		// shows only until this line runs.
		getJTextPop().setText(prop.getProperty("pophost"));
		getJTextUser().setText(prop.getProperty("username"));
		
		// The stored password is passed through Encode.decode before display; save() applies
		// Encode.encode, so the two calls must stay paired.
		String password = prop.getProperty("password");
		if(!Toolkit.isEmpty(password)){
			getJPassword().setText(new Encode().decode(password));
		}
		
	}
	
	/**
	 * Overwrites only the five keys below; the port is always written as "25" whatever was loaded,
	 * and a write failure goes to ExceptionHandler rather than to the caller.
	 */
	public void save(){
		
	    prop.setProperty("smtphost", getJTextsSMTP().getText());
	    prop.setProperty("pophost", getJTextPop().getText());
	    prop.setProperty("username", getJTextUser().getText());
	    prop.setProperty("password", new Encode().encode(new String(getJPassword().getPassword())));
	    prop.setProperty("smtpport", "25");
	    
	    try (FileOutputStream out = new FileOutputStream(IConfigConst.MAILCONFIGFILE)) {
	    	prop.store(out, LangResUtil.getInstance().getRes("邮件配置"));
	    } catch (Exception e) {
	    	ExceptionHandler.handleException(e);
	    }
	}
	/**
	 * 初始化
	 * @return void
	 */
	private void initialize(){
		
		// One column with any number of rows, so the config panel and, when shown, the test panel
		// get equal-height cells.
		this.setLayout(new GridLayout(0,1));
		this.add(getConfigBox());
		// 仅在系统属性 mailtest=on 时显示测试面板
		if("on".equals(System.getProperty("mailtest"))){
		    this.add(getTestMailBox());
		}
	}
	
	/**
	 * 邮件配置
	 * @return JPanel
	 */
	private JPanel getConfigBox(){
        // Labels go in the left column and their fields in the right column. The label gaps (15)
        // and field gaps (10) differ because the two columns hold components of different heights.
        Box lbox = Box.createVerticalBox();
        Box rbox = Box.createVerticalBox();
        int ls = 15;
        int rs = 10;
		
        JLabel jLabelPwd = new JLabel(LangResUtil.getInstance().getRes("密码：")); // 密码：
        jLabelPwd.setAlignmentX(Component.RIGHT_ALIGNMENT);
		JLabel jLabelAcc = new JLabel(LangResUtil.getInstance().getRes("帐号：")); // 帐号：
		jLabelAcc.setAlignmentX(Component.RIGHT_ALIGNMENT);
		JLabel jLabelPop = new JLabel(LangResUtil.getInstance().getRes("接收邮件服务器(POP)：")); // 接收邮件服务器(POP)：
		jLabelPop.setAlignmentX(Component.RIGHT_ALIGNMENT);
		JLabel jlabelSmtp = new JLabel(LangResUtil.getInstance().getRes("发送邮件服务器(SMTP)：")); // 发送邮件服务器(SMTP)：
		jlabelSmtp.setAlignmentX(Component.RIGHT_ALIGNMENT);

        lbox.add(jlabelSmtp);
        lbox.add(Box.createVerticalStrut(ls));
        lbox.add(jLabelPop);
        lbox.add(Box.createVerticalStrut(ls));
        lbox.add(jLabelAcc);
        lbox.add(Box.createVerticalStrut(ls));
        lbox.add(jLabelPwd);
        
    	rbox.add(getJTextsSMTP());
    	rbox.add(Box.createVerticalStrut(rs));
    	rbox.add(getJTextPop());
    	rbox.add(Box.createVerticalStrut(rs));
    	rbox.add(getJTextUser());
    	rbox.add(Box.createVerticalStrut(rs));
    	rbox.add(getJPassword());
		
		
		// The 40-pixel left inset indents the labels; the right box has only the shared 20-pixel
		// top inset.
		lbox.setBorder(BorderFactory.createEmptyBorder(20, 40,0,0));
		rbox.setBorder(BorderFactory.createEmptyBorder(20,0,0,0));
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnl.setBorder(BorderFactory.createTitledBorder(LangResUtil.getInstance().getRes("邮件配置"))); // 邮件配置
		pnl.add(lbox);
		pnl.add(rbox);
		return pnl;
	}
	
	/**
	 * 邮件服务器（SMTP）
	 * @return JTextField
	 */
	private JTextField getJTextsSMTP(){
		// Created once; the constructor's later getJTextsSMTP() call returns the same instance
		// already placed by getConfigBox().
		if(jTextsSMTP == null){
			jTextsSMTP = new JTextField();
			jTextsSMTP.setMaximumSize(new Dimension(200, 20));
			jTextsSMTP.setPreferredSize(jTextsSMTP.getMaximumSize());
			jTextsSMTP.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return jTextsSMTP;
	}
	

	
	/**
	 * 发送测试邮件按钮
	 * @return JButton
	 */
	private JButton getTestBtn(){
		JButton btn = new JButton(LangResUtil.getInstance().getRes("发送测试")); // 发送测试
		btn.setMaximumSize(new Dimension(100,20));
		btn.setPreferredSize(btn.getMaximumSize());
		btn.setAlignmentX(Component.RIGHT_ALIGNMENT);
		btn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				// Timing starts before the message is built, so costtime covers setup and sending.
				// For example, begin=1000 and end=1350 shows costtime=350 ms.
				long begin = System.currentTimeMillis();
				try{
					MailSenderInfo mailInfo = new MailSenderInfo();
					mailInfo.setValidate(true);
					mailInfo.setMailServerHost(getJTextsSMTP().getText()); // 发送邮件服务器
					// The port is read from prop, falling back to "25" when the loaded file has no
					// smtpport key. The host, user and password are read from the unsaved fields.
					mailInfo.setMailServerPort(prop.getProperty("smtpport", "25")); // 发送邮件服务器端口
					mailInfo.setUserName(getJTextUser().getText()); // 服务器需要验证的用户名
					mailInfo.setPassword(new String(getJPassword().getPassword())); // 服务器需要验证的密码
					mailInfo.setFromAddress("monitor@sender.example"); // 发件人的邮箱地址
					mailInfo.setToAddress(mailTx.getText()); // 收件人的邮箱地址
					mailInfo.setSubject(subTx.getText()); // 邮件标题
					mailInfo.setContent(txtTx.getText()); // 邮件的内容
					
					new SimpleMailSender().sendTextMail(mailInfo); // 发送邮件
					
				} catch (Throwable ex) {
					JOptionPane.showMessageDialog(null,LangResUtil.getInstance().getRes("测试失败！ ") + ex.getMessage()); // 测试失败！
					return;
				}
				long end = System.currentTimeMillis();
				JOptionPane.showMessageDialog(null, LangResUtil.getInstance().getRes("测试成功！")+"\ncosttime=" + (end-begin)); // 测试成功！
			}
		});
		return btn;
	}
	
	/**
	 * Created eagerly by their initializers and reached directly, unlike the lazily built config
	 * fields, and read only when the test button is clicked.
	 */
	private JTextField mailTx   = new JTextField();
	private JTextField subTx    = new JTextField();
	private JTextPane  txtTx    = new JTextPane();
	
	/**
	 * 测试邮件
	 * @return JPanel
	 */
	private JPanel getTestMailBox(){
		JLabel mailLb = new JLabel(LangResUtil.getInstance().getRes("邮箱") + ":"); // 邮箱
		mailLb.setAlignmentX(Component.RIGHT_ALIGNMENT);
		JLabel subLb  = new JLabel(LangResUtil.getInstance().getRes("主题") + ":"); // 主题
		subLb.setAlignmentX(Component.RIGHT_ALIGNMENT);
		JLabel txtLb  = new JLabel(LangResUtil.getInstance().getRes("内容") + ":"); // 内容
		txtLb.setAlignmentX(Component.RIGHT_ALIGNMENT);

		// The left gaps (10) are larger than the right ones (7) because each side stacks
		// components of different heights.
		int ls = 10;
		Box lbox = Box.createVerticalBox();
		lbox.add(mailLb);
		lbox.add(Box.createVerticalStrut(ls));
		lbox.add(subLb);
		lbox.add(Box.createVerticalStrut(ls));
		lbox.add(txtLb);
		lbox.add(Box.createVerticalStrut(ls));
		// Extra 50-pixel space under the content label, matching part of the 70-pixel-high content
		// pane on the right.
		lbox.add(Box.createVerticalStrut(50));

		mailTx.setAlignmentX(Component.LEFT_ALIGNMENT);
		mailTx.setMaximumSize(new Dimension(200, 20));
		subTx.setAlignmentX(Component.LEFT_ALIGNMENT);
		subTx.setMaximumSize(new Dimension(200, 20));
		txtTx.setAlignmentX(Component.LEFT_ALIGNMENT);
		txtTx.setMaximumSize(new Dimension(450,70));
		txtTx.setPreferredSize(txtTx.getMaximumSize());
		txtTx.setBorder(BorderFactory.createEtchedBorder());

		int rs = 7;
		Box rbox = Box.createVerticalBox();
		// Puts the recipient field and the send button on one row, with a 10-pixel gap between
		// them.
		Box mailBox = Box.createHorizontalBox();
		mailBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		mailBox.add(mailTx);
		mailBox.add(Box.createHorizontalStrut(10));
		mailBox.add(getTestBtn());
		rbox.add(mailBox);
		rbox.add(Box.createVerticalStrut(rs));
		rbox.add(subTx);
		rbox.add(Box.createVerticalStrut(rs));
		rbox.add(txtTx);
		rbox.add(Box.createVerticalStrut(rs));

		// The 145-pixel left inset places this panel's labels further right than the config
		// labels, which use 40.
		lbox.setBorder(BorderFactory.createEmptyBorder(20,145,0,0));
		rbox.setBorder(BorderFactory.createEmptyBorder(20,0,0,0));
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnl.setBorder(BorderFactory.createTitledBorder(LangResUtil.getInstance().getRes("邮件配置测试"))); // 邮件配置测试
		pnl.add(lbox);
		pnl.add(rbox);
		return pnl;
	}
	
	/**
	 * 接收邮件服务器（POP）
	 * @return JTextField
	 */
	private JTextField getJTextPop(){
		if(jTextPop == null){
			jTextPop = new JTextField();
			jTextPop.setMaximumSize(new Dimension(200, 20));
			jTextPop.setPreferredSize(jTextPop.getMaximumSize());
			jTextPop.setAlignmentX(Component.LEFT_ALIGNMENT);
			// Starts with "25", but the constructor always calls setText with the loaded pophost
			// afterwards, so this text is replaced, by an empty string when the key is absent.
			jTextPop.setText("25");
		}
		return jTextPop;
	}
	
	/**
	 * 邮件帐号
	 * @return JTextField
	 */
	private JTextField getJTextUser(){
		if(jTextUser == null){
			jTextUser = new JTextField();
			jTextUser.setMaximumSize(new Dimension(200, 20));
			jTextUser.setPreferredSize(jTextUser.getMaximumSize());
			jTextUser.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return jTextUser;
	}
	
	/**
	 * 密码
	 * @return JPasswordField
	 */
	private JPasswordField getJPassword(){
		// Lazy like the other getters. getPassword() returns a char array, which the callers turn
		// into a String before encoding or sending it.
		if(jPassword == null){
			jPassword = new JPasswordField();
			jPassword.setMaximumSize(new Dimension(200, 20));
			jPassword.setPreferredSize(jPassword.getMaximumSize());
			jPassword.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return jPassword;
	}
}
