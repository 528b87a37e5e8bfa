/*
 * Runs calendar events through insert, find by month and year, update and delete in one sequence,
 * with each step relying on the rows left by the step before. Two events in different months let
 * the month filter and the delete be checked against each other.
 */
package com.norlanex.mobile.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlanex.mobile.android.data.CalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventDAOTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private final CalendarEventDAO dao = CalendarEventDAO.get();

	@Test
	public void insertFindUpdateDelete() {
		assertTrue(dao.insert(ctx, event(12, 3, 2012, "Lunch")) > 0);
		assertTrue(dao.insert(ctx, event(2, 4, 2012, "Fair")) > 0);

		// Only the month 3 event matches; the month 4 event is filtered out.
		List<CalendarEvent> march = dao.find(ctx, 3, 2012);
		assertEquals(1, march.size());
		CalendarEvent found = march.get(0);
		assertEquals("Lunch", found.getTitle());
		assertEquals(12, found.getFromDay());
		assertEquals("11:30 AM", found.getStartTime());
		assertTrue(!found.isAllDay());

		found.setTitle("Lunch with Dr. Lee");
		found.setAllDay(true);
		assertEquals(1, dao.update(ctx, found));
		found = dao.find(ctx, 3, 2012).get(0);
		assertEquals("Lunch with Dr. Lee", found.getTitle());
		assertTrue(found.isAllDay());

		assertEquals(1, dao.delete(ctx, found));
		assertTrue(dao.find(ctx, 3, 2012).isEmpty());
		// The other month's event is still there, so delete removed only the one row.
		assertEquals(1, dao.find(ctx, 4, 2012).size());
	}

	/**
	 * Builds a single-day event whose from and to fields match, with the same start and stop times
	 * for every event.
	 */
	private CalendarEvent event(int day, int month, int year, String title) {
		CalendarEvent e = new CalendarEvent();
		e.setFromDay(day);
		e.setFromMonth(month);
		e.setFromYear(year);
		e.setToDay(day);
		e.setToMonth(month);
		e.setToYear(year);
		e.setTitle(title);
		e.setStartTime("11:30 AM");
		e.setStopTime("01:00 PM");
		return e;
	}
}
