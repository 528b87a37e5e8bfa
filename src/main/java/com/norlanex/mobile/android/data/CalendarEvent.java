/*
 * Holds one local calendar event: start and end dates kept as separate day, month and year
 * numbers, text fields, an all-day flag and reminder settings. getFromDate and getToDate pair each
 * date with its own time text through toDate, which takes only the hour and minute from that text
 * and ignores it for all-day events.
 */
package com.norlanex.mobile.android.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * An event of the local calendar. Months are 1-12; times are "hh:mm a" texts or blank.
 */
public class CalendarEvent implements Serializable {

	/** The serialVersionUID. */
	private static final long serialVersionUID = 1L;

	private int calendarEventId;
	private int fromDay;
	/**
	 * toDate subtracts one before building the calendar, so 1 becomes Calendar.JANUARY.
	 */
	private int fromMonth;
	private int fromYear;
	private int toDay;
	private int toMonth;
	private int toYear;

	private String title;
	private String url;
	private String description;
	private String location;
	/**
	 * Null or empty is accepted here and leaves the start day at midnight.
	 */
	private String startTime;
	/**
	 * Read the same way as startTime, but only for the end day.
	 */
	private String stopTime;

	private boolean allDay;

	private int reminderMinutes;

	private String reminderEmail;

	public int getCalendarEventId() {
		return calendarEventId;
	}

	public void setCalendarEventId(int calendarEventId) {
		this.calendarEventId = calendarEventId;
	}

	public int getFromDay() {
		return fromDay;
	}

	public void setFromDay(int fromDay) {
		this.fromDay = fromDay;
	}

	public int getFromMonth() {
		return fromMonth;
	}

	public void setFromMonth(int fromMonth) {
		this.fromMonth = fromMonth;
	}

	public int getFromYear() {
		return fromYear;
	}

	public void setFromYear(int fromYear) {
		this.fromYear = fromYear;
	}

	public int getToDay() {
		return toDay;
	}

	public void setToDay(int toDay) {
		this.toDay = toDay;
	}

	public int getToMonth() {
		return toMonth;
	}

	public void setToMonth(int toMonth) {
		this.toMonth = toMonth;
	}

	public int getToYear() {
		return toYear;
	}

	public void setToYear(int toYear) {
		this.toYear = toYear;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public int getReminderMinutes() {
		return reminderMinutes;
	}

	public void setReminderMinutes(int reminderMinutes) {
		this.reminderMinutes = reminderMinutes;
	}

	public String getReminderEmail() {
		return reminderEmail;
	}

	public void setReminderEmail(String reminderEmail) {
		this.reminderEmail = reminderEmail;
	}

	/** The start day, at the start time unless the event lasts all day. */
	public Date getFromDate() {
		return toDate(fromYear, fromMonth, fromDay, startTime);
	}

	/** The end day, at the stop time unless the event lasts all day. */
	public Date getToDate() {
		return toDate(toYear, toMonth, toDay, stopTime);
	}

	/**
	 * Starts from the day at local midnight and replaces only the hour and minute, so seconds and
	 * milliseconds stay zero; month 3, day 5 and "02:30 PM" give the 5th of March at 14:30.
	 */
	private Date toDate(int year, int month, int day, String time) {
		Calendar cal = new GregorianCalendar(year, month - 1, day);
		// A null or empty time keeps midnight, just as an all-day event does.
		if (!allDay && time != null && time.length() > 0) {
			try {
				// The parse yields a time of day on the epoch's first day; reading it back through
				// a Calendar turns the 12-hour text into HOUR_OF_DAY, so "02:30 PM" becomes 14.
				Calendar timeCal = GregorianCalendar.getInstance();
				// The "a" marker is matched against the default locale's AM and PM texts.
				timeCal.setTime(new SimpleDateFormat("hh:mm a").parse(time));
				cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
			} catch (ParseException e) {
				// an unreadable time leaves the start of the day
			}
		}
		return cal.getTime();
	}
}
