/*
 * Orders requisition summaries by product name with String.compareTo. Null summaries, and then
 * null product names, go after non-null ones; there is no descending option.
 */
package com.norlanex.mobile.android.util;

import com.norlanex.webi.common.RequisitionSummary;

import java.util.Comparator;

public class RequisitionSummaryComparator implements Comparator<RequisitionSummary> {
	
	/**
	 * Two null summaries, or two summaries with null products, compare as equal and return 0.
	 */
	public int compare(RequisitionSummary rs1, RequisitionSummary rs2) {
		int compared = 0;
		
		if( rs1 == null && rs2 == null ){
			compared = 0;
		} else if( rs1 != null && rs2 == null ){
			compared = -1;
		} else if( rs1 == null && rs2 != null ){
			compared = 1;
		} else {
			String myO1 = rs1.getProduct();
			String myO2 = rs2.getProduct();
			
			if( myO1 == null && myO2 == null ){
				compared = 0;
			} else if( myO1 != null && myO2 == null ){
				compared = -1;
			} else if( myO1 == null && myO2 != null ){
				compared = 1;
			} else {
				compared = myO1.compareTo(myO2);
			}
		}
		return compared;
	}
	
}
