/*
 * Lazily created singleton that rereads conf/datasource.xml on every getAllServerInfo call and
 * turns each datasource element into a DbSourceInfo.
 */
package nc.monitor.service.db;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Xml2HashVO;

/**
 * 被监控的数据源：conf/datasource.xml
 */
public class DBSourceInfoHolder {

	public static final String CONFIG_FILE = IConfigConst.BASEDIR + "/conf/datasource.xml";

	private static DBSourceInfoHolder instance = null;

	public static synchronized DBSourceInfoHolder getInstance() {
		if (instance == null) {
			instance = new DBSourceInfoHolder();
		}
		return instance;
	}

	public DbSourceInfo[] getAllServerInfo() {
		// A missing file gives an empty array. Attribute lookup ignores case, and a missing
		// attribute leaves its field null.
		HashVO[] vos = Xml2HashVO.convertToVO(CONFIG_FILE, "datasource");
		DbSourceInfo[] infos = new DbSourceInfo[vos.length];
		for (int i = 0; i < vos.length; i++) {
			infos[i] = new DbSourceInfo();
			infos[i].setDatasourcename(vos[i].getStringValue("datasourcename"));
			infos[i].setDbtype(vos[i].getStringValue("dbtype"));
			infos[i].setDriverClassName(vos[i].getStringValue("driverClassName"));
			infos[i].setUrl(vos[i].getStringValue("url"));
			infos[i].setUsername(vos[i].getStringValue("username"));
			// The password is copied as written in the file.
			infos[i].setPassword(vos[i].getStringValue("password"));
		}
		return infos;
	}
}
