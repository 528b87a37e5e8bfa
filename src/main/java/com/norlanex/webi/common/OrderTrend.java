/*
 * Serializable record of one requisition count, keyed by a month string, a product and a nodal
 * status. All keys are stored as plain strings exactly as set, with no parsing or validation. Only
 * getters and setters are present.
 */
package com.norlanex.webi.common;

import java.io.Serializable;

public class OrderTrend implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String requisitionMonth;
	private String product;
	private String nodalStatus;
	/**
	 * This is the only numeric field; it defaults to 0 when never set.
	 */
	private int requisitionCount;

	public String getRequisitionMonth() {
		return requisitionMonth;
	}
	
	public void setRequisitionMonth(String requisitionMonth) {
		this.requisitionMonth = requisitionMonth;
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
	
	public int getRequisitionCount() {
		return requisitionCount;
	}
	
	public void setRequisitionCount(int requisitionCount) {
		this.requisitionCount = requisitionCount;
	}

}
