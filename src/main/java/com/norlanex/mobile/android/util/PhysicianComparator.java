/*
 * Sorts physicians by last name, ascending and case-sensitive, so uppercase initials come before
 * lowercase ones. Null physicians sort last, and so do null last names.
 */
package com.norlanex.mobile.android.util;

import com.norlanex.webi.common.Physician;

import java.util.Comparator;

public class PhysicianComparator implements Comparator<Physician> {

	@Override
	public int compare(Physician p1, Physician p2) {
		int i = 0;
		if (p1 == null && p2 == null) {
			i = 0;
		} else if (p1 != null && p2 == null) {
			i = -1;
		} else if (p1 == null && p2 != null) {
			i = 1;
		} else {
			String nm1 = p1.getLastName();
			String nm2 = p2.getLastName();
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
		return i;
	}

}
