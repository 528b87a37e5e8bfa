/*
 * Orders notes newest first. Null notes sort after non-null ones. Other notes compare by parsed
 * date, descending, and ties fall back to parsed time, also descending.
 */
package com.norlanex.mobile.android.util;

import com.norlanex.webi.common.Note;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class NoteComparator implements Comparator<Note> {

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	
	
	@Override
	public int compare(Note p1, Note p2) {
		int i = 0;
		if (p1 == null && p2 == null) {
			i = 0;
		} else if (p1 != null && p2 == null) {
			i = -1;
		} else if (p1 == null && p2 != null) {
			i = 1;
		} else {
			try {
				String d1 = p1.getDate();
				String d2 = p2.getDate();
				// Comparing d2 to d1 reverses the natural order, so the later note gets a negative
				// result and comes first.
				i = dateFormat.parse(d2).compareTo(dateFormat.parse(d1));
				if (i == 0) {
					String t1 = p1.getTime();
					String t2 = p2.getTime();
	    			// Example on equal dates: "2:30 PM" parses later than "9:15 AM", so the 2:30
	    			// PM note sorts first.
	    			i = timeFormat.parse(t2).compareTo(timeFormat.parse(t1));
				}
			} catch (ParseException e) {
				// An unparseable date or time makes the pair compare as equal.
				i = 0;
			}
		}
		return i;
	}

}
