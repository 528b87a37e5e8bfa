/*
 * Serializable value holder pairing a product and a request date, kept as a plain string, with a
 * request count. It has no logic beyond getters and setters.
 */
package com.norlanex.webi.common;

import java.io.Serializable;

public class DailySale implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String product;
	private String reqDate;
	private int reqCount;
	
	public String getReqDate() {
		return reqDate;
	}
	
	public void setReqDate(String reqDate) {
		this.reqDate = reqDate;
	}
	
	public String getProduct() {
		return product;
	}
	
	public void setProduct(String product) {
		this.product = product;
	}
	
	public int getReqCount() {
		return reqCount;
	}
	
	public void setReqCount(int reqCount) {
		this.reqCount = reqCount;
	}	

}
