/*
 * Plain serializable holder that pairs a domain's name with the URL used for remote calls to it;
 * ResourceManager fills both from the domain file.
 */
package nc.monitor.ui.pub;

import java.io.Serializable;

/**
 * 被监控的域：名称及其远程调用地址
 */
public class Domain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String requestURL;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}
}
