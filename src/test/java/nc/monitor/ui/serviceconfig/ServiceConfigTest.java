/*
 * Tests, through reflection on private Swing fields, that the mail and patch settings of the
 * config dialog survive a save and a reopen, that a refused save leaves the stored patch settings
 * alone, and that the mail test button reaches the configured SMTP port. Each test fills fields by
 * name with get, text and set, and then calls the dialog's own save method or button. It then
 * reads back either the written file or a freshly built dialog, which loads what was saved. The
 * tests share state through the config files they write.
 */
package nc.monitor.ui.serviceconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static nc.monitor.RunningServer.write;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import nc.monitor.licence.Encode;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.ui.Dialogs;

/** Saving and loading the mail and patch settings of the config dialog. */
public class ServiceConfigTest {

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass of the dialog is not found and NoSuchFieldException is thrown.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// Unchecked cast: a wrong target type only fails where the caller uses the value, as a
		// ClassCastException.
		return (T) f.get(o);
	}

	private static String text(Object o, String name) throws Exception {
		// Works for any field holding a JTextField or a subclass of it; any other type throws
		// ClassCastException here.
		return JTextField.class.cast(get(o, name)).getText();
	}

	private static void set(Object o, String name, String text) throws Exception {
		JTextField.class.cast(get(o, name)).setText(text);
	}

	@Test
	public void mailSettingsReopenAsSavedWithPasswordEncoded() throws Exception {
		// mkdirs leaves an existing conf folder alone and returns false, which is ignored.
		new File("conf").mkdirs();
		Mailconfig mail = new Mailconfig();
		set(mail, "jTextsSMTP", "127.0.0.1");
		set(mail, "jTextPop", "2525");
		set(mail, "jTextUser", "monitor");
		set(mail, "jPassword", "s3cret");
		// save writes the four fields to IConfigConst.MAILCONFIGFILE, which is read back below as
		// a Properties file.
		mail.save();

		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(IConfigConst.MAILCONFIGFILE)) {
			prop.load(in);
		}
		// The stored password must not be the plain text, yet Encode.decode must turn it back into
		// it.
		assertNotEquals("s3cret", prop.getProperty("password"));
		assertEquals("s3cret", new Encode().decode(prop.getProperty("password")));
		// A second dialog has no link to the first, so matching fields prove the values came from
		// the file, with the password decoded on load.
		Mailconfig again = new Mailconfig();
		for (String[] f : new String[][] { { "jTextsSMTP", "127.0.0.1" }, { "jTextPop", "2525" },
				{ "jTextUser", "monitor" }, { "jPassword", "s3cret" } })
			assertEquals(f[1], text(again, f[0]));
	}

	private static PatchConfig filledPatchConfig() throws Exception {
		new File("conf").mkdirs();
		PatchConfig p = new PatchConfig();
		set(p, "addressFiled", "127.0.0.1");
		set(p, "portField", "1521");
		set(p, "dbNameField", "ORCL");
		set(p, "userField", "nmc");
		set(p, "dbpassword", "pw");
		set(p, "patchip", "127.0.0.1:8080");
		return p;
	}

	@Test
	public void testMailGoesToTheSavedSmtpPort() throws Exception {
		// Port 0 with dynamicPort lets GreenMail pick a free port, which is read back below and
		// written into the config.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// The server accepts mail for to@localhost and the login monitor with password s3cret, the
		// same pair written to the config.
		smtp.setUser("to@localhost", "monitor", "s3cret");
		smtp.start();
		// Writes the config directly, with the password encoded as the dialog stores it, so the
		// new Mailconfig loads this server's SMTP port rather than any default.
		write(IConfigConst.MAILCONFIGFILE, "smtphost=127.0.0.1\npophost=pop.example\nusername=monitor\npassword="
				+ new Encode().encode("s3cret") + "\nsmtpport=" + smtp.getSmtp().getPort());
		Mailconfig mail = new Mailconfig();
		set(mail, "mailTx", "to@localhost");
		// getTestBtn is private, so it is called by reflection to get the button that runs the
		// mail test.
		Method btn = Mailconfig.class.getDeclaredMethod("getTestBtn");
		btn.setAccessible(true);
		Object[] msg = new Object[1];
		// After this call the test reads msg[0] as the message the click produced.
		Dialogs.answer(null, msg);
		((AbstractButton) btn.invoke(mail)).doClick();
		// The server is stopped before the check, so a failing assertion still frees the port.
		smtp.stop();
		// The whole message is the failure text, so a refusal shows its reason.
		assertTrue(msg[0].toString(), msg[0].toString().startsWith("测试成功"));
	}

	@Test
	public void patchSettingsReopenAsSavedAndARefusedSaveKeepsThem() throws Exception {
		File file = new File(IConfigConst.PATCHDATASOURCE);
		PatchConfig p = filledPatchConfig();
		p.saveToXml();
		// The password in the patch XML must equal Encode's form of pw, not the plain text.
		assertEquals(new Encode().encode("pw"), Xml2HashVO.convertToVO(file.getPath(), "patch")[0].getStringValue("password"));
		set(p, "addressFiled", " ");
		// A single space as the address counts as no address, so the next save is refused.
		Object[] msg = new Object[1];
		Dialogs.answer(null, msg);
		p.saveToXml();
		// msg[0] must hold the exact prompt shown for a missing database address.
		assertEquals("请输入数据库ip", msg[0]);
		// A new dialog loads from the file; finding the first save's values there proves the
		// refused save wrote nothing.
		PatchConfig again = new PatchConfig();
		assertEquals("127.0.0.1", text(again, "addressFiled"));
		assertEquals("ORCL", text(again, "dbNameField"));
		assertEquals("pw", text(again, "dbpassword"));
		assertEquals("127.0.0.1:8080", text(again, "patchip"));
	}

	@Test
	public void readFillsTheSameProjectIdAndUntickingClearsTheTestFields() throws Exception {
		PatchConfig p = filledPatchConfig();
		AbstractButton read = get(p, "queryBtn");
		// queryBtn fills project from the settings filled in above.
		read.doClick();
		String id = text(p, "project");
		assertFalse(id.isEmpty());
		set(p, "project", "");
		// Clearing the field and reading again must give the same id, so the read does not produce
		// a new one each time.
		read.doClick();
		assertEquals(id, text(p, "project"));

		AbstractButton test = get(p, "isCheckBox");
		// The box starts unticked, as the assertion after the second click requires; this first
		// click ticks it.
		test.doClick();
		for (String f : new String[] { "systemUrl", "port", "admin", "adminpassword" })
			set(p, f, "x");
		// Unticking must empty all four test fields that were set to x.
		test.doClick();
		assertFalse(test.isSelected());
		for (String f : new String[] { "systemUrl", "port", "admin", "adminpassword" })
			assertTrue(f, text(p, f).isEmpty());
	}
}
