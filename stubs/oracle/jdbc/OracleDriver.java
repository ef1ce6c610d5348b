/*
 * Stand-in for the Oracle JDBC driver and the Oracle database server behind it, which can't be had here.
 * A URL jdbc:oracle:thin:@host:port:SID opens the H2 file database SID (folder from the system property
 * oracle.standin.dir, default ./oracle-standin) in Oracle mode, and on first use creates the catalog the
 * monitor reads: v$database, v$instance, dba_hist_snapshot, v$session and the package
 * dbms_workload_repository (create_snapshot, awr_report_html). Credentials are ignored. The only SQL
 * rewrite is "from table(x)" to "from x", which H2 can't parse.
 */
package oracle.jdbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.h2.tools.SimpleResultSet;

public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	private static final List<String> SQL_METHODS = Arrays.asList("prepareStatement", "prepareCall", "nativeSQL",
			"execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");

	private static final Set<String> ready = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String sid = url.substring(url.lastIndexOf(':') + 1);
		File file = new File(System.getProperty("oracle.standin.dir", "./oracle-standin"), sid);
		Connection con = DriverManager.getConnection(
				"jdbc:h2:" + file.getAbsolutePath() + ";MODE=Oracle;AUTO_SERVER=TRUE", "sa", "");
		synchronized (ready) {
			if (!ready.contains(file.getAbsolutePath())) {
				createCatalog(con, sid);
				ready.add(file.getAbsolutePath());
			}
		}
		return (Connection) wrap(con, Connection.class);
	}

	private static void createCatalog(Connection con, String sid) throws SQLException {
		String name = sid.toUpperCase();
		try (Statement st = con.createStatement()) {
			st.execute("create table if not exists v$database(dbid bigint, name varchar(30))");
			st.execute("insert into v$database select " + (name.hashCode() & 0x7fffffff) + ", '" + name
					+ "' from dual where not exists(select 1 from v$database)");
			st.execute("create table if not exists v$instance(instance_number int, instance_name varchar(30))");
			st.execute("insert into v$instance select 1, '" + sid
					+ "' from dual where not exists(select 1 from v$instance)");
			st.execute("create table if not exists dba_hist_snapshot(dbid bigint, snap_id int, "
					+ "begin_interval_time timestamp, end_interval_time timestamp)");
			// Every session shows as ACTIVE here, whereas Oracle reports each session's real
			// status.
			st.execute("create view if not exists v$session as select session_id sid, user_name username, "
					+ "'ACTIVE' status from information_schema.sessions");
			st.execute("create schema if not exists dbms_workload_repository");
			st.execute("create alias if not exists dbms_workload_repository.create_snapshot for '"
					+ OracleDriver.class.getName() + ".createSnapshot'");
			st.execute("create alias if not exists dbms_workload_repository.awr_report_html for '"
					+ OracleDriver.class.getName() + ".awrReportHtml'");
		}
	}

	/** dbms_workload_repository.create_snapshot(): begin = the last end, end = now */
	public static void createSnapshot(Connection con) throws SQLException {
		// Only the interval is recorded; Oracle's create_snapshot also collects workload
		// statistics.
		try (Statement st = con.createStatement()) {
			st.execute("insert into dba_hist_snapshot select (select dbid from v$database), "
					+ "coalesce(max(snap_id), 0) + 1, coalesce(max(end_interval_time), localtimestamp), "
					+ "localtimestamp from dba_hist_snapshot");
		}
	}

	/** dbms_workload_repository.awr_report_html(dbid, inst, b, e): the lines of an HTML page, column output */
	public static ResultSet awrReportHtml(Connection con, long dbid, long inst, long begin, long end)
			throws SQLException {
		// The page only lists the snapshots in the range, unlike Oracle's full workload report.
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("OUTPUT", Types.VARCHAR, 4000, 0);
		rs.addRow("<html><head><title>AWR Report " + dbid + "/" + inst + "</title></head><body>");
		rs.addRow("<h1>AWR Report: snapshots " + begin + " - " + end + "</h1>");
		rs.addRow("<table border=\"1\"><tr><th>Snap Id</th><th>Begin</th><th>End</th></tr>");
		try (PreparedStatement ps = con.prepareStatement("select snap_id, begin_interval_time, end_interval_time "
				+ "from dba_hist_snapshot where dbid = ? and snap_id between ? and ? order by snap_id")) {
			ps.setLong(1, dbid);
			ps.setLong(2, begin);
			ps.setLong(3, end);
			ResultSet snaps = ps.executeQuery();
			while (snaps.next())
				rs.addRow("<tr><td>" + snaps.getInt(1) + "</td><td>" + snaps.getTimestamp(2) + "</td><td>"
						+ snaps.getTimestamp(3) + "</td></tr>");
		}
		rs.addRow("</table></body></html>");
		return rs;
	}

	/** Connections and their statements rewrite "from table(x)" to "from x" in the SQL they are given. */
	private static Object wrap(Object target, Class<?> type) {
		InvocationHandler handler = (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(method.getName()))
				args[0] = ((String) args[0]).replaceAll("(?i)from\\s+table\\s*\\(([^()]*\\([^()]*\\))\\s*\\)", "from $1");
			try {
				Object result = method.invoke(target, args);
				return "createStatement".equals(method.getName()) ? wrap(result, Statement.class) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public boolean acceptsURL(String url) {
		// Only the thin prefix is accepted; the Oracle driver also accepts jdbc:oracle:oci URLs.
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		// Fixed at 1.0, rather than the driver release that the Oracle driver reports.
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		// The Oracle driver reports true.
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
