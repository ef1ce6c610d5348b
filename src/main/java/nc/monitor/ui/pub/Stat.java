/*
 * Mutable state of one work tab: its title, help text, domain name, controller, service resource
 * and refresher. refreshStat merges another Stat into this one field by field, and getEventHandler
 * reaches the handler only through the controller.
 */
package nc.monitor.ui.pub;

import nc.monitor.service.center.ServiceResource;

/**
 * 一个页签的状态：标题、所属域、控制器、资源及刷新器
 */
public class Stat {

	private String title;
	private String helpMsg;
	private String domain;
	private IClientController controller;
	private ServiceResource resource;
	private Refresher refresher;

	/** 将 other 中非空的各项复制过来 */
	public void refreshStat(Stat other) {
		// Null fields in other are skipped, so a partial Stat updates only what it sets, and no
		// field can be cleared this way.
		if (other.title != null)
			title = other.title;
		if (other.helpMsg != null)
			helpMsg = other.helpMsg;
		if (other.domain != null)
			domain = other.domain;
		if (other.controller != null)
			controller = other.controller;
		if (other.resource != null)
			resource = other.resource;
		if (other.refresher != null)
			refresher = other.refresher;
	}

	/**
	 * Requires the controller to be set; otherwise this call fails.
	 */
	public DefaultEventHandler getEventHandler() {
		return controller.getEventHandler();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHelpMsg() {
		return helpMsg;
	}

	public void setHelpMsg(String helpMsg) {
		this.helpMsg = helpMsg;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public IClientController getController() {
		return controller;
	}

	public void setController(IClientController controller) {
		this.controller = controller;
	}

	public ServiceResource getResource() {
		return resource;
	}

	public void setResource(ServiceResource resource) {
		this.resource = resource;
	}

	public Refresher getRefresher() {
		return refresher;
	}

	public void setRefresher(Refresher refresher) {
		this.refresher = refresher;
	}
}
