/*
 * Adds a list of physicians to the error list of BaseResponse; the list stays null until
 * setPhysicians is called.
 */
package com.norlanex.webi.common;

import java.util.List;

/**
 * Represents a web service response holding physicians.
 */
public class PhysicianResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<Physician> physicians;

	public List<Physician> getPhysicians() {
		return physicians;
	}
	
	public void setPhysicians(List<Physician> physicians) {
		this.physicians = physicians;
	}

}
