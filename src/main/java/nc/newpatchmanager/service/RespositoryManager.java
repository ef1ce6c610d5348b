/*
 * Singleton over the patch repository: finds a patch record in nmc_patch by id and project, builds
 * its file path from the repository directory and the record's patchname, and reads that file into
 * a FileVO.
 */
package nc.newpatchmanager.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;

/**
 * 补丁库：nmc_patch 中的补丁记录及 Env.PATCH_REPOSITORY_DIR 中的补丁包
 */
public class RespositoryManager {

	private static RespositoryManager instance = null;

	public static RespositoryManager getInstance() {
		if (instance == null) {
			instance = new RespositoryManager();
		}
		return instance;
	}

	private RespositoryManager() {
	}

	/**
	 * 补丁记录，没有时为 null
	 */
	public HashVO queryPatchByid(String id, String pk_project) throws RemoteException {
		HashVO[] vos = null;
		try {
			vos = DBUtil.getInstance().queryVoBySql("select * from nmc_patch where id=? and pk_project=?", id,
					pk_project);
		} catch (Exception e) {
			// Any query failure is rethrown as RemoteException carrying only the message.
			throw new RemoteException(e.getMessage());
		}
		return Toolkit.isEmpty(vos) ? null : vos[0];
	}

	public String getDestPath(HashVO patchInfo) {
		// Plain concatenation, so the directory value must end with a separator: "/repo/" and
		// "p.zip" give "/repo/p.zip".
		return Env.PATCH_REPOSITORY_DIR + patchInfo.getStringValue("patchname");
	}

	public FileVO downdload(String id, String pk_project) throws RemoteException {
		HashVO patchInfo = queryPatchByid(id, pk_project);
		FileVO vo = new FileVO();
		vo.setId(id);
		vo.setName(patchInfo.getStringValue("patchname"));
		vo.setContent(Toolkit.getFileBytes(getDestPath(patchInfo)));
		// The size is the number of bytes read, not a value from the record.
		vo.setFileSize(vo.getContent().length);
		return vo;
	}

	public void copyFile(String src, String dest) {
		try {
			Files.copy(new File(src).toPath(), new File(dest).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
