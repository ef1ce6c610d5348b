/*
 * Paths of configuration files under the user.dir directory, resolved once when the interface is
 * first initialized.
 */
package nc.monitor.pub;

/**
 * 配置文件位置，相对于工作目录
 */
public interface IConfigConst {

	String BASEDIR = System.getProperty("user.dir");

	String AWRFILE = BASEDIR + "/conf/awr.properties";

	String MAILCONFIGFILE = BASEDIR + "/conf/mail.properties";

	String INTERFRAME_FILE = BASEDIR + "/conf/interframe.xml";

	/** 与 Env.PATCH_CONFIG_FILE 为同一文件 */
	String PATCHDATASOURCE = BASEDIR + "/conf/" + "patchdatasource.xml";
}
