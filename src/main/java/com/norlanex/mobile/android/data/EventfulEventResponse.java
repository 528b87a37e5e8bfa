package com.norlanex.mobile.android.data;

import com.norlanex.webi.common.BaseResponse;

import java.util.List;

/**
 * Eventful API specific response class.
 */
public class EventfulEventResponse extends BaseResponse {

	/** Default serial version UID */
	private static final long serialVersionUID = 1L;

	/** The list of events. */
	private List<EventfulEvent> events;

	/**
	 * @return the events
	 */
	public List<EventfulEvent> getEvents() {
		// Returns the stored list itself, without a copy. It stays null until setEvents is called.
		return events;
	}

	/**
	 * @param events
	 *            the events to set
	 */
	public void setEvents(List<EventfulEvent> events) {
		this.events = events;
	}

}
