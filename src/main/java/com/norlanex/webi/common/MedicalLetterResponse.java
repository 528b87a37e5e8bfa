package com.norlanex.webi.common;

import java.util.ArrayList;
import java.util.List;

public class MedicalLetterResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<MedicalLetter> files;

	/**
	 * @return the files
	 */
	public List<MedicalLetter> getFiles() {
		return files;
	}

	/**
	 * @param files the files to set
	 */
	public void setFiles(List<MedicalLetter> files) {
		this.files = files;
	}
	
	/**
	 * Adds the given file to the list
	 * 
	 * @param file file to add
	 */
	public void addFile(MedicalLetter file) {
		// The list is created on the first add, so getFiles stays null until a file is added or
		// setFiles is called. After setFiles, adds go into the caller's own list.
		if (this.files == null) {
			this.files = new ArrayList<MedicalLetter>();
		}
		this.files.add(file);
	}

}
