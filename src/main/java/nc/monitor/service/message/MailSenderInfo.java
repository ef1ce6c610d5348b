package nc.monitor.service.message;

import java.io.Serializable;

/**
 * 一封邮件的发送信息：服务器、帐号、收发件人、内容及附件（文件路径）
 */
public class MailSenderInfo implements Serializable {

	/**
	 * Mutable, serializable carrier of everything SimpleMailSender.sendTextMail needs: server,
	 * account, sender, single recipient, subject, text and attachment paths.
	 */
	private static final long serialVersionUID = 1L;

	private String mailServerHost;
	/**
	 * Kept as text because it goes straight into the mail.smtp.port property.
	 */
	private String mailServerPort = "25";
	/**
	 * Authentication happens only when this is true and userName is not blank.
	 */
	private boolean validate = false;
	private String userName;
	/**
	 * Holds the plain password; MailSender stores the Base64-decoded value here.
	 */
	private String password;
	private String fromAddress;
	/**
	 * SimpleMailSender parses it as a single address.
	 */
	private String toAddress;
	private String subject;
	private String content;
	/**
	 * Paths of files attached in order after the text. Null means none, and a missing file makes
	 * sending fail.
	 */
	private String[] attachFileNames;

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getAttachFileNames() {
		return attachFileNames;
	}

	public void setAttachFileNames(String[] attachFileNames) {
		this.attachFileNames = attachFileNames;
	}
}
