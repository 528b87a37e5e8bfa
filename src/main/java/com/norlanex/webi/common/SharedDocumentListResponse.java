package com.norlanex.webi.common;

import java.util.List;

/**
 * Represents a web service response listing SharePoint documents; title is the heading shown
 * above the list.
 */
public class SharedDocumentListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<SharePointDocument> docs;
	private String title;

	public List<SharePointDocument> getDocs() {
		return docs;
	}
	
	public void setDocs(List<SharePointDocument> docs) {
		this.docs = docs;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

}
