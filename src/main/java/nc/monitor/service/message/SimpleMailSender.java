/*
 * Sends one plain-text SMTP mail, with optional file attachments, from a MailSenderInfo. A new
 * session is made per call, and any failure becomes a RemoteException.
 */
package nc.monitor.service.message;

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

/**
 * 以SMTP发送文本邮件，可带附件
 */
public class SimpleMailSender {

	public void sendTextMail(final MailSenderInfo info) throws RemoteException {
		// validate alone is not enough: a blank user name turns authentication off, and then no
		// Authenticator is given.
		boolean auth = info.isValidate() && !Toolkit.isEmpty(info.getUserName());
		Authenticator authenticator = !auth ? null : new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				// Credentials are read from info when the session asks for them, not when the
				// authenticator is made.
				return new PasswordAuthentication(info.getUserName(), info.getPassword());
			}
		};
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", info.getMailServerHost());
			props.put("mail.smtp.port", info.getMailServerPort());
			props.put("mail.smtp.auth", String.valueOf(auth));
			MimeMessage msg = new MimeMessage(Session.getInstance(props, authenticator));
			msg.setFrom(new InternetAddress(info.getFromAddress()));
			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(info.getToAddress()));
			msg.setSubject(info.getSubject(), "UTF-8");
			msg.setSentDate(new Date());
			// The text part comes first, then each attachment in array order.
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(info.getContent(), "UTF-8");
			multipart.addBodyPart(text);
			if (info.getAttachFileNames() != null) {
				for (String file : info.getAttachFileNames()) {
					MimeBodyPart part = new MimeBodyPart();
					part.attachFile(file);
					multipart.addBodyPart(part);
				}
			}
			msg.setContent(multipart);
			Transport.send(msg);
		} catch (Exception e) {
			// The localized prefix plus the cause's message form the text, and initCause keeps the
			// original exception for its stack trace.
			RemoteException re = new RemoteException(LangResUtil.getInstance().getRes("发送邮件失败：") + e.getMessage());
			re.initCause(e);
			throw re;
		}
	}
}
