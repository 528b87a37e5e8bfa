/*
 * Holds app-wide settings in plain fields: PAS credentials, report URL, coach screen settings,
 * event search location and the last stop time. Only getEventLocation derives a value, picking one
 * search location string from the city, state and postal code fields.
 */
package com.norlanex.mobile.android.data;

import com.norlanex.mobile.android.util.StringUtil;

public class ApplicationState {

	/** The PAS username. */
	private String pasUserName;

	/** The PAS password. */
	private String pasPassword;

	/** The report URL. */
	private String reportUrl;

	/** Should the coach home screen intro page be hidden? */
	private int hideCoachIntro = 0;

	/**
	 * Starts at 1, while hideCoachIntro starts at 0.
	 */
	private int autoplayCoachVideo = 1;

	/** The radius for events search */
	private int eventRadius;

	/** event search city */
	private String eventCity;

	/** event search state */
	private String eventState;

	/** event search postal code */
	private String eventPostalCode;

	/** Last time application went on "Stop" state in milliseconds*/
	private long lastOnStopTime;

	public String getPasUserName() {
		return pasUserName;
	}

	public void setPasUserName(String pasUserName) {
		this.pasUserName = pasUserName;
	}

	public String getPasPassword() {
		return pasPassword;
	}

	public void setPasPassword(String pasPassword) {
		this.pasPassword = pasPassword;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public void setHideCoachIntro(int hideCoachIntro) {
		this.hideCoachIntro = hideCoachIntro;
	}

	public int getHideCoachIntro() {
		return hideCoachIntro;
	}

	public int getAutoplayCoachVideo() {
		return autoplayCoachVideo;
	}

	public void setAutoplayCoachVideo(int autoplayCoachVideo) {
		this.autoplayCoachVideo = autoplayCoachVideo;
	}

	public void setEventRadius(int eventRadius) {
		this.eventRadius = eventRadius;
	}

	public int getEventRadius() {
		return eventRadius;
	}

	public String getEventCity() {
		return eventCity;
	}

	public void setEventCity(String eventCity) {
		this.eventCity = eventCity;
	}

	public String getEventState() {
		return eventState;
	}

	public void setEventState(String eventState) {
		this.eventState = eventState;
	}

	public String getEventPostalCode() {
		return eventPostalCode;
	}

	public void setEventPostalCode(String eventPostalCode) {
		this.eventPostalCode = eventPostalCode;
	}

	/**
	 * Postal code wins when set; otherwise city with an optional ",state" suffix; otherwise state
	 * alone. With city "Springfield", state "IL" and no postal code, the result is
	 * "Springfield,IL". When none of the three is set, it returns "United States".
	 */
	public String getEventLocation() {
		String location = null;
		// Set here means accepted by StringUtil.isSet. Because at least one field passed this
		// check, one of the three inner branches assigns location, so it is never null on this
		// path.
		if (StringUtil.isSet(eventCity) || StringUtil.isSet(eventState) || StringUtil.isSet(eventPostalCode)) {
			if (StringUtil.isSet(eventPostalCode)) {
				location = eventPostalCode;
			} else if (StringUtil.isSet(eventCity)) {
				// The comma is added with no space, and only when a state is set.
				location = eventCity + (StringUtil.isSet(eventState) ? ("," + eventState) : "");
			} else if (StringUtil.isSet(eventState)) {
				location = eventState;
			}
		} else {
			location = "United States";
		}
		return location;
	}

	public void setLastOnStopTime(long lastOnStopTime) {
		this.lastOnStopTime = lastOnStopTime;
	}

	public long getLastOnStopTime() {
		return lastOnStopTime;
	}

}
