/*
 * Runs SQL against one database given by driver, URL and account. Every call opens its own
 * connection and closes it along with its statements and result sets, so calls share no state.
 * Result rows become records keyed by column label.
 */
package nc.monitor.service.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import nc.monitor.pub.HashVO;

/**
 * 执行SQL：每次调用一个连接，用后关闭；列标签为记录的名称
 */
public class DBExecutor {

	private String driver;
	private String url;
	private String user;
	private String password;

	public DBExecutor(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	private Connection getConnection() throws Exception {
		// Loading the driver class lets drivers that register themselves on loading be found by
		// DriverManager.
		Class.forName(driver);
		return DriverManager.getConnection(url, user, password);
	}

	/** 执行任一语句，有结果集时返回其行 */
	public HashVO[] exec(String sql) throws Exception {
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
			// execute returns true when the first result is a result set. For updates, an empty
			// array is returned and the count is dropped.
			return stmt.execute(sql) ? toVOs(stmt.getResultSet()) : new HashVO[0];
		}
	}

	public int executeUpdate(String sql) throws Exception {
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
			return stmt.executeUpdate(sql);
		}
	}

	/** 每个内层列表为一批参数 */
	public int[] executeUpdate(String sql, List<List<?>> params) throws Exception {
		try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (List<?> row : params) {
				// Parameters bind by position from 1. Rows should be the same length, since JDBC
				// keeps a value bound by an earlier row when a shorter row does not set it.
				for (int i = 0; i < row.size(); i++)
					stmt.setObject(i + 1, row.get(i));
				stmt.addBatch();
			}
			return stmt.executeBatch();
		}
	}

	public HashVO[] queryVOBySql(String sql, Object... params) throws Exception {
		try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			try (ResultSet rs = stmt.executeQuery()) {
				return toVOs(rs);
			}
		}
	}

	public void callProc(String sql) throws Exception {
		try (Connection conn = getConnection(); CallableStatement stmt = conn.prepareCall(sql)) {
			stmt.execute();
		}
	}

	private HashVO[] toVOs(ResultSet rs) throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		List<HashVO> list = new ArrayList<HashVO>();
		while (rs.next()) {
			HashVO vo = new HashVO();
			for (int i = 1; i <= meta.getColumnCount(); i++)
				vo.setAttributeValue(meta.getColumnLabel(i), rs.getObject(i));
			list.add(vo);
		}
		return list.toArray(new HashVO[0]);
	}
}
