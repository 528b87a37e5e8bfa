/*
 * Orders file-list names with nulls last and ".." first, names StringUtil.isDir accepts before
 * other names, and plain String order within each of those two groups.
 */
package com.norlanex.mobile.android.util;

import java.util.Comparator;

/**
 * Comparator that compares two strings.
 */
public class DocumentListComparator implements Comparator<String> {

	public int compare(String o1, String o2) {
		int result = -1; // o1 < o2
		if (o1 == null && o2 == null) {
			result = 0;
		}
		else if (o1 == null && o2 != null) {
			result = 1;
		}
		else if (o1 != null && o2 == null) {
			result = -1;
		}
		else if ("..".equals(o1)) {
			result = -1;
		}
		else if ("..".equals(o2)) {
			result = 1;
		}
		else if (StringUtil.isDir(o1) && StringUtil.isDir(o2)) {
			// Case-sensitive String order, so "B" sorts before "a".
			result = o1.compareTo(o2);
		}
		else if (StringUtil.isDir(o1) && !StringUtil.isDir(o2)) {
			result = -1;
		}
		else if (!StringUtil.isDir(o1) && StringUtil.isDir(o2)) {
			result = 1;
		}
		else {
			result = o1.compareTo(o2);
		}
		
		return result;
	}
}
