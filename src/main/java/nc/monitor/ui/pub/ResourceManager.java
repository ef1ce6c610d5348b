/*
 * Singleton that reads the domain file again on every call and turns each domain record into a
 * Domain; getDomain scans that list for a name.
 */
package nc.monitor.ui.pub;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Xml2HashVO;

/**
 * 被监控的域：conf/domains.xml 中的各 domain（name、requestURL）
 */
public class ResourceManager {

	public static final String DOMAIN_FILE = IConfigConst.BASEDIR + "/conf/domains.xml";

	private static ResourceManager instance = new ResourceManager();

	public static ResourceManager getInstance() {
		return instance;
	}

	private ResourceManager() {
	}

	/** 所有的域，按文件中的顺序 */
	public Domain[] getDomains() {
		// Nothing is cached, so edits to the file take effect on the next call.
		HashVO[] vos = Xml2HashVO.convertToVO(DOMAIN_FILE, "domain");
		Domain[] domains = new Domain[vos.length];
		for (int i = 0; i < vos.length; i++) {
			domains[i] = new Domain();
			domains[i].setName(vos[i].getStringValue("name"));
			domains[i].setRequestURL(vos[i].getStringValue("requestURL"));
		}
		return domains;
	}

	public Domain getDomain(String name) {
		for (Domain domain : getDomains()) {
			// The first match wins when names repeat; null comes back when none matches.
			if (domain.getName().equals(name))
				return domain;
		}
		return null;
	}
}
