/*
 * Builds SMTP sender settings from conf/mail.properties, rereading the file on each getMailInfo
 * call. Recipient, subject, content and attachments are left for the caller to set.
 */
package nc.monitor.service.message;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import nc.monitor.licence.Encode;
import nc.monitor.pub.IConfigConst;

/**
 * 按邮件配置（Mailconfig 保存的 conf/mail.properties）准备发送信息
 */
public class MailSender {

	private static MailSender instance = null;

	public static MailSender getInstance() {
		if (instance == null) {
			instance = new MailSender();
		}
		return instance;
	}

	public MailSenderInfo getMailInfo() {
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream(IConfigConst.MAILCONFIGFILE)) {
			prop.load(in);
		} catch (Exception e) {
			// A missing file is printed and the defaults follow: no host, port 25, no user and an
			// empty password.
			e.printStackTrace();
		}
		String user = prop.getProperty("username");
		MailSenderInfo info = new MailSenderInfo();
		info.setMailServerHost(prop.getProperty("smtphost"));
		info.setMailServerPort(prop.getProperty("smtpport", "25"));
		info.setValidate(true);
		info.setUserName(user);
		info.setPassword(new Encode().decode(prop.getProperty("password")));
		// The user name serves as the sender address only when it contains @; otherwise a fixed
		// fallback address is used.
		info.setFromAddress(user != null && user.indexOf("@") > -1 ? user : "monitor@sender.example");
		return info;
	}
}
