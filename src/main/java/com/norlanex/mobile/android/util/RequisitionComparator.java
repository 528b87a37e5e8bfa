/*
 * Orders requisitions for a list by one of six fields. The field is chosen by a sort id, and a
 * flag picks ascending or descending; both come from the constructor or the setters. compare
 * handles null requisitions itself, then dispatches on the sort id to one private helper. Each
 * helper reads one value from both requisitions, orders null values after non-null ones, and
 * negates its result when descending is set. Both fields are read on every call, so changing them
 * only affects later comparisons.
 */
package com.norlanex.mobile.android.util;

import com.norlanex.webi.common.Requisition;

import java.util.Comparator;

public class RequisitionComparator implements Comparator<Requisition> {
	
	/**
	 * Defaults to 3, so a comparator built with the no-argument constructor sorts by status,
	 * ascending.
	 */
	private int sortId = 3;
	private boolean descending = false;
	
	// Constructors
	public RequisitionComparator(){}
	
	public RequisitionComparator(int sortId, boolean isDescending) {
		this.sortId = sortId;
		this.descending = isDescending;
	}
	
	// Methods
	// Sort ids: 1 received date, 2 requisition number, 3 status, 4 test type,
	// 5 physician name, 6 practice name; anything else sorts by status
	public int compare(Requisition o1, Requisition o2) {
		int compared = 1;
		
		// Null requisitions sort after non-null ones in both directions, because this check runs
		// before any helper applies the descending flip.
		if( o1 == null && o2 == null ){
			compared = 0;
		} else if( o1 != null && o2 == null ){
			compared = -1;
		} else if( o1 == null && o2 != null ){
			compared = 1;
		} else {
			if( this.sortId == 1 ){
				compared = compareByReceivedDate( o1, o2 );
			} else if( this.sortId == 2 ){
				compared = compareByReqNumber( o1, o2 );
			} else if( this.sortId == 3 ){
				compared = compareByReqStatus( o1, o2 );
			} else if( this.sortId == 4 ){
				compared = compareByTestType( o1, o2 );
			} else if( this.sortId == 5 ){
				compared = compareByPhysicianName( o1, o2 );
			} else if( this.sortId == 6 ){
				compared = compareByPracticeName( o1, o2 );
			} else {
				// Ids outside 1 to 6, including 0 and negative values, fall back to the status
				// order.
				compared = compareByReqStatus( o1, o2 );
			}
		}
		return compared;
	}
	
	/**
	 * Dates are compared as strings, so the order follows characters rather than parsed dates. A
	 * missing date sorts last when ascending and first when descending, since the flip below also
	 * applies to the null cases.
	 */
	private int compareByReceivedDate( Requisition o1, Requisition o2 ){
		String myO1 = o1.getRequisitionReceivedDate();
		String myO2 = o2.getRequisitionReceivedDate();
		
		int compared = 1;
		
		if( myO1 == null && myO2 == null ){
			compared = 0;
		} else if( myO1 != null && myO2 == null ){
			compared = -1;
		} else if( myO1 == null && myO2 != null ){
			compared = 1;
		} else {
			compared = myO1.compareTo(myO2);
		}
		
		// Flip the returned value if descending order is requested
		if( this.descending ){
			compared = -compared;
		}
		return compared;
	}
	
	private int compareByReqNumber( Requisition o1, Requisition o2 ){
		String myO1 = o1.getRequisitionNumber();
		String myO2 = o2.getRequisitionNumber();
		
		int compared = 1;
		
		if( myO1 == null && myO2 == null ){
			compared = 0;
		} else if( myO1 != null && myO2 == null ){
			compared = -1;
		} else if( myO1 == null && myO2 != null ){
			compared = 1;
		} else {
			// String.compareTo is case-sensitive, so "B100" sorts before "a100" because uppercase
			// letters have lower char values.
			compared = myO1.compareTo(myO2);
		}
		
		// Flip the returned value if descending order is requested
		if( this.descending ){
			compared = -compared;
		}
		return compared;
	}
	
	/**
	 * Ranks by three flags, each 0 or 1: on hold, a case subject equal to "Missing data" ignoring
	 * case, and a non-null status line. Each later flag only breaks ties left by the earlier ones.
	 * Subtracting o1's flag from o2's puts the flagged requisition first: o1 on hold and o2 not
	 * gives 0 - 1 = -1, so o1 comes first when ascending. Requisitions equal on all three flags
	 * return 0.
	 */
	private int compareByReqStatus( Requisition o1, Requisition o2 ){
		int o1_onhold = 0;
		int o1_missData = 0;
		int o1_other = 0;
		
		int o2_onhold = 0;
		int o2_missData = 0;
		int o2_other = 0;
		
		int compared = 0;
		
		if( o1.isOnHold() ) {
			o1_onhold = 1;
		}
		if( o1.getCaseSubject()!=null && o1.getCaseSubject().equalsIgnoreCase("Missing data") ){
			o1_missData = 1;
		}
		if( o1.getStatusLine() != null ){
			o1_other = 1;
		}
		
		if( o2.isOnHold() ) {
			o2_onhold = 1;
		}
		if( o2.getCaseSubject()!=null && o2.getCaseSubject().equalsIgnoreCase("Missing data") ){
			o2_missData = 1;
		}
		if( o2.getStatusLine() != null ){
			o2_other = 1;
		}
		
		if( o2_onhold - o1_onhold != 0 ){
			compared = o2_onhold - o1_onhold;
		}
		if( compared == 0 && o2_missData - o1_missData != 0 ){
			compared = o2_missData - o1_missData;
		}
		if( compared == 0 && o2_other - o1_other != 0 ){
			compared = o2_other - o1_other;
		}
		
		// Flip the returned value if descending order is requested
		if( this.descending ){
			compared = -compared;
		}
		return compared;
	}
	
	private int compareByTestType( Requisition o1, Requisition o2 ){
		String myO1 = o1.getProduct();
		String myO2 = o2.getProduct();
		
		int compared = 1;
		
		if( myO1 == null && myO2 == null ){
			compared = 0;
		} else if( myO1 != null && myO2 == null ){
			compared = -1;
		} else if( myO1 == null && myO2 != null ){
			compared = 1;
		} else {
			compared = myO1.compareTo(myO2);
		}
		
		// Flip the returned value if descending order is requested
		if( this.descending ){
			compared = -compared;
		}
		return compared;
	}
	
	/**
	 * Compares the text built by StringUtil.formatName, salutation first, so names group by
	 * salutation before first name; "Dr. Zed" sorts before "Mr. Abe".
	 */
	private int compareByPhysicianName( Requisition o1, Requisition o2 ){
		String myO1 = StringUtil.formatName(o1);
		String myO2 = StringUtil.formatName(o2);
		
		int compared = 1;
		
		if( myO1 == null && myO2 == null ){
			compared = 0;
		} else if( myO1 != null && myO2 == null ){
			compared = -1;
		} else if( myO1 == null && myO2 != null ){
			compared = 1;
		} else {
			compared = myO1.compareTo(myO2);
		}
		
		// Flip the returned value if descending order is requested
		if( this.descending ){
			compared = -compared;
		}
		return compared;
	}
	
	private int compareByPracticeName( Requisition o1, Requisition o2 ){
		String myO1 = o1.getPracticeName();
		String myO2 = o2.getPracticeName();
		
		int compared = 1;
		
		if( myO1 == null && myO2 == null ){
			compared = 0;
		} else if( myO1 != null && myO2 == null ){
			compared = -1;
		} else if( myO1 == null && myO2 != null ){
			compared = 1;
		} else {
			compared = myO1.compareTo(myO2);
		}
		
		// Flip the returned value if descending order is requested
		if( this.descending ){
			compared = -compared;
		}
		return compared;
	}
	
	
	// Getters and Setters
	public int getSortId() {
		return sortId;
	}
	/**
	 * Takes effect on the next compare call; no range check is made, and values outside 1 to 6
	 * sort by status.
	 */
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	
	public boolean isDescending() {
		return descending;
	}
	public void setDescending(boolean descending) {
		this.descending = descending;
	}
	
}
