package com.norlanex.mobile.android.util;

import java.util.List;

/**
 * Null-safe checks for lists.
 */
public class ListUtil {

	/**
	 * Checks if the list is either null or empty
	 * @param list The list to check
	 * @return true if the list is either null or empty
	 */
	public static boolean isEmpty(List<?> list) {
		return (list == null || list.isEmpty());
	}
}
