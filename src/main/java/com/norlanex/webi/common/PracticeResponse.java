/*
 * Adds a list of practices to the error list of BaseResponse; the list is null until setPractices
 * is called.
 */
package com.norlanex.webi.common;

import java.util.List;

/**
 * Represents a web service response holding practices.
 */
public class PracticeResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<Practice> practices;

	public List<Practice> getPractices() {
		return practices;
	}
	
	public void setPractices(List<Practice> practices) {
		this.practices = practices;
	}

}
