/*
 * Orders trends by formatted nodal status using a fixed rank: Negative, then Positive, then
 * Micromets. Null trends sort last, and so do null statuses.
 */
package com.norlanex.mobile.android.util;

import com.norlanex.webi.common.OrderTrend;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class OrderTrendComparator implements Comparator<OrderTrend> {

	/**
	 * A status's position in this list is its rank.
	 */
	private static final List<String> NODES = new LinkedList<String>();
	static {
		NODES.add("Negative");
		NODES.add("Positive");
		NODES.add("Micromets");
	}
	
	@Override
	public int compare(OrderTrend o1, OrderTrend o2) {
		int i = 0;
		if (o1 == null && o2 == null) {
			i = 0;
		} else if (o1 != null && o2 == null) {
			i = -1;
		} else if (o1 == null && o2 != null) {
			i = 1;
		} else {
			String n1 = StringUtil.formatNodalStatus(o1.getNodalStatus());
			String n2 = StringUtil.formatNodalStatus(o2.getNodalStatus());
			if (n1 == null && n2 == null) {
				i = 0;
			} else if (n1 != null && n2 == null) {
				i = -1;
			} else if (n1 == null && n2 != null) {
				i = 1;
			} else {
				// indexOf is -1 for a status not in the list, so such a status sorts ahead of
				// "Negative". Example: "Micromets" gives 2 and "Negative" gives 0, so Negative
				// sorts first.
				Integer ni1 = NODES.indexOf(n1);
				Integer ni2 = NODES.indexOf(n2);
				i = ni1.compareTo(ni2);
			}
		}
		return i;
	}

}
