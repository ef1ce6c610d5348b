/*
 * Holds the path constants used by the patch manager, built from two roots: IConfigConst.BASEDIR
 * for the patch work directories and config files, and the NC_HOME property for the installation's
 * bin, startup and stop locations. All values are fixed at class load, in textual order, since
 * later constants reuse earlier ones.
 */
package nc.newpatchmanager.service;

import java.io.File;

import nc.monitor.pub.IConfigConst;
import nc.monitor.service.center.ServerEnv;

public class Env {

	/**
	 * Ends with a separator, so the directories below append their names directly.
	 */
	public static final String PATCH_BASE_DIR = IConfigConst.BASEDIR + File.separator + "patch" + File.separator;

	public static final String PATCH_REPOSITORY_DIR = Env.PATCH_BASE_DIR + "repository" + File.separator;

	public static final String PATCH_BACKUP_DIR = Env.PATCH_BASE_DIR + "backup" + File.separator;

	public static final String PATCH_INDEX_FILE = Env.PATCH_REPOSITORY_DIR + "patchrespostoryindex.xml";

	public static final String PATCH_TEMP_DIR = Env.PATCH_BASE_DIR + "temp" + File.separator;

	/**
	 * If the property is unset this is null, and string concatenation turns the paths below into
	 * ones starting with "null".
	 */
	public static final String NC_HOME = ServerEnv.getInstance().getProperty("NC_HOME");

	public static final String NC_BIN_DIR = Env.NC_HOME + File.separator + "bin" + File.separator;

	// digest.cache文件的路径
	public static final String NC_VERSION_DIGEST = Env.NC_BIN_DIR + "digest.cache";

	/** ncDeploy目录 */
	public static final String NC_DEPLOY_PATCH = Env.NC_BIN_DIR + "ncDeploy";

	/** genLoginJar目录 */
	public static final String NC_LOGIN_PATCH = Env.NC_BIN_DIR + "genLoginJar";

	/** startup目录 */
	public static final String NC_STARTUP = Env.NC_HOME + File.separator + "startup";

	/** stop目录 */
	public static final String NC_STOP = Env.NC_HOME + File.separator + "stop";

	public static final String PATCH_INDEX_FILE_BACKUP = Env.PATCH_INDEX_FILE + ".bak";

	public static final String PATCH_INDEX_TRANS_FILE = Env.PATCH_REPOSITORY_DIR + "patchrespostoryindex.trans";

	/**
	 * Built with "/", which java.io.File also accepts on Windows.
	 */
	public static final String PATCH_CONFIG_FILE = IConfigConst.BASEDIR + "/conf/" + "patchdatasource.xml";

	public static final String PATCH_SERVER_FILE = IConfigConst.BASEDIR + "/conf/" + "patchserveraddr.xml";

}
