/*
 * Holds one SharePoint list, folder or file as a Serializable bean whose setters store text as
 * given and whose getters return it unchanged.
 */
package com.norlanex.webi.common;

import java.io.Serializable;

/**
 * A SharePoint list, folder or file. fileType is "list", "folder" or the file's extension;
 * fileURL is the server-relative path, fileModified "yyyy-MM-dd kk:mm:ss".
 */
public class SharePointDocument implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String fileName;
	private String fileTitle;
	private String fileURL;
	/**
	 * A caller tells lists and folders from files by this text; for a file it holds the extension
	 * rather than a fixed word.
	 */
	private String fileType;
	/**
	 * Kept as text; in that pattern kk is the hour from 1 to 24, so parse it back with that same
	 * pattern.
	 */
	private String fileModified;

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileTitle() {
		return fileTitle;
	}
	
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}
	
	public String getFileURL() {
		return fileURL;
	}
	
	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}
	
	public String getFileType() {
		return fileType;
	}
	
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	public String getFileModified() {
		return fileModified;
	}
	
	public void setFileModified(String fileModified) {
		this.fileModified = fileModified;
	}

}
