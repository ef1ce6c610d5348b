/*
 * Static zip helpers for patch packages built on the Ant zip classes: jar packs a directory's
 * files, unjar extracts chosen prefixes into NC_HOME, and unBackJar restores a backup archive into
 * a directory. Both extracting methods write through write, which creates parent directories,
 * replaces existing files and copies the entry time onto the file.
 */
package nc.newpatchmanager.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import nc.monitor.pub.HashVO;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.jcom.io.FileUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 补丁包的压缩与解压。从包中写出的文件保留条目的时间，各节点的摘要（时间+长度）才一致
 */
public class ZipUtil {

	/**
	 * 按 installpatch.xml 的 copy 记录解压：以 from 开头的条目写到 NC_HOME 下的 to 目录（去掉 from）
	 */
	public static void unjar(File zip, HashVO[] copies) throws IOException {
		ZipFile file = new ZipFile(zip);
		try {
			for (HashVO copy : copies) {
				String from = copy.getStringValue("from");
				String to = copy.getStringValue("to");
				// A null to writes straight into NC_HOME.
				File destDir = to == null ? new File(Env.NC_HOME) : new File(Env.NC_HOME, to);
				// The entries are walked again for every copy record, so one entry can be written
				// by several records.
				Enumeration<ZipEntry> entries = file.getEntries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// A plain string prefix: from "patch/modules/" turns entry
					// "patch/modules/a/b.class" into a/b.class under the target, so from should
					// end with "/" to stop at a folder boundary.
					if (!entry.isDirectory() && entry.getName().startsWith(from))
						write(file, entry, new File(destDir, entry.getName().substring(from.length())));
				}
			}
		} finally {
			file.close();
		}
	}

	/**
	 * 把目录下的文件压成 zip，条目名相对于 dir（withRootFolder 时以 dir 的名称开头）
	 */
	public static void jar(File dir, File zip, boolean withRootFolder) throws IOException {
		String base = withRootFolder ? dir.getParentFile().getCanonicalPath() : dir.getCanonicalPath();
		ZipOutputStream out = new ZipOutputStream(zip);
		try {
			for (File f : FileUtil.listFiles(dir, FileFilterFactory.fileFileFilter())) {
				// The +1 skips the separator after base; dir /x/y with withRootFolder gives base
				// /x and entry y/a.txt, using / on every platform.
				String name = f.getCanonicalPath().substring(base.length() + 1).replace(File.separatorChar, '/');
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(f.lastModified());
				out.putNextEntry(entry);
				try (InputStream in = new FileInputStream(f)) {
					in.transferTo(out);
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	/**
	 * 把备份包的全部文件按条目名放回 destDir 下
	 */
	public static void unBackJar(File zip, File destDir) throws IOException {
		ZipFile file = new ZipFile(zip);
		try {
			Enumeration<ZipEntry> entries = file.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory())
					write(file, entry, new File(destDir, entry.getName()));
			}
		} finally {
			file.close();
		}
	}

	private static void write(ZipFile file, ZipEntry entry, File dest) throws IOException {
		dest.getParentFile().mkdirs();
		try (InputStream in = file.getInputStream(entry)) {
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Set only after the stream has closed, because writing the content would change the
		// modification time again.
		dest.setLastModified(entry.getTime());
	}
}
