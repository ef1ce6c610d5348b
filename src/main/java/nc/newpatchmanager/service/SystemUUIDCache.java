/*
 * Returns one id per installation: it is read from the conf file, or generated and written there
 * on first use, then cached in the singleton.
 */
package nc.newpatchmanager.service;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;

/**
 * 本系统的ID：首次生成后保存在 conf/ 下，同一安装总是返回同一个
 */
public class SystemUUIDCache {

	public static final String UUID_FILE = IConfigConst.BASEDIR + "/conf/systemuuid";

	private static SystemUUIDCache instance = null;

	private String uuid = null;

	public static SystemUUIDCache getInstance() {
		if (instance == null) {
			instance = new SystemUUIDCache();
		}
		return instance;
	}

	/**
	 * Synchronized so two first calls on the instance can't each create and write a different id.
	 */
	public synchronized String getSystemUUIDStr() {
		if (uuid == null) {
			if (new File(UUID_FILE).exists()) {
				// Trimmed so a trailing newline or spaces in the file don't change the id.
				uuid = new String(Toolkit.getFileBytes(UUID_FILE), StandardCharsets.UTF_8).trim();
			} else {
				uuid = UUID.randomUUID().toString();
				Toolkit.writeFile(UUID_FILE, uuid.getBytes(StandardCharsets.UTF_8));
			}
		}
		return uuid;
	}
}
