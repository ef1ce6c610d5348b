/*
 * Holds one application server's runtime figures as a serializable bean.
 * ProcessMonitor.queryServerInfo returns arrays of it, and ServiceHandler sends such results back
 * to the client with Java serialization, so every field must stay serializable.
 */
package nc.monitor.service.process;

import java.io.Serializable;

/**
 * 应用服务器的运行信息，status为0表示没有运行
 */
public class MwServerInfo implements Serializable {

	/**
	 * Java serialization checks this number when reading; if the two sides disagree on it, the
	 * object cannot be read.
	 */
	private static final long serialVersionUID = 1L;

	private String host;
	private int port;
	private String hostName;
	private String serverName;
	private boolean master;
	private int status;
	private String checkMessage;
	/**
	 * The JVM memory figures are kept as text, so units and format are whatever the setter was
	 * given; nothing here parses or checks them.
	 */
	private String jvmused;
	private String jvmfree;
	private String jvmmax;
	private String threadPoolUsed;
	/**
	 * The getter and setter keep this spelling, so bean-style access uses the property name
	 * treadPoolRange.
	 */
	private String treadPoolRange;
	/**
	 * The only fractional measure; it stays 0.0 until it is set.
	 */
	private double throughput;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCheckMessage() {
		return checkMessage;
	}

	public void setCheckMessage(String checkMessage) {
		this.checkMessage = checkMessage;
	}

	public String getJvmused() {
		return jvmused;
	}

	public void setJvmused(String jvmused) {
		this.jvmused = jvmused;
	}

	public String getJvmfree() {
		return jvmfree;
	}

	public void setJvmfree(String jvmfree) {
		this.jvmfree = jvmfree;
	}

	public String getJvmmax() {
		return jvmmax;
	}

	public void setJvmmax(String jvmmax) {
		this.jvmmax = jvmmax;
	}

	public String getThreadPoolUsed() {
		return threadPoolUsed;
	}

	public void setThreadPoolUsed(String threadPoolUsed) {
		this.threadPoolUsed = threadPoolUsed;
	}

	public String getTreadPoolRange() {
		return treadPoolRange;
	}

	public void setTreadPoolRange(String treadPoolRange) {
		this.treadPoolRange = treadPoolRange;
	}

	public double getThroughput() {
		return throughput;
	}

	public void setThroughput(double throughput) {
		this.throughput = throughput;
	}
}
