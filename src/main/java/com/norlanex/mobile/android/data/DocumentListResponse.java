package com.norlanex.mobile.android.data;

import com.norlanex.webi.common.BaseResponse;

import java.util.List;

/**
 * Represents a web service response holding the file names of a document directory; a name
 * ending in "/" is a directory.
 */
public class DocumentListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<String> files;

	public List<String> getFiles() {
		return files;
	}
	
	public void setFiles(List<String> files) {
		this.files = files;
	}

}
