/*
 * Stand-in for the application framework's file helpers: the files below a folder, recursively, that
 * pass a filter.
 */
package nc.vo.jcom.io;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	public static List<File> listFiles(File dir, FileFilter filter) {
		List<File> result = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files == null)
			return result;
		for (File file : files) {
			if (file.isDirectory())
				result.addAll(listFiles(file, filter));
			if (filter.accept(file))
				result.add(file);
		}
		return result;
	}
}
