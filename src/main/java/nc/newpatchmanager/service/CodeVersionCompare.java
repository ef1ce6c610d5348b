/*
 * Compares the files deployed on this server with those on each remote cluster node and reports
 * the differences. While the static flag is set, run() calls compareVersion() once per interval.
 * That method gets the remote hosts from the service register, fetches each node's digest through
 * a remote "getDigest" call, and passes them, keyed by host, to the two-way comparison. The local
 * digest comes from walking four directories under NC_HOME, keying each file by its relative path.
 * A notice message is sent when any difference is found, and files whose names start with one of
 * the filter prefixes are ignored.
 */
package nc.newpatchmanager.service;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.message.MessageEntry;
import nc.monitor.service.message.MsgSender;
import nc.ui.pub.lang.LangResUtil;

/**
 * 多个集群或是备机中, 各个应用服务器中部署的代码包版本进行比较
 */
public class CodeVersionCompare extends Thread {

	/** 是否运行版本比较: 默认不执行 */
	private static volatile boolean isRun = false;

	public static final String EXTERNAL_PATH = "external";
	public static final String MODULES_PATH = "modules";
	public static final String LIB_PATH = "lib";
	public static final String RESOURCE_PATH = "resources";

	/**
	 * The property is read once, at class load, in minutes and turned into milliseconds: the
	 * default "60" gives 60 * 60 * 1000 = 3,600,000.
	 */
	public static long sleepInterval = Long.parseLong(ServerEnv.getInstance().getProp().getProperty("VERSION_COMPARE_INTERVAL", "60")) * 60 * 1000;// 默认60分钟

	/**
	 * Filled lazily on first use by getFileFilter; each instance keeps its own set.
	 */
	private Set<String> set_FileFilter = null;

	/**
	 * Runs compareVersion and then sleeps, for as long as the static flag is set. An error of the
	 * compare (a node that does not answer) is printed, and exceptions from sleep are swallowed,
	 * so neither ends the loop. Only setRun(false) does, and it takes effect after the current sleep.
	 */
	public void run() {
		while (isRun) {
			try {
				compareVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(sleepInterval);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 调用远程集群节点的接口, 获取远程摘要信息, 进行比较
	 * 
	 * @return
	 */
	public String compareVersion() {

		ServiceRegister serviceRegister = (ServiceRegister) ServiceHolder
				.getInstance().getServer("serviceregister");

		// Without a register or without remote hosts the result is null, which differs from the
		// empty string returned when nodes were compared and no difference was found.
		if (!Toolkit.isEmpty(serviceRegister)) {
			String[] remotes = serviceRegister.getRemoteHost();

			if (!Toolkit.isEmpty(remotes)) {

				Map<String, Map<String, Comparable>> digests = new HashMap<String, Map<String, Comparable>>();

				for (int i = 0; i < remotes.length; i++) {
					PatchManager.log("get digest version from " + remotes[i]);
					Map<String, Comparable> digest = (Map<String, Comparable>) PatchManager
							.callRemoteNode(remotes[i], "getDigest",
									new Class[] {}, new Object[] {});
					digests.put(remotes[i], digest);
				}

				// 比较
				return compareVersion(digests);

			}

		}

		return null;
	}

	/**
	 * 获取各个远程集群节点的digest后, 进行比较, 并返回比较结果
	 * 
	 * @param digests
	 * @return
	 */
	public String compareVersion(Map<String, Map<String, Comparable>> digests) {

		PatchManager.log("sevice center begin compare version");

		StringBuffer sb = new StringBuffer();

		// Local values are Strings from getDigest and are compared with the remote Comparable
		// values through Toolkit.isEqual.
		Map<String, String> localDigests = getDigest();

		if (!Toolkit.isEmpty(localDigests) && !Toolkit.isEmpty(digests)) {

			Iterator<String> iter = null;

			String key = null;
			Comparable localVersion = null;
			Comparable remoteVersion = null;

			// Each remote node is compared with the local digest on its own, so one file can
			// produce a line for every host that differs.
			for (Map.Entry<String, Map<String, Comparable>> entry : digests
					.entrySet()) {

				// First pass over the local keys: reports files that are missing on the node or
				// whose value differs, for example "500012" locally against "500013" remotely.
				iter = localDigests.keySet().iterator();

				Map<String, Comparable> remoteDigest = entry.getValue();

				while (iter.hasNext()) {

					key = iter.next();

					if (skipFile(key))
						continue;

					localVersion = localDigests.get(key);
					remoteVersion = remoteDigest.get(key);

					if (remoteVersion == null) {
						sb.append("package not exists in "
								+ entry.getKey() + "--- [" + key + "]");
						sb.append(System.getProperty("line.separator"));
					} else if (Toolkit.isEqual(localVersion, remoteVersion)) {
						continue;
					} else {
						sb.append("package not same in: " + entry.getKey()
								+ "---[" + key + "]");
						sb.append(System.getProperty("line.separator"));
					}

				}

				// Second pass over the remote keys: only keys absent locally are reported, because
				// keys present on both sides were already handled in the first pass.
				iter = remoteDigest.keySet().iterator();

				while (iter.hasNext()) {

					key = iter.next();

					if (skipFile(key))
						continue;

					localVersion = localDigests.get(key);
					if (localVersion == null) {
						sb.append("pckage only exists in " + entry.getKey()
								+ "--- [" + key + "]");
						sb.append(System.getProperty("line.separator"));
					} else {
						continue;
					}

				}

			}

			String res = sb.toString();

			/** 发送消息 */
			if (!Toolkit.isEmpty(res)) {
				try {
					sendMsg(LangResUtil.getInstance().getRes(
							"服务器间代码版本存在不一致问题，请执行服务器版本比较检查!"));
				} catch (Exception e) {
					PatchManager.log("send message error=" + e.getMessage());
				}
			}

			PatchManager.log("sevice center end compare version");

			return res;
		}
		return null;
	}

	/**
	 * Stamps the entry with the current time and PatchManager.resource before handing it to
	 * MsgSender.
	 */
	private void sendMsg(String msg) {
		MessageEntry entry = new MessageEntry();
		entry.setMsg(msg);
		entry.setTs(Toolkit.getCurTime());
		entry.setMsgResource(PatchManager.resource);
		MsgSender.send(entry);
	}

	public boolean isRun() {
		return isRun;
	}

	public static void setRun(boolean isRun) {
		CodeVersionCompare.isRun = isRun;
	}

	/**
	 * 扫描external、modules、lib、resources目录下的文件, 组成hashmap
	 * 
	 * @return
	 */
	public static Map<String, String> getDigest() {

		Map<String, String> digest = new HashMap<String, String>();

		/** 扫描external目录 */
		scanDir(EXTERNAL_PATH, digest);

		/** 扫描modules目录 */
		scanDir(MODULES_PATH, digest);

		/** 扫描lib目录 */
		scanDir(LIB_PATH, digest);

		/** 扫描resources目录 */
		scanDir(RESOURCE_PATH, digest);

		return digest;
	}

	/**
	 * Recursive walk: listFiles returns null for a missing directory or a plain file, so absent
	 * roots add nothing; sorting fixes the visit order.
	 */
	private static void scanDir(String dir, Map<String, String> digest) {

		File dirFile = new File(Env.NC_HOME, dir);

		File[] files = dirFile.listFiles();

		if (files == null)
			return;

		Arrays.sort(files);

		for (File file : files) {

			if (file.isDirectory()) {

				// Subdirectories recurse with the extended relative path, so keys look like
				// "modules" + separator + "x" + separator + "a.jar".
				scanDir(dir + File.separator + file.getName(), digest);

			} else {

				/** 将文件放入map中 */
				String key = dir + File.separator + file.getName();

				// Modification time and length are joined with no separator: 5000 and 12 give
				// "500012".
				String value = String.valueOf(file.lastModified()) + file.length();

				digest.put(key, value);

			}

		}

	}

	private Set<String> getFileFilter() {

		if (Toolkit.isEmpty(set_FileFilter)) {

			set_FileFilter = new HashSet<String>();

			set_FileFilter.add("N_");
			set_FileFilter.add("CHG");
			set_FileFilter.add("QIUE");

		}

		return set_FileFilter;
	}

	/**
	 * Takes the name after the last separator; a key with no separator gives lastIndexOf -1, so
	 * the whole key is tested. Prefix matching is case-sensitive.
	 */
	private boolean skipFile(String key) {

		String fileName = key.substring(key.lastIndexOf(File.separator) + 1, key.length());

		Iterator<String> iterator = getFileFilter().iterator();

		while (iterator.hasNext()) {
			String prefix = iterator.next();
			if (fileName.startsWith(prefix))
				return true;
		}

		return false;
	}

}
