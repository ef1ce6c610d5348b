/*
 * Stand-in for the application framework's file-filter factory: a filter that accepts files, not folders.
 */
package nc.vo.jcom.io;

import java.io.FileFilter;

public class FileFilterFactory {

	public static FileFilter fileFileFilter() {
		return file -> file.isFile();
	}
}
