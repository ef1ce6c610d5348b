/*
 * Runs the patch manager across two nodes: this JVM is the main node with NC_HOME set to home1,
 * and a second MonitorServer process, started in its own folder with home2, is listed in
 * REMOTE_HOSTS. start builds both homes with the same old files, launches and waits for the second
 * node, registers the local services and writes the patch database settings; stop ends the
 * process. The tests apply and roll back a zipped patch on both homes, check that a rollback is
 * refused while a later applied patch changed the same class, and check the code version
 * comparison, including when a node does not answer. State is shared through the static homes, the
 * ServerEnv properties, the service registry and the patch table, so ids and projects carry RUN to
 * stay apart.
 */
package nc.newpatchmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nc.monitor.licence.Encode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.service.center.MonitorServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.message.MessageProcessor;

/** 本JVM为主节点，第二节点为单独进程的服务器（各自的工作目录与 NC_HOME） */
public class PatchManagerTest {

	/**
	 * ClassRule makes one temporary folder for the whole class; JUnit deletes it only after stop
	 * has run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Path relative to an NC_HOME; both homes start with this file, and the patch replaces it.
	 */
	private static final String CLASS_A = "modules/m1/classes/A.class";
	/**
	 * Suffix for patch ids and project keys, so the rows of this run stay apart from any rows
	 * already in the patch table.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis());
	private static File home1, home2;
	private static Process node2;

	/**
	 * Parent folders are created first; a time above 0 sets the modification time, while 0 keeps
	 * the time of the write.
	 */
	private static void write(File file, String text, long time) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		if (time > 0)
			file.setLastModified(time);
	}

	private static String read(File home, String name) throws Exception {
		return new String(Files.readAllBytes(new File(home, name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * One batch holding one row; patchname is id plus .zip, the name the test gives the patch zip
	 * in the repository.
	 */
	private static void insert(String id, String ts, String classes, String apply, String project) throws Exception {
		DBUtil.getInstance().execUpdate("insert into nmc_patch(id,patchname,ts,pk_project,modifiedJavaClasses,apply)"
				+ " values(?,?,?,?,?,?)", Arrays.asList(Arrays.asList(id, id + ".zip", ts, project, classes, apply)));
	}

	private static String applied(String id, String project) throws Exception {
		return RespositoryManager.getInstance().queryPatchByid(id, project).getStringValue("apply");
	}

	@BeforeClass
	public static void start() throws Exception {
		home1 = tmp.newFolder("nchome1");
		File dir2 = tmp.newFolder("node2");
		// The second node's home sits inside its working folder, beside the conf folder it reads.
		home2 = new File(dir2, "nchome");
		for (File home : new File[] { home1, home2 }) {
			// Both homes get the same folders and the same two files with the same old time, so
			// their digests start equal.
			for (String dir : new String[] { "external", "lib" })
				new File(home, dir).mkdirs();
			write(new File(home, CLASS_A), "old A", 1600000000000L);
			write(new File(home, "resources/r.properties"), "r=1", 1600000000000L);
		}
		int port;
		// Binding port 0 on loopback picks a free port; the socket is closed at once so the second
		// node can bind it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// Backslashes become slashes because a properties file reads a backslash as an escape,
		// which would drop the separators of a Windows path.
		write(new File(dir2, "conf/server.properties"), "HOST=127.0.0.1\nPORT=" + port + "\nNC_HOME="
				+ home2.getAbsolutePath().replace('\\', '/') + "\n", 0);
		// The second node runs only the patch manager service.
		write(new File(dir2, "conf/services.xml"), "<services><service name=\"patchmanager\" "
				+ "class=\"nc.newpatchmanager.service.PatchManager\"/></services>", 0);
		// Uses the same java and classpath as this JVM, with working directory dir2 so the process
		// reads dir2/conf; its output goes to node2.log.
		node2 = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), MonitorServer.class.getName()).directory(dir2)
				.redirectErrorStream(true).redirectOutput(new File(dir2, "node2.log")).start();

		// The local node uses home1 and reaches the second node through REMOTE_HOSTS.
		ServerEnv.getInstance().getProp().setProperty("NC_HOME", home1.getAbsolutePath());
		ServerEnv.getInstance().getProp().setProperty("REMOTE_HOSTS", "127.0.0.1:" + port);
		// Registered under these names; the compare test later fetches messageprocessor by name.
		ServiceHolder.getInstance().register("serviceregister", new ServiceRegister());
		ServiceHolder.getInstance().register("messageprocessor", new MessageProcessor());
		ServiceDesc desc = new ServiceDesc();
		desc.setServiceName("patchmanager");
		PatchManager.getInstance().getServerResouce(desc);

		// Set before the patch database is first opened, so the oracle.jdbc driver keeps its
		// database files in the temporary folder.
		System.setProperty("oracle.standin.dir", tmp.newFolder("oracle").getPath());
		HashVO db = new HashVO();
		// Name and value pairs, written below as one patch record; the password is stored in
		// Encode's form, as the config dialog saves it.
		String[] values = { "dbtype", "Oracle", "driverclassname", "oracle.jdbc.OracleDriver", "ip", "127.0.0.1",
				"dbport", "1521", "dbname", "PATCHDB", "username", "sa", "password", new Encode().encode(""),
				"istest", "false", "patchip", "127.0.0.1" };
		// i steps by two: values[i] is a name and values[i + 1] its value.
		for (int i = 0; i < values.length; i += 2)
			db.setAttributeValue(values[i], values[i + 1]);
		HashVO2XML.writeToXmlFile(Env.PATCH_CONFIG_FILE, new HashVO[] { db }, "patch");

		// Up to 100 tries 200 ms apart, about 20 seconds, for the second node to accept a
		// connection; if it never does, start returns anyway and the tests fail later.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// waitFor makes sure the process has ended before the class rule deletes its folder.
		node2.destroy();
		node2.waitFor();
	}

	@Test
	public void applyAndRollbackOnBothNodes() throws Exception {
		// The project key holds a single quote, so SQL that inserted it by plain concatenation
		// would fail.
		String id = "p" + RUN, project = "proj'" + RUN;
		File src = tmp.newFolder("patchsrc");
		// Patch copies get a later modification time than the installed files.
		write(new File(src, "replacement/" + CLASS_A), "new A", 1700000000000L);
		write(new File(src, "replacement/lib/added.jar"), "added", 1700000000000L);
		// The install script copies everything under replacement/ onto the home root, so
		// replacement/ plus CLASS_A lands on CLASS_A.
		write(new File(src, "installpatch.xml"), "<installpatch><copy from=\"replacement/\" to=\"\"/></installpatch>", 0);
		new File(Env.PATCH_REPOSITORY_DIR).mkdirs();
		// The zip is named id.zip, matching patchname in the row inserted next.
		ZipUtil.jar(src, new File(Env.PATCH_REPOSITORY_DIR + id + ".zip"), false);
		// The row lists nc.m1.A as the class it changes and starts unapplied.
		insert(id, "2020-01-01 00:00:00", "nc.m1.A", "false", project);

		PatchManager manager = PatchManager.getInstance();
		// applyPatch must change both homes, the second one through the remote node.
		assertTrue(manager.applyPatch(id, project));
		for (File home : new File[] { home1, home2 }) {
			assertEquals("new A", read(home, CLASS_A));
			assertEquals("added", read(home, "lib/added.jar"));
		}
		// The replaced old A is kept under the backup folder named by the patch id.
		assertEquals("old A", read(new File(Env.PATCH_BACKUP_DIR + id), CLASS_A));
		assertEquals("true", applied(id, project));
		// An empty report means the nodes' code digests match after the apply.
		assertEquals("", manager.compareVersion());

		// rollback returns null on success and a message when it refuses.
		assertNull(manager.rollback(id, project));
		for (File home : new File[] { home1, home2 }) {
			assertEquals("old A", read(home, CLASS_A));
			// added.jar did not exist before the patch, so rollback removes it rather than
			// restoring it.
			assertFalse(new File(home, "lib/added.jar").exists());
		}
		assertEquals("false", applied(id, project));
		assertEquals("", manager.compareVersion());
	}

	@Test
	public void rollbackRefusedWhileLaterPatchChangedSameClass() throws Exception {
		String project = "conflict" + RUN;
		// Classes are separated by semicolons; newer has a later ts and also changed nc.b.B, and
		// both rows are already applied.
		insert("older", "2020-01-01 00:00:00", "nc.a.A;nc.b.B", "true", project);
		insert("newer", "2020-01-02 00:00:00", "nc.b.B", "true", project);
		// No patch files exist for these ids; the refusal comes from the rows alone.
		String msg = PatchManager.getInstance().rollback("older", project);
		assertTrue(msg, msg.contains("[nc.b.B]") && msg.contains("请先回滚补丁[newer]"));
		// The refused rollback leaves older applied.
		assertEquals("true", applied("older", project));
	}

	@Test
	public void sqlTextTableCreatedWhenOnlyItIsMissing() throws Exception {
		// After the drop, the select is expected to succeed with no rows, so the query path
		// recreates the missing table.
		DBUtil.getInstance().execUpdate("drop table nmc_patchsqltext");
		assertEquals(0, DBUtil.getInstance().queryVoBySql("select * from nmc_patchsqltext").length);
	}

	@Test
	public void scheduledCompareGoesOnWhenANodeDoesNotAnswer() throws Exception {
		String hosts = ServerEnv.getInstance().getProperty("REMOTE_HOSTS");
		// The port is reserved and then closed, so nothing listens at the address REMOTE_HOSTS now
		// names.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ServerEnv.getInstance().getProp().setProperty("REMOTE_HOSTS", "127.0.0.1:" + socket.getLocalPort());
		}
		CodeVersionCompare compare = new CodeVersionCompare();
		// setRun(true) before start lets the thread loop; after 3 seconds it must still be alive
		// even though the node does not answer.
		CodeVersionCompare.setRun(true);
		compare.start();
		compare.join(3000);
		// The loop is stopped and the hosts restored before the assertion, so later tests see the
		// real second node even if this one fails.
		CodeVersionCompare.setRun(false);
		ServerEnv.getInstance().getProp().setProperty("REMOTE_HOSTS", hosts);
		assertTrue(compare.isAlive());
		compare.interrupt();
	}

	@Test
	public void compareVersionReportsDifferingAndMissingFiles() {
		// external is empty, so delete removes it, and the digest below is taken without that
		// folder.
		new File(home1, "external").delete();
		Map<String, String> local = CodeVersionCompare.getDigest();
		// Digest keys use the platform separator, so the expected paths are built the same way.
		String a = CLASS_A.replace("/", File.separator), r = "resources" + File.separator + "r.properties";
		// The remote digest is the local one with A's value changed and r.properties removed, one
		// case for each report line.
		Map<String, Comparable> remote = new HashMap<String, Comparable>(local);
		remote.put(a, "0");
		remote.remove(r);
		Map<String, Map<String, Comparable>> digests = new HashMap<String, Map<String, Comparable>>();
		digests.put("node2", remote);
		String res = new CodeVersionCompare().compareVersion(digests);
		assertTrue(res, res.contains("package not same in: node2---[" + a + "]"));
		assertTrue(res, res.contains("package not exists in node2--- [" + r + "]"));
		// A report with differences must also post a message from patchmanager to the message
		// processor.
		MessageProcessor messages = (MessageProcessor) ServiceHolder.getInstance().getServer("messageprocessor");
		HashVO[] msgs = messages.getLatestMsg();
		assertEquals("服务器间代码版本存在不一致问题，请执行服务器版本比较检查!", msgs[msgs.length - 1].getStringValue("msg"));
		assertEquals("patchmanager", msgs[msgs.length - 1].getStringValue("source"));

		// With equal digests the report is empty and no message is added, so the count stays the
		// same.
		digests.put("node2", new HashMap<String, Comparable>(local));
		assertEquals("", new CodeVersionCompare().compareVersion(digests));
		assertEquals(msgs.length, messages.getLatestMsg().length);
	}
}
