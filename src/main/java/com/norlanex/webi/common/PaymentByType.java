/*
 * Serializable record that, for a product and a nodal status, holds three double amounts split
 * into patient, payer and write-off. Each amount defaults to 0.0 and is stored as set, with no
 * totals or checks.
 */
package com.norlanex.webi.common;

import java.io.Serializable;

public class PaymentByType implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String product;
	private String nodalStatus;
	private double patient;
	private double payer;
	private double writeOff;
	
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
	
	public double getPatient() {
		return patient;
	}
	
	public void setPatient(double patient) {
		this.patient = patient;
	}
	
	public double getPayer() {
		return payer;
	}
	
	public void setPayer(double payer) {
		this.payer = payer;
	}
	
	public double getWriteOff() {
		return writeOff;
	}
	
	public void setWriteOff(double writeOff) {
		this.writeOff = writeOff;
	}

}
