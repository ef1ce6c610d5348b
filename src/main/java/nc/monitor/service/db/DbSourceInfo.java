/*
 * Serializable description of one monitored data source: its name, database type, JDBC driver
 * class, URL and account. DBSourceInfoHolder fills it from the datasource element attributes of
 * the same names.
 */
package nc.monitor.service.db;

import java.io.Serializable;

/**
 * 数据源信息
 */
public class DbSourceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String driverClassName;
	private String url;
	private String username;
	private String password;
	/**
	 * Free text copied from the file without checks.
	 */
	private String dbtype;
	private String datasourcename;

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getDatasourcename() {
		return datasourcename;
	}

	public void setDatasourcename(String datasourcename) {
		this.datasourcename = datasourcename;
	}
}
