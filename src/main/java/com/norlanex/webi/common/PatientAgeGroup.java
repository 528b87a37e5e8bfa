/*
 * Holds one age band's patient count as a Serializable bean with plain getters and setters;
 * product and nodalStatus tie it to a group of bands.
 */
package com.norlanex.webi.common;

import java.io.Serializable;

/**
 * Patient count of one age band for a product and nodal status; order (1 to 6) places the band.
 */
public class PatientAgeGroup implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String product;
	private String nodalStatus;
	private String description;
	/**
	 * order, not description, gives the band's place; an unset order is 0, outside the 1 to 6
	 * range.
	 */
	private int order;
	private int count;

	public String getProduct() {
		return product;
	}
	
	public void setProduct(String product) {
		this.product = product;
	}
	
	public String getNodalStatus() {
		return nodalStatus;
	}
	
	public void setNodalStatus(String nodalStatus) {
		this.nodalStatus = nodalStatus;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

}
