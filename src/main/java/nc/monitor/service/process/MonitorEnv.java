/*
 * Lazily created singleton that reads the monitored application servers from conf/servers.xml on
 * each call and queries them over HTTP. getAllServerInfo fills each server's JVM and thread-pool
 * figures from /jvm, getMaster picks the master entry, and request fetches and parses any path.
 */
package nc.monitor.service.process;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Xml2HashVO;
import nc.ui.pub.lang.LangResUtil;

/**
 * 被监控的应用服务器：conf/servers.xml 中的各服务器，每次取值时向其询问当前数据
 */
public class MonitorEnv {

	public static final String SERVERS_FILE = IConfigConst.BASEDIR + "/conf/servers.xml";

	private static final int TIMEOUT = 3000;

	private static MonitorEnv instance = null;

	public static synchronized MonitorEnv getInstance() {
		if (instance == null) {
			instance = new MonitorEnv();
		}
		return instance;
	}

	private MonitorEnv() {
	}

	public MwServerInfo[] getAllServerInfo() {
		HashVO[] vos = Xml2HashVO.convertToVO(SERVERS_FILE, "server");
		MwServerInfo[] infos = new MwServerInfo[vos.length];
		for (int i = 0; i < vos.length; i++) {
			infos[i] = toServerInfo(vos[i]);
			try {
				// Servers are asked one after another, each taking up to the connect plus read
				// timeouts.
				HashVO jvm = request(infos[i], "/jvm")[0];
				infos[i].setJvmused(jvm.getStringValue("jvmused"));
				infos[i].setJvmfree(jvm.getStringValue("jvmfree"));
				infos[i].setJvmmax(jvm.getStringValue("jvmmax"));
				infos[i].setThreadPoolUsed(jvm.getStringValue("threadPoolUsed"));
				infos[i].setTreadPoolRange(jvm.getStringValue("treadPoolRange"));
				infos[i].setThroughput(Double.parseDouble(jvm.getStringValue("throughput")));
				infos[i].setStatus(1);
			} catch (Exception e) {
				infos[i].setStatus(0);
				infos[i].setCheckMessage(LangResUtil.getInstance().getRes("服务器没有响应"));
			}
		}
		return infos;
	}

	public MwServerInfo getMaster() {
		for (HashVO vo : Xml2HashVO.convertToVO(SERVERS_FILE, "server")) {
			// The first server whose master value is true or Y wins; the result is null when there
			// is none.
			if (vo.getBooleanValue("master"))
				return toServerInfo(vo);
		}
		return null;
	}

	/**
	 * 向应用服务器发出请求，回答每行一条记录，name=value 以 $$ 相连
	 */
	public HashVO[] request(MwServerInfo server, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server.getHost() + ":"
				+ server.getPort() + path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		String text;
		// An HTTP error status makes getInputStream throw IOException.
		try (InputStream in = conn.getInputStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// A reply of jvmused=512$$jvmfree=256 gives one record with two values.
		return new Text2HashVO().convertText(text, "$$");
	}

	private MwServerInfo toServerInfo(HashVO vo) {
		MwServerInfo info = new MwServerInfo();
		info.setServerName(vo.getStringValue("serverName"));
		info.setHost(vo.getStringValue("host"));
		info.setHostName(vo.getStringValue("host"));
		// A missing or non-numeric port throws NumberFormatException. getAllServerInfo does not
		// catch it, because this call runs before its try.
		info.setPort(Integer.parseInt(vo.getStringValue("port")));
		info.setMaster(vo.getBooleanValue("master"));
		return info;
	}
}
