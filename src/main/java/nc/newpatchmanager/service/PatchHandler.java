/*
 * Applies and rolls back patch archives on the local install, and repeats each step on the remote
 * nodes. applyPatch(id, pk_project) looks the patch up and moves every installed file the archive
 * will replace into a per-patch backup directory. It then extracts the archive as installpatch.xml
 * directs, sends the archive to the nodes (which run applyPatch(FileVO)) and records the apply
 * state in nmc_patch. rollback(id, pk_project) refuses when a later applied patch shares a listed
 * class; otherwise it deletes the replaced files, restores the backup and has the nodes run
 * rollback(List, FileVO). Every deletion under NC_HOME is first checked by isInsideNcHome.
 */
package nc.newpatchmanager.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.process.MonitorEnv;
import nc.monitor.service.process.MwServerInfo;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.jcom.io.FileUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class PatchHandler {
	/**
	 * Template filled by rescan with the master server's host and port.
	 */
	public static final String URL = "http://%s:%s/provision?command=rescan";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PatchHandler instance = null;

	/**
	 * Read once when the class loads and false when the property is absent; when true, both
	 * id-based entry points first require every server's status to be 0.
	 */
	public static boolean applyNeedServerDown = Boolean.parseBoolean(ServerEnv
			.getInstance().getProp()
			.getProperty("APPLYPATCH_NEED_SERVERDOWN", "false"));

	private PatchHandler() {
	}

	public static PatchHandler getInstance() {
		if (instance == null) {
			instance = new PatchHandler();
		}
		return instance;
	}

	/**
	 * Local apply steps in order: back up, extract, push to nodes, update the index, log. The
	 * backup runs before extraction so originals are saved before they are overwritten. Returns
	 * true or throws.
	 */
	public boolean applyPatch(String id, String pk_project)
			throws RemoteException {
		if (applyNeedServerDown) {
			MwServerInfo[] serverInfos = MonitorEnv.getInstance()
					.getAllServerInfo();
			if (!Toolkit.isEmpty(serverInfos)) {
				for (MwServerInfo serverInfo : serverInfos) {
					// Status 0 counts as shut down; any other status aborts before a file is
					// touched, while a null or empty server list passes.
					if (serverInfo.getStatus() != 0) {
						throw new RemoteException("server is not shutdown!");
					}
				}
			}
		}
		HashVO patchInfo = RespositoryManager.getInstance().queryPatchByid(id,
				pk_project);

		if (!Toolkit.isEmpty(patchInfo)) {
			String patchPath = RespositoryManager.getInstance().getDestPath(
					patchInfo);

			List<String> needBackup = getNeedBackupFile(patchPath);

			// True only if at least one existing file was moved; the value is stored in the
			// isbackup column.
			boolean isBackup = backupFile(needBackup, id);
			try {
				HashVO[] vos = getInstallInfo(patchPath);
				// With no installpatch.xml, or no records parsed from it, nothing is extracted,
				// yet the patch is still pushed and marked applied.
				if (!Toolkit.isEmpty(vos))
					ZipUtil.unjar(new File(patchPath), vos);
			} catch (Exception e) {
				// The original exception's message is dropped here, and the replaced files have
				// already been moved to the backup.
				throw new RemoteException("unjar error");
			}
			FileVO patch = RespositoryManager.getInstance().downdload(id,
					pk_project);

			// Nodes get the archive bytes and run applyPatch(FileVO) themselves; this happens only
			// after the local extraction succeeded.
			PatchManager.callRemoteNodes("applyPatch",
					new Class[] { FileVO.class }, new Object[] { patch });

			updateApplyIndex(id, true, isBackup, pk_project);
			PatchManager.log("ayyly a patch: $$patchName="
					+ patchInfo.getAttributeValue("patchname") + " $$id="
					+ id + " $$backup=" + isBackup);
		} else {
			throw new RemoteException("patch not found!");
		}
		return true;
	}

	/**
	 * Scans for an entry named exactly installpatch.xml at the archive root and parses it with the
	 * tag "copy"; returns on the first match, or null when there is none.
	 */
	private HashVO[] getInstallInfo(String patchPath) throws RemoteException {
		HashVO[] hashvos = null;
		try (ZipFile file = new ZipFile(patchPath)) {
			Enumeration<ZipEntry> zipentrys = file.getEntries();

			while (zipentrys.hasMoreElements()) {
				ZipEntry zipentry = zipentrys.nextElement();
				if (!zipentry.getName().equals("installpatch.xml"))
					continue;
				InputStream in = file.getInputStream(zipentry);
				if (in != null) {
					try {
						hashvos = Xml2HashVO.convertToVO(in, "copy");
					} catch (Exception e) {
						throw new RemoteException(e.getMessage());
					}
				}
				if (in != null) {
					in.close();
				}
				file.close();
				return hashvos;
			}
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}

		return hashvos;
	}

	/**
	 * Triggers the master's provision rescan: opening the output and then the input stream sends
	 * the request with no body, and any failure is only printed.
	 */
	private void rescan() {
		MwServerInfo master = MonitorEnv.getInstance().getMaster();
		String host = master.getHost();
		if ((host == null) || (host.trim().equals(""))) {
			host = "127.0.0.1";
		}
		String urlStr = String.format(URL, host, master.getPort());
		URL url = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.getOutputStream();
			conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Node-side apply: writes the received bytes to a temp file, removes or backs up the files it
	 * replaces, extracts, and always deletes the temp file in the finally block.
	 */
	public void applyPatch(FileVO patch) throws RemoteException {
		String tmpName = Env.PATCH_TEMP_DIR + patch.getName();
		if (!new File(Env.PATCH_TEMP_DIR).exists()) {
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}
		Toolkit.writeFile(tmpName, patch.getContent());

		List<String> needBackup = getNeedBackupFile(tmpName);
		// Follows the master's choice: a node backs up only when the master did, so a later
		// rollback can restore the same files; otherwise the old files are just deleted.
		if (patch.isBackup()) {
			backupFile(needBackup, patch.getId());
		} else {
			deleteFile(needBackup);
		}
		try {
			HashVO[] vos = getInstallInfo(tmpName);
			if (!Toolkit.isEmpty(vos))
				ZipUtil.unjar(new File(tmpName), vos);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("unjar error");
		} finally {
			new File(tmpName).delete();
		}

		PatchManager.log("ayyly a patch: $$patchName=" + patch.getName()
				+ " $$id=" + patch.getId() + " $$backup="
				+ patch.isBackup());
	}

	/**
	 * An empty id updates nothing; applytime is set only when applying, so a rollback keeps the
	 * last apply time.
	 */
	private void updateApplyIndex(String id, boolean isApply,
			boolean isBackup, String pk_project) throws RemoteException {
		String sql = null;
		List<Object> params = null;
		if (!Toolkit.isEmpty(id)) {
			if (isApply) {
				sql = "update nmc_patch set apply=?,isbackup=? ,ts=?,lastmodifier=?,applytime=? where id=? and pk_project=?";
				// Booleans are stored as the strings "true"/"false", which checkPatchReference's
				// apply='true' filter relies on.
				params = Arrays.asList((Object) String.valueOf(isApply),
						String.valueOf(isBackup), Toolkit.getCurTime(),
						ServerEnv.getInstance().getUserName(),
						Toolkit.getCurTime(), id, pk_project);
			} else {
				sql = "update nmc_patch set apply=?,isbackup=? ,ts=?,lastmodifier=? where id=? and pk_project=?";
				params = Arrays.asList((Object) String.valueOf(isApply),
						String.valueOf(isBackup), Toolkit.getCurTime(),
						ServerEnv.getInstance().getUserName(), id, pk_project);
			}
			try {
				// The single parameter row is wrapped in a list because execUpdate takes a batch
				// of rows.
				DBUtil.getInstance().execUpdate(sql,
						Arrays.<List<?>> asList(params));
			} catch (Exception e) {
				// Any database failure is reported as a localized message asking the user to
				// configure the patch database first.
				throw new RemoteException(LangResUtil.getInstance().getRes(
						"您还没有配置补丁数据库的相关信息,请先配置补丁数据库的相关信息"));
			}
		}
	}

	/**
	 * Returns the names of non-directory entries under replacement/, in archive order, e.g.
	 * "replacement/lib/x.jar"; the zip is closed in finally even on failure.
	 */
	private List<String> getNeedBackupFile(String patchName)
			throws RemoteException {
		List<String> backups = new ArrayList<String>();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(new File(patchName));
			Enumeration<ZipEntry> en = zipFile.getEntries();
			while (en.hasMoreElements()) {
				ZipEntry zipEntry = en.nextElement();
				if ((zipEntry.getName().startsWith("replacement/"))
						&& (!zipEntry.isDirectory())) {
					backups.add(zipEntry.getName());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return backups;
	}

	/**
	 * Moves each existing target into PATCH_BACKUP_DIR/<id>/ with the same relative path: copy,
	 * keep the modification time, then delete the original.
	 */
	private boolean backupFile(List<String> fileNames, String id) {
		boolean isBackup = false;
		if (!Toolkit.isEmpty(fileNames)) {
			if (!new File(Env.PATCH_BACKUP_DIR).exists()) {
				new File(Env.PATCH_BACKUP_DIR).mkdirs();
			}
			String backDir = Env.PATCH_BACKUP_DIR + File.separator + id;
			for (String fileName : fileNames) {
				// strip the "replacement/" prefix
				fileName = fileName.substring(12);
				if (!Toolkit.isEmpty(fileName)) {
					String resPath = Env.NC_HOME + File.separator + fileName;
					File file = new File(resPath);
					if (file.exists() && isInsideNcHome(file)) {
						String destPath = backDir + File.separator + fileName;
						// Parent directory of the backup copy, created before copying so copyFile
						// has a destination.
						String destDir = destPath.substring(0,
								destPath.lastIndexOf(File.separator));
						if (!new File(destDir).exists()) {
							new File(destDir).mkdirs();
						}
						RespositoryManager.getInstance().copyFile(resPath,
								destPath);

						File destFile = new File(destPath);
						// Copies the original timestamp so a restored file keeps its old
						// modification time.
						destFile.setLastModified(file.lastModified());

						file.delete();
						isBackup = true;
					}
				}
			}
		}
		return isBackup;
	}

	/**
	 * Same prefix stripping as backupFile, but the files are removed without a copy.
	 */
	private void deleteFile(List<String> fileNames) {
		if (!Toolkit.isEmpty(fileNames)) {
			for (String fileName : fileNames) {
				fileName = fileName.substring(12);
				String resPath = Env.NC_HOME + File.separator + fileName;
				File file = new File(resPath);
				if (file.exists() && isInsideNcHome(file))
					file.delete();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links, so an entry like "replacement/../x" that lands
	 * outside NC_HOME gives false. The trailing separator stops a sibling such as NC_HOME2 from
	 * matching, and an IO failure also gives false, leaving the file alone.
	 */
	private static boolean isInsideNcHome(File file) {
		try {
			String base = new File(Env.NC_HOME + File.separator)
					.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base
					: base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null on success or a message explaining the refusal. The reference check runs before
	 * the server check, and files are deleted before the backup is restored.
	 */
	public String rollback(String id, String pk_project) throws RemoteException {
		HashVO patchInfo = RespositoryManager.getInstance().queryPatchByid(id,
				pk_project);
		if (Toolkit.isEmpty(patchInfo)) {
			return "patch not found!";
		}
		String msg = checkPatchReference(id, patchInfo);
		if (!Toolkit.isEmpty(msg)) {
			return msg;
		}

		if (applyNeedServerDown) {
			MwServerInfo[] serverInfos = MonitorEnv.getInstance()
					.getAllServerInfo();
			if (!Toolkit.isEmpty(serverInfos)) {
				for (MwServerInfo serverInfo : serverInfos) {
					if (serverInfo.getStatus() != 0) {
						return "server is not shutdown!";
					}
				}
			}
		}
		List<String> needBackup = null;
		// Always true here because of the early return above.
		if (!Toolkit.isEmpty(patchInfo)) {
			String patchPath = RespositoryManager.getInstance().getDestPath(
					patchInfo);

			needBackup = getNeedBackupFile(patchPath);
			if (!Toolkit.isEmpty(needBackup)) {
				for (String str : needBackup) {
					str = str.substring(12);
					File target = new File(Env.NC_HOME + File.separator + str);
					if (target.exists() && isInsideNcHome(target)) {
						target.delete();
						PatchManager.log("rollback delete file: "
								+ target.getAbsolutePath());
					}
				}
			}

		}

		// Same per-patch directory that backupFile fills.
		String patchDir = Env.PATCH_BACKUP_DIR + id;
		File patchDirFile = new File(patchDir);
		List<File> backup = FileUtil.listFiles(patchDirFile,
				FileFilterFactory.fileFileFilter());

		FileVO vo = new FileVO();
		vo.setId(id);
		vo.setName((String) patchInfo.getAttributeValue("patchname"));
		// Without backup files the nodes still get the delete list, with null content and size 0.
		if (!Toolkit.isEmpty(backup)) {
			if (!new File(Env.PATCH_TEMP_DIR).exists()) {
				new File(Env.PATCH_TEMP_DIR).mkdirs();
			}
			String tmpJar = Env.PATCH_TEMP_DIR + id + ".zip";
			try {
				// The backup directory is zipped, extracted over NC_HOME, and the same zip bytes
				// are sent to the nodes.
				ZipUtil.jar(new File(patchDir), new File(tmpJar), false);
				ZipUtil.unBackJar(new File(tmpJar), new File(Env.NC_HOME
						+ File.separatorChar));
			} catch (IOException e) {
				throw new RemoteException("zip file error!");
			}
			vo.setContent(Toolkit.getFileBytes(tmpJar));
			vo.setFileSize(vo.getContent().length);
			PatchManager.callRemoteNodes("rollback", new Class[] { List.class,
					FileVO.class }, new Object[] { needBackup, vo });
		} else {
			vo.setContent(null);
			vo.setFileSize(0);
			PatchManager.callRemoteNodes("rollback", new Class[] { List.class,
					FileVO.class }, new Object[] { needBackup, vo });
		}

		// Resets both apply and isbackup to false.
		updateApplyIndex(id, false, false, pk_project);
		PatchManager.log("ayyly a patch: $$patchName="
				+ patchInfo.getAttributeValue("patchname") + " $$id=" + id);
		return null;
	}

	/**
	 * Blocks a rollback when a patch applied later (greater ts) in the same nchome and project
	 * lists one of this patch's classes. For example, this "a.B;c.D" against a later "c.D" returns
	 * a message naming c.D and the later id. The nchome and project filters are added only when
	 * non-empty.
	 */
	private String checkPatchReference(String id, HashVO patchInfo)
			throws RemoteException {
		String resourceStr = patchInfo.getStringValue("modifiedJavaClasses");
		String ts = patchInfo.getStringValue("ts");
		String nchome = patchInfo.getStringValue("nchome");
		String pk_project = patchInfo.getStringValue("pk_project");
		if (Toolkit.isEmpty(resourceStr)) {
			return null;
		}

		// Entries are compared as exact strings after splitting on ";".
		String[] resources = resourceStr.split(";");

		List<Object> params = new ArrayList<Object>();
		params.add(ts);
		String sql = "select modifiedJavaClasses,id from nmc_patch where ts>? and apply='true'";
		if (!Toolkit.isEmpty(nchome)) {
			sql = sql + " and nchome=?";
			params.add(nchome);
		}
		if (!Toolkit.isEmpty(pk_project)) {
			sql = sql + " and pk_project=?";
			params.add(pk_project);
		}

		HashVO[] vos = null;
		try {
			vos = DBUtil.getInstance().queryVoBySql(sql, params.toArray());
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}

		if (!Toolkit.isEmpty(vos)) {
			for (HashVO vo : vos) {
				String otherresource = vo
						.getStringValue("modifiedJavaClasses");
				if (!Toolkit.isEmpty(otherresource)) {
					String[] otherresources = otherresource.split(";");
					List<String> otherlist = Arrays.asList(otherresources);
					for (String resource : resources) {
						if (otherlist.contains(resource)) {
							return "[" + resource
									+ LangResUtil.getInstance().getRes("]被更新的补丁[ ")
									+ vo.getStringValue("id")
									+ LangResUtil.getInstance().getRes("]覆盖，请先回滚补丁[")
									+ vo.getStringValue("id") + "]";
						}

					}

				}

			}

		}

		return null;
	}

	/**
	 * Node-side rollback: deletes the listed files, then, if bytes were sent, writes them to a
	 * temp jar, extracts it over NC_HOME and always deletes the temp jar; backup must not be null.
	 */
	public void rollback(List<String> backupClass, FileVO backup)
			throws RemoteException {
		if (!Toolkit.isEmpty(backupClass)) {
			for (String str : backupClass) {
				str = str.substring(12);
				File target = new File(Env.NC_HOME + File.separator + str);
				if (target.exists() && isInsideNcHome(target)) {
					target.delete();
					PatchManager.log("rollback delete file: "
							+ target.getAbsolutePath());
				}
			}
		}
		if (!new File(Env.PATCH_TEMP_DIR).exists()) {
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}
		if (!Toolkit.isEmpty(backup.getContent())) {
			String tmpJar = Env.PATCH_TEMP_DIR + File.separator
					+ backup.getId() + ".jar";
			Toolkit.writeFile(tmpJar, backup.getContent());
			try {
				ZipUtil.unBackJar(new File(tmpJar), new File(Env.NC_HOME
						+ File.separatorChar));
			} catch (IOException e) {
				throw new RemoteException("unjar file error!");
			} finally {
				new File(tmpJar).delete();
			}
		}
		PatchManager.log("rollback a patch: $$patchName="
				+ backup.getName() + " $$id=" + backup.getId());
	}
}
