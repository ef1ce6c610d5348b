/*
 * Integration tests that drive the AwrCentral singleton against the two data sources written into
 * conf/datasource.xml, with a GreenMail SMTP server on a free port catching report mails. setUp
 * clears earlier output, writes the data source, AWR and mail settings, and checks that
 * getServerResouce lists ORCL first. The tests share the singleton's snapshots and report log, so
 * each one works from ids and counts it reads first rather than from fixed totals.
 */
package nc.awr.service;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import nc.monitor.Exception.RemoteException;
import nc.monitor.licence.Encode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.message.MailSender;
import nc.monitor.service.message.MailSenderInfo;
import nc.monitor.service.message.SimpleMailSender;
import nc.newpatchmanager.service.FileVO;

/** AwrCentral's jobs on data source ORCL (and nc, of database NCDB) of the Oracle stand-in, set up as conf/datasource.xml names them. */
public class AwrCentralTest {

	private static GreenMail mail;
	private static AwrCentral awr = AwrCentral.getInstance();

	@BeforeClass
	public static void setUp() throws Exception {
		// Directories from earlier runs are removed so snapshot and log counts start empty.
		delete(new File("oracle-standin"));
		delete(new File("logs/awr"));
		// Port 0 with dynamicPort lets GreenMail pick a free port, which is read back for the mail
		// settings below.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.setUser("awr", "awr", "secret");
		mail.start();
		Toolkit.writeFile("conf/datasource.xml", ("<datasources><datasource datasourcename=\"ORCL\" dbtype=\"ORACLE\" "
				+ "driverClassName=\"oracle.jdbc.OracleDriver\" url=\"jdbc:oracle:thin:@127.0.0.1:1521:ORCL\" "
				+ "username=\"nmc\" password=\"nmc\"/><datasource datasourcename=\"nc\" dbtype=\"ORACLE\" "
				+ "driverClassName=\"oracle.jdbc.OracleDriver\" url=\"jdbc:oracle:thin:@127.0.0.1:1521:NCDB\" "
				+ "username=\"nmc\" password=\"nmc\"/></datasources>").getBytes());
		// Scheduling starts off and the log limit AWRCOUNT is 100.
		Toolkit.writeFile("conf/awr.properties", "AWR_CONFIG_ENABLE=false\nAWRCOUNT=100\n".getBytes());
		Toolkit.writeFile("conf/mail.properties", ("smtphost=127.0.0.1\nsmtpport=" + mail.getSmtp().getPort()
				+ "\nusername=awr\npassword=" + new Encode().encode("secret") + "\n").getBytes());
		ServiceDesc desc = new ServiceDesc();
		desc.setServiceName("awr");
		assertEquals("ORCL", awr.getServerResouce(desc)[0].getDisplayName());
	}

	@AfterClass
	public static void tearDown() {
		mail.stop();
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory; listFiles gives null for a plain file or a missing path, which ends the
	 * recursion.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** two new snapshots; returns their ids, the newest first */
	private int[] twoSnapshots() throws Exception {
		assertTrue(awr.genarateSnapshot("ORCL"));
		assertTrue(awr.genarateSnapshot("ORCL"));
		// Entries 0 and 1 are the two just taken, because the list is newest first.
		HashVO[] snaps = awr.querySnapshotBydatasource("ORCL", "orcl");
		return new int[] { Integer.parseInt(snaps[0].getStringValue("snap_id")),
				Integer.parseInt(snaps[1].getStringValue("snap_id")) };
	}

	private static List<String> names(HashVO[] log) {
		List<String> names = new ArrayList<String>();
		for (HashVO vo : log)
			names.add(vo.getStringValue("filename"));
		return names;
	}

	@Test
	public void snapshotsAreListedNewestFirst() throws Exception {
		// The query may give null before any snapshot exists, which counts as zero.
		int before = awr.querySnapshotBydatasource("ORCL", "ORCL") == null ? 0
				: awr.querySnapshotBydatasource("ORCL", "ORCL").length;
		int[] ids = twoSnapshots();
		HashVO[] snaps = awr.querySnapshotBydatasource("ORCL", "ORCL");
		assertEquals(before + 2, snaps.length);
		assertEquals(ids[1] + 1, ids[0]);
		// a snapshot begins where the one before it ended
		assertEquals(snaps[1].getStringValue("end_interval_time"), snaps[0].getStringValue("begin_interval_time"));
		assertEquals(19, snaps[0].getStringValue("end_interval_time").length());
	}

	@Test
	public void generateWritesReportThatIsLoggedAndDownloadable() throws Exception {
		int[] ids = twoSnapshots();
		HashVO[] log = awr.generateAwr(ids[1], ids[0], "ORCL", "ORCL", "手工生成");
		HashVO last = log[log.length - 1];
		// The name is data source, today as yyyyMMdd, begin id and end id: ids 7 and 8 give
		// ORCL-<today>-7-8.html.
		String name = "ORCL-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-" + ids[1] + "-" + ids[0] + ".html";
		assertEquals(name, last.getStringValue("filename"));
		assertEquals("手工生成", last.getStringValue("remark"));
		assertNotNull(last.getStringValue("end_interval_time"));
		String html = new String(Files.readAllBytes(new File("logs/awr/ORCL/" + name).toPath()));
		assertTrue(html, html.startsWith("<html>") && html.contains("<td>" + ids[0] + "</td>"));
		assertEquals(names(log), names(awr.queryAwrLog("ORCL")));

		FileVO file = awr.downLoadAwr("ORCL", name);
		assertEquals(html, new String(file.getContent()));
		// Names that lead out of the report directory, through either the file name or the data
		// source, give null instead of a file.
		assertNull(awr.downLoadAwr("ORCL", "../../../conf/datasource.xml"));
		assertNull(awr.downLoadAwr("..", "conf/datasource.xml"));
	}

	/** one snapshot only, so that the scheduled run makes no report of nc */
	@Test
	public void snapshotsByDaysOfDataSourceNamedOtherwiseThanItsDatabase() throws Exception {
		assertTrue(awr.genarateSnapshot("nc"));
		// Exactly one is expected, so no other test may take a snapshot of nc.
		assertEquals(1, awr.querySnapShotByDays(1, "nc").length);
	}

	/** before any setting is saved the log keeps 100 reports; a full log drops its oldest and stays oldest first */
	@Test
	public void fullLogStaysOldestFirst() throws Exception {
		// Four snapshots in time order a[1], a[0], b[1], b[0], so reports can span one pair or
		// both.
		int[] a = twoSnapshots(), b = twoSnapshots();
		File conf = new File("conf/awr.properties");
		byte[] saved = Files.readAllBytes(conf.toPath());
		try {
			// With the settings file gone, generateAwr uses its default limit.
			conf.delete();
			awr.generateAwr(a[1], a[0], "ORCL", "ORCL", "手工生成");
			awr.generateAwr(a[1], b[0], "ORCL", "ORCL", "手工生成");
			// Puts at least a second between the ts of the first two reports and the later ones.
			Thread.sleep(1000);
			// The limit becomes the log size plus one: with 9 entries AWRCOUNT is 10, so the next
			// report fills the log and the one after finds it full.
			Toolkit.writeFile(conf.getPath(), ("AWRCOUNT=" + (awr.queryAwrLog("ORCL").length + 1)).getBytes());
			awr.generateAwr(b[1], b[0], "ORCL", "ORCL", "手工生成");
			HashVO[] log = awr.generateAwr(a[0], b[0], "ORCL", "ORCL", "手工生成");
			for (int i = 1; i < log.length; i++)
				assertTrue(log[i - 1].getStringValue("ts").compareTo(log[i].getStringValue("ts")) <= 0);
		} finally {
			// Restores the bytes read earlier, whatever the checks did.
			Files.write(conf.toPath(), saved);
		}
	}

	@Test
	public void deleteRemovesOldestReportFromLogAndDisk() throws Exception {
		int[] ids = twoSnapshots();
		awr.generateAwr(ids[1], ids[0], "ORCL", "ORCL", "手工生成");
		List<String> before = names(awr.queryAwrLog("ORCL"));
		awr.deleteAwrByts("ORCL");
		// Only the first, oldest entry is gone and the rest keep their order.
		assertEquals(before.subList(1, before.size()), names(awr.queryAwrLog("ORCL")));
		assertFalse(new File("logs/awr/ORCL/" + before.get(0)).exists());
	}

	@Test
	public void scheduledRunWritesAndMailsTodaysReports() throws Exception {
		// If less than ten seconds of the minute remain, wait for the next minute: at 52 s it
		// sleeps 8 s, so now, the time formatted from it and both scheduled runs share one HH:mm.
		if (System.currentTimeMillis() % 60000 > 50000) // stay inside one minute
			Thread.sleep(60000 - System.currentTimeMillis() % 60000);
		twoSnapshots();
		Date now = new Date();
		HashVO config = new HashVO();
		config.setAttributeValue("AWR_CONFIG_ENABLE", "true");
		// Two minutes ahead, so the first scheduled run below finds nothing due.
		config.setAttributeValue("AWR_CONFIG_EXCUTE_TIME", new SimpleDateFormat("HH:mm").format(new Date(now.getTime() + 120000)));
		config.setAttributeValue("AWR_GENERATE_STARTTIME1", new SimpleDateFormat("HH").format(now));
		config.setAttributeValue("AWR_GENERATE_ENDTIME1", new SimpleDateFormat("HH").format(now));
		// Two receivers separated by ';', expected below as one mail each.
		config.setAttributeValue("AWR_EMAIL_RECEVIER", "dba@localhost;ops@localhost");
		awr.saveAwrConfig(config);
		Properties saved = awr.getProp();
		assertEquals("dba@localhost;ops@localhost", saved.getProperty("AWR_EMAIL_RECEVIER"));
		// AWRCOUNT is not in config yet keeps its value from setUp, so saving merges into the
		// existing settings.
		assertEquals("100", saved.getProperty("AWRCOUNT"));

		int logged = awr.queryAwrLog("ORCL").length;
		awr.generateAwrByTimes(); // not due yet
		assertEquals(logged, awr.queryAwrLog("ORCL").length);
		assertEquals(0, mail.getReceivedMessages().length);

		config.setAttributeValue("AWR_CONFIG_EXCUTE_TIME", new SimpleDateFormat("HH:mm").format(now));
		awr.saveAwrConfig(config);
		awr.getServerResouce(new ServiceDesc()); // a later call adds no data source to the schedule
		awr.generateAwrByTimes();
		HashVO[] log = awr.queryAwrLog("ORCL");
		// Exactly one new entry, which carries the scheduled run's remark rather than the manual
		// one.
		assertEquals(logged + 1, log.length);
		assertEquals("自动生成", log[log.length - 1].getStringValue("remark"));

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(2, received.length);
		// One mail per receiver; the second goes to the second address.
		assertEquals("ops@localhost", received[1].getAllRecipients()[0].toString());
		Multipart parts = (Multipart) received[0].getContent();
		List<String> attached = new ArrayList<String>();
		// Part 0 is the mail text; each later part is an attachment, and their names must match
		// every ORCL log entry in log order.
		for (int i = 1; i < parts.getCount(); i++)
			attached.add(parts.getBodyPart(i).getFileName());
		assertEquals(names(log), attached);
	}

	/** the mail settings' user signs in; a refused mail reaches the caller as an exception */
	@Test(expected = RemoteException.class)
	public void refusedMailThrows() throws Exception {
		MailSenderInfo info = MailSender.getInstance().getMailInfo();
		// Only the password differs from the settings written in setUp, so the refusal comes from
		// the sign-in.
		info.setPassword("wrong");
		info.setToAddress("dba@localhost");
		info.setSubject("test");
		info.setContent("test");
		new SimpleMailSender().sendTextMail(info);
	}
}
