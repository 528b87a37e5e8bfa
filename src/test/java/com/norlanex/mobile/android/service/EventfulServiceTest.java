/*
 * Calls EventfulService.getEvents while the StubServer rule points the event search URL at a local
 * server, then checks the events list handed back in an EventfulEventResponse.
 */
package com.norlanex.mobile.android.service;

import static com.norlanex.mobile.android.service.StubServer.reply;
import static org.junit.Assert.assertEquals;

import com.norlanex.mobile.android.data.EventfulEvent;
import com.norlanex.mobile.android.data.EventfulEventResponse;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventfulServiceTest {

	@Rule
	public StubServer server = new StubServer();

	@Test
	public void searchAroundACityGivesTheListsTimes() {
		List<EventfulEvent> events = ((EventfulEventResponse) reply(h -> EventfulService.get().getEvents("cancer", "Austin,TX", 25, h))).getEvents();
		assertEquals(2, events.size());
		EventfulEvent walk = events.get(0);
		assertEquals("Breast Cancer Awareness Walk", walk.getTitle());
		// The test expects the first event six days after today, with start and stop times
		// formatted as MM/dd/yyyy HH:mm:ss, so the expected day is computed from the current date.
		String day = LocalDate.now().plusDays(6).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		assertEquals(day + " 08:00:00", walk.getStartTime());
		assertEquals(day + " 12:00:00", walk.getStopTime());
		assertEquals("Colon Cancer Screening Day", events.get(1).getTitle());
	}
}
