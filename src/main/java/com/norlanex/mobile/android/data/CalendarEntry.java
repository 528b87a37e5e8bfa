package com.norlanex.mobile.android.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A row of the calendar month list: a day (month 1-12) and one of its events, or none.
 */
public class CalendarEntry implements Serializable {

	/** The serialVersionUID. */
	private static final long serialVersionUID = 1L;

	private int day;

	private int month;

	private int year;

	private CalendarEvent event;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public CalendarEvent getEvent() {
		return event;
	}

	public void setEvent(CalendarEvent event) {
		this.event = event;
	}

	/** The entry's day at midnight. */
	public Calendar getDate() {
		return new GregorianCalendar(year, month - 1, day);
	}
}
