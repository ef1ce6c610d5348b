/*
 * Serializable value object for a file sent between nodes: an id, a name, the raw bytes, their
 * size and a backup flag that starts false. RespositoryManager fills the id, name, content and
 * size from the patch repository.
 */
package nc.newpatchmanager.service;

import java.io.Serializable;

/**
 * 在节点间传送的文件
 */
public class FileVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private byte[] content;
	private int fileSize;
	private boolean backup = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isBackup() {
		return backup;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}
}
