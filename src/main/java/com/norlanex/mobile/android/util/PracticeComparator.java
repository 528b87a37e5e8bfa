/*
 * Puts practices needing the most attention first. It sorts by on-hold count, descending, then
 * missing-data count, then open-requisition count, and finally by name, ascending. Null practices
 * and null names sort last.
 */
package com.norlanex.mobile.android.util;

import com.norlanex.webi.common.Practice;

import java.util.Comparator;

public class PracticeComparator implements Comparator<Practice> {

	@Override
	public int compare(Practice p1, Practice p2) {
		int i = 0;
		if (p1 == null && p2 == null) {
			i = 0;
		} else if (p1 != null && p2 == null) {
			i = -1;
		} else if (p1 == null && p2 != null) {
			i = 1;
		} else {
			int oh1 = p1.getOnHoldReqCount();
			int md1 = p1.getMissingDataCount();
			int or1 = p1.getOpenReqCount();
			int oh2 = p2.getOnHoldReqCount();
			int md2 = p2.getMissingDataCount();
			int or2 = p2.getOpenReqCount();
			// Subtracting p1 from p2 gives descending order. Example: oh1=3 and oh2=1 give -2, so
			// p1 sorts first.
			if (oh2 - oh1 != 0) {
				i = (oh2 - oh1);
			} else if (md2 - md1 != 0) {
				i = (md2 - md1);
			} else if (or2 - or1 != 0) {
				i = (or2 - or1);
			} else {
				String nm1 = p1.getName();
				String nm2 = p2.getName();
				if (nm1 == null && nm2 == null) {
					i = 0;
				} else if (nm1 != null && nm2 == null) {
					i = -1;
				} else if (nm1 == null && nm2 != null) {
					i = 1;
				} else {
					i = nm1.compareTo(nm2);
				}
			}
		}
		return i;
	}

}
