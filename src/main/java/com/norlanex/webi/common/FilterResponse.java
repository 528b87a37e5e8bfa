/*
 * Response carrying a list of RequisitionFilter objects on top of BaseResponse. The list stays
 * null until it is set.
 */
package com.norlanex.webi.common;

import com.norlanex.mobile.android.util.RequisitionFilter;

import java.util.List;

public class FilterResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<RequisitionFilter> filters;
	
	public List<RequisitionFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<RequisitionFilter> filters) {
		this.filters = filters;
	}

}
