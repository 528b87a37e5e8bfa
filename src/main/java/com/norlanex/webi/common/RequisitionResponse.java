package com.norlanex.webi.common;

import java.util.List;

/**
 * Represents a web service response holding one page of requisitions.
 */
public class RequisitionResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<Requisition> requisitions;

	public List<Requisition> getRequisitions() {
		return requisitions;
	}
	
	public void setRequisitions(List<Requisition> requisitions) {
		this.requisitions = requisitions;
	}

}
