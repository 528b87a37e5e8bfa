/*
 * Checks how CalendarEvent turns its day, month, year and time strings into Dates, and that the
 * times are dropped once the event is all-day.
 */
package com.norlanex.mobile.android.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.GregorianCalendar;

public class CalendarEventTest {

	@Test
	public void datesTakeTheTimesUnlessAllDay() {
		CalendarEvent e = new CalendarEvent();
		e.setFromDay(12);
		e.setFromMonth(3);
		e.setFromYear(2012);
		e.setToDay(13);
		e.setToMonth(3);
		e.setToYear(2012);
		e.setStartTime("11:30 AM");
		e.setStopTime("01:00 PM");
		// Month 3 becomes 2 because GregorianCalendar months start at zero, and 01:00 PM becomes
		// hour 13.
		assertEquals(new GregorianCalendar(2012, 2, 12, 11, 30).getTime(), e.getFromDate());
		assertEquals(new GregorianCalendar(2012, 2, 13, 13, 0).getTime(), e.getToDate());

		e.setAllDay(true);
		assertEquals(new GregorianCalendar(2012, 2, 12).getTime(), e.getFromDate());
		assertEquals(new GregorianCalendar(2012, 2, 13).getTime(), e.getToDate());
	}
}
