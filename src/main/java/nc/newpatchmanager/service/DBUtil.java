/*
 * Gives a single shared access point to the patch database. getExecutor builds a DBExecutor on
 * first use from the connection settings in the patch config file and caches it in the instance.
 * Each public query or update first runs isTableExsitAndCreate, which probes for the two patch
 * tables and creates any that are missing, and then hands the SQL to the executor. A probe counts
 * as success when its select runs without an exception.
 */
package nc.newpatchmanager.service;

import java.util.List;

import nc.monitor.licence.Encode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.db.DBExecutor;
import nc.monitor.service.db.DbSourceInfo;
import nc.ui.pub.lang.LangResUtil;

public class DBUtil {

	private DBExecutor executor = null;
	private static DBUtil instance = null;

	public static DBUtil getInstance() {
		if (instance == null) {
			instance = new DBUtil();
		}
		return instance;
	}

	private DBUtil() {
	}

	/**
	 * 通过执行查询判断表是否存在
	 * 
	 * @param tablename
	 * @param field
	 * @return
	 */
	private boolean isTableExsit(String tablename, String field) {

		// The field is quoted, so the select returns a string literal and the where clause
		// compares two constants, giving "select 'id' from nmc_patch where 'id'='1'". Only whether
		// it executes matters; any exception, including one from getExecutor, yields false.
		String sql = "select '" + field + "' from " + tablename + " where '" + field + "'='1'";

		try {
			getExecutor().exec(sql);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void doCreateTable() throws Exception {
		String sql = "";

		// 补丁主表
		sql = "create table "
				+ "nmc_patch"
				+ "( patchName varchar(150) null,"
				+ "id varchar(40) not null,"
				+ "ts char(19),"
				+ "pk_project varchar(100),"
				+ "department varchar(100), "
				+ "canAppliedOS varchar(100),"
				+ "modifiedJavaClasses varchar(2000),"
				+ "applyVersion varchar(100),"
				+ "needRecreatedLoginJar varchar(100),"
				+ "provider varchar(100),"
				+ "searchKeys varchar(100),"
				+ "needDeploy varchar(100),"
				+ "patchType varchar(100),"
				+ "canAppliedDB varchar(100),"
				+ "time char(19),"
				+ "dependInfo varchar(100),"
				+ "bugs varchar(1000),"
				+ "patchVersion varchar(100),"
				+ "description varchar(2000),"
				+ "canAppliedMiddleware varchar(200),"
				+ "patchPriority varchar(100),"
				+ "modules varchar(100),"
				+ "apply varchar(10),"
				+ "isbackup varchar(10),"
				+ "applytime varchar(40),"
				+ "istest varchar(20),"
				+ "modifiedModules varchar(60),"
				+ "lastmodifier varchar(20),"
				+ "datasource varchar(40),"
				+ "issyn varchar(40),"
				+ "nchome varchar(100)" + ")";

		// Each create runs only when its own probe fails, so an existing table is left untouched.
		if (!isTableExsit("nmc_patch", "id"))
			getExecutor().exec(sql);

		// 补丁SQL文本表
		sql = "create table "
				+ "nmc_patchsqltext"
				+ "(id varchar(40) null,"
				+ "content varchar(1000),"
				+ "contenttype varchar(10), "
				+ "showorder int,"
				+ "pk_project varchar(40),"
				+ "nchome varchar(100)" + ")";

		if (!isTableExsit("nmc_patchsqltext", "patchid"))
			getExecutor().exec(sql);
	}

	/**
	 * 执行单条或批量的增删改sql
	 * 
	 * @param sql
	 * @throws Exception
	 */
	public void execUpdate(String sql) throws Exception {

		// Every public method repeats the probes before its own statement, so each call costs at
		// least two extra queries.
		isTableExsitAndCreate();

		getExecutor().executeUpdate(sql);

	}

	/**
	 * 执行单条或批量的增删改sql
	 * 
	 * @param sql
	 * @param params
	 * @throws Exception
	 */
	public void execUpdate(String sql, List<List<?>> params) throws Exception {

		isTableExsitAndCreate();

		getExecutor().executeUpdate(sql, params);
	}

	/**
	 * 根据SQL查询
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public Object execQuery(String sql) throws Exception {

		isTableExsitAndCreate();

		return getExecutor().exec(sql);
	}

	/**
	 * 根据SQL查询
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public HashVO[] queryVoBySql(String sql) throws Exception {

		isTableExsitAndCreate();

		return getExecutor().queryVOBySql(sql);
	}

	/**
	 * 根据带参数的SQL查询
	 * 
	 * @param sql
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public HashVO[] queryVoBySql(String sql, Object... params) throws Exception {

		isTableExsitAndCreate();

		return getExecutor().queryVOBySql(sql, params);
	}

	private void isTableExsitAndCreate() {

		// If either probe fails, each missing table is created, nmc_patch first. An exception from a
		// create stops the remaining step and is only printed. The caller's statement still runs.
		if (!isTableExsit("nmc_patch", "id") || !isTableExsit("nmc_patchsqltext", "patchid")) {

			try {
				doCreateTable();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private DBExecutor getExecutor() throws Exception {

		// The executor is built once; if readDataSource throws, the field stays null and the next
		// call tries again.
		if (executor == null) {

			DbSourceInfo info = readDataSource();

			executor = new DBExecutor(info.getDriverClassName(), info.getUrl(), info.getUsername(), info.getPassword());
		}

		return executor;
	}

	private DbSourceInfo readDataSource() throws Exception {

		try {

			// Only the first <patch> entry of the config file is used; an empty result raises the
			// localized error.
			HashVO[] vos = Xml2HashVO.convertToVO(Env.PATCH_CONFIG_FILE, "patch");

			if (Toolkit.isEmpty(vos)) {
				throw new Exception(LangResUtil.getInstance().getRes("没有配置补丁数据库信息"));
			}

			String dbtype = vos[0].getStringValue("dbtype");

			String ip = vos[0].getStringValue("ip");

			String dbport = vos[0].getStringValue("dbport");

			String dbname = vos[0].getStringValue("dbname");

			String username = vos[0].getStringValue("username");

			String password = vos[0].getStringValue("password");

			String driverclassname = vos[0].getStringValue("driverclassname");

			String url = null;

			// dbtype must equal one of three exact, case-sensitive values; any other value leaves
			// url null in the returned info.
			if ("Oracle".equals(dbtype)) {

				url = Toolkit.getOracleUrl(ip, dbport, dbname);

			} else if ("SQL SERVER".equals(dbtype)) {

				url = Toolkit.getSqlserverUrl(ip, dbport, dbname);

			} else if ("DB2".equals(dbtype)) {

				url = Toolkit.getDB2Url(ip, dbport, dbname);

			}

			DbSourceInfo info = new DbSourceInfo();

			info.setUrl(url);

			info.setDriverClassName(driverclassname);

			info.setUsername(username);

			// The stored password is passed through Encode.decode before it goes into the
			// connection settings.
			info.setPassword(new Encode().decode(password));

			return info;

		} catch (Exception e) {

			// The exception is rethrown unchanged, so callers of getExecutor see the original
			// error.
			throw e;
		}
	}

	/**
	 * Runs a single probe against nmc_patch and prints true or false, which also exercises reading
	 * the config and connecting.
	 */
	public static void main(String[] args) {
		boolean flag = DBUtil.getInstance().isTableExsit("nmc_patch", "id");

		System.out.print(flag);
	}

}
