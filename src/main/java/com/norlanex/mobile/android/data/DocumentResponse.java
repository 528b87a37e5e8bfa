package com.norlanex.mobile.android.data;

import com.norlanex.webi.common.BaseResponse;

/**
 * Represents a web service response holding the contents of one document.
 */
public class DocumentResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private byte[] fileData;

	public byte[] getFileData() {
		return fileData;
	}
	
	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

}
