/*
 * Static helpers shared by the monitor: emptiness and equality tests, timestamps, lenient number
 * parsing and JDBC URL building. It also reads and writes whole files, rethrowing IOException
 * unchecked.
 */
package nc.monitor.pub;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * 公共工具方法
 */
public class Toolkit {

	public static boolean isEmpty(Object obj) {
		if (obj == null)
			return true;
		// Whitespace-only strings count as empty. Arrays of any element type, collections and maps
		// are judged by their size, and any other object is never empty.
		if (obj instanceof String)
			return ((String) obj).trim().length() == 0;
		if (obj.getClass().isArray())
			return Array.getLength(obj) == 0;
		if (obj instanceof Collection)
			return ((Collection<?>) obj).isEmpty();
		if (obj instanceof Map)
			return ((Map<?, ?>) obj).isEmpty();
		return false;
	}

	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getCurTime() {
		// A new formatter is made per call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static void writeFile(String path, byte[] content) {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try {
			// A null content writes an empty file; an existing file is overwritten, and parent
			// directories are created first.
			Files.write(file.toPath(), content == null ? new byte[0] : content);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] getFileBytes(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static double getdouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			// Null or unparsable text gives 0, so "abc" and "0" give the same result, while "1e3"
			// gives 1000.0.
			return 0;
		}
	}

	public static String getOracleUrl(String ip, String port, String db) {
		// No part is checked. Host db1, port 1521 and database orcl give
		// jdbc:oracle:thin:@db1:1521:orcl, and a null part becomes the text null.
		return "jdbc:oracle:thin:@" + ip + ":" + port + ":" + db;
	}

	public static String getSqlserverUrl(String ip, String port, String db) {
		return "jdbc:sqlserver://" + ip + ":" + port + ";DatabaseName=" + db;
	}

	public static String getDB2Url(String ip, String port, String db) {
		return "jdbc:db2://" + ip + ":" + port + "/" + db;
	}
}
