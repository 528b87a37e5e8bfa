/*
 * Holds one requisition's recurrence score and the category, product and nodal status it falls
 * under, as a Serializable bean with plain getters and setters.
 */
package com.norlanex.webi.common;

import java.io.Serializable;

/**
 * Recurrence score of one requisition: its category (Low, Intermediate or High), product and
 * nodal status.
 */
public class RSDistribution implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stored as given; nothing here checks it against Low, Intermediate or High, or against score.
	 */
	private String category;
	private String product;
	private String nodalStatus;
	private int score;

	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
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
	
	public int getScore() {
		return score;
	}
	
	public void setScore(int score) {
		this.score = score;
	}

}
