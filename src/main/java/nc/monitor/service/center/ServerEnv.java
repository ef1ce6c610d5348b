/*
 * Lazily created singleton of server settings. conf/server.properties is loaded once and all
 * system properties are then laid over it, so a -D option wins over the file.
 */
package nc.monitor.service.center;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

import nc.monitor.pub.IConfigConst;

/**
 * 服务器的设置：conf/server.properties，-D 系统属性优先
 */
public class ServerEnv {

	public static final String CONFIG_FILE = IConfigConst.BASEDIR + "/conf/server.properties";

	private static ServerEnv instance = null;

	private Properties prop = new Properties();

	public static synchronized ServerEnv getInstance() {
		if (instance == null) {
			instance = new ServerEnv();
		}
		return instance;
	}

	private ServerEnv() {
		try (InputStream in = new FileInputStream(CONFIG_FILE)) {
			prop.load(in);
		} catch (Exception e) {
			// A missing or unreadable file is reported, and the settings then come only from
			// system properties.
			System.err.println("no server settings: " + CONFIG_FILE);
		}
		prop.putAll(System.getProperties());
	}

	public Properties getProp() {
		// The live object is returned, so changes made through it are seen by every caller.
		return prop;
	}

	public String getProperty(String key) {
		return prop.getProperty(key);
	}

	/** 写入 lastmodifier 的用户名 */
	public String getUserName() {
		return prop.getProperty("USER_NAME", System.getProperty("user.name"));
	}

	public boolean isDev() {
		// Only the text true, in any case, turns development mode on.
		return Boolean.parseBoolean(prop.getProperty("DEV", "false"));
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	/** 本服务器监听的地址 */
	public InetSocketAddress getLocalSocket() {
		return new InetSocketAddress(prop.getProperty("HOST", "127.0.0.1"),
				Integer.parseInt(prop.getProperty("PORT", "8090")));
	}

	/** 本服务器远程调用的地址 */
	public String getLocalUrl() {
		InetSocketAddress socket = getLocalSocket();
		return "http://" + socket.getHostString() + ":" + socket.getPort() + "/monitor/service";
	}
}
