package com.norlanex.webi.common;

import java.util.List;

/**
 * Represents a web service response holding the names of the medical letters.
 */
public class MedicalLetterListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<String> files;

	public List<String> getFiles() {
		return files;
	}
	
	public void setFiles(List<String> files) {
		this.files = files;
	}

}
