package com.norlanex.mobile.android.data;

import java.io.Serializable;

/**
 * The Class RequisitionSortCriteria.
 */
public class RequisitionSortCriteria implements Serializable {

	/**
	 * Static fields are never serialized, so transient has no effect on these constants. Only
	 * sortId and order are written out.
	 */
	public final static transient int DEFAULT = 0;
	public final static transient int RECEIVED_DATE = 1;
	public final static transient int REQ_NUMBER = 2;
	public final static transient int REQ_STATUS = 3;
	public final static transient int TEST_TYPE = 4;
	public final static transient int PHYSICIAN_NAME = 5;
	public final static transient int PRACTICE_NAME = 6;
	
	public final static transient String ORDER_ASC = "asc";
	public final static transient String ORDER_DSC = "dsc";

	/** The serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The sort criteria type. */
	private int sortId;

	/** The order. */
	private String order;

	/**
	 * Instantiates a new requisition sort criteria.
	 */
	public RequisitionSortCriteria() {
		// The default sort is by requisition status, ascending.
		sortId = REQ_STATUS;
		order = ORDER_ASC;
	}

	/**
	 * Instantiates a new requisition sort criteria.
	 * 
	 * @param sortId
	 *            the sort id
	 * @param order
	 *            the order
	 */
	public RequisitionSortCriteria(int sortId, String order) {
		// Neither value is checked: sortId need not be one of the constants above, and order need
		// not be "asc" or "dsc".
		this.sortId = sortId;
		this.order = order;
	}

	@Override
	public String toString() {
		// The default criteria print as "(3,asc)".
		return "(" + this.sortId + "," + this.order + ")";
	}

	/**
	 * Gets the sort id.
	 * 
	 * @return the sort id
	 */
	public int getSortId() {
		return sortId;
	}

	/**
	 * Sets the sort id.
	 * 
	 * @param sortId
	 *            the new sort id
	 */
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	/**
	 * Gets the order.
	 * 
	 * @return the order
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * Sets the order.
	 * 
	 * @param order
	 *            the new order
	 */
	public void setOrder(String order) {
		this.order = order;
	}

}
