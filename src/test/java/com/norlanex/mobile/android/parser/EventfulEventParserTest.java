/*
 * Parses public event search replies into EventfulEvent lists and checks each field mapping,
 * including how missing, empty and malformed elements are handled. Whitespace text between
 * elements, self-closing events and empty image elements must not shift or drop events.
 */
package com.norlanex.mobile.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlanex.mobile.android.data.EventfulEvent;
import com.norlanex.mobile.android.data.EventfulEventResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Public events search replies. */
@RunWith(RobolectricTestRunner.class)
public class EventfulEventParserTest {

	@Test
	public void eventsWithImageAndLocation() {
		EventfulEventResponse r = new EventfulEventParser().parse(Reply.of("<search>\n<total_items>2</total_items>\n<events>\n"
				+ "<event id=\"E1\">\n<title>Health fair</title>\n<url>http://events.example/e/1</url>\n"
				+ "<description>&lt;p&gt;Screening&lt;/p&gt;</description>\n"
				+ "<start_time>05/12/2012 09:00:00</start_time>\n"
				+ "<venue_address>1 Main St</venue_address>\n<city_name>Austin</city_name>\n"
				+ "<latitude>30.27</latitude>\n<longitude>-97.74</longitude>\n<all_day>0</all_day>\n"
				+ "<image>\n<url>http://events.example/i.jpg</url>\n<width>48</width>\n</image>\n</event>\n"
				+ "<event id=\"E2\">\n<title>Walk</title>\n<latitude></latitude>\n<all_day>1</all_day>\n<image/>\n</event>\n"
				+ "</events>\n</search>"));
		assertEquals(2, r.getEvents().size());
		EventfulEvent e = r.getEvents().get(0);
		assertEquals("Health fair", e.getTitle());
		// The escaped markup in description is unescaped once, so the event keeps literal HTML
		// tags.
		assertEquals("<p>Screening</p>", e.getDescription());
		assertEquals("05/12/2012 09:00:00", e.getStartTime());
		assertEquals("1 Main St", e.getAddress());
		assertEquals("Austin", e.getCity());
		assertEquals(30.27, e.getLatitude(), 0);
		assertEquals(-97.74, e.getLongitude(), 0);
		// all_day is read as 0 for false and 1 for true.
		assertFalse(e.isAllDay());
		assertEquals("http://events.example/i.jpg", e.getImageUrl());
		EventfulEvent walk = r.getEvents().get(1);
		assertEquals("Walk", walk.getTitle());
		assertTrue(walk.isAllDay());
		// An empty latitude reads as 0, and an image element with no url gives a null image URL.
		assertEquals(0, walk.getLatitude(), 0);
		assertNull(walk.getImageUrl());
	}

	@Test
	public void eventsWithoutImageOrWhitespaceAndEmptyEvents() {
		EventfulEventResponse r = new EventfulEventParser().parse(Reply.of("<search><events>"
				+ "<event>\n<title>Run</title>\n<city_name>Austin</city_name>\n</event>"
				+ "<event/><event><title>Swim</title><image/></event></events></search>"));
		assertEquals(3, r.getEvents().size());
		assertEquals("Austin", r.getEvents().get(0).getCity());
		// An empty event element still yields an event, with null fields, so list positions match
		// the reply.
		assertNull(r.getEvents().get(1).getTitle());
		assertEquals("Swim", r.getEvents().get(2).getTitle());
	}

	@Test
	public void noEventsAndUnreadableReply() {
		// An events element that holds only whitespace gives an empty list, not null.
		assertTrue(new EventfulEventParser().parse(Reply.of("<search><events>\n</events></search>")).getEvents().isEmpty());
		try {
			// A latitude that is not a number must make parse throw; unlike an empty latitude, it
			// does not fall back to 0.
			new EventfulEventParser().parse(Reply.of(
					"<search><events><event>\n<latitude>north</latitude><image/></event></events></search>"));
			// This is thrown if parse returns normally, so the test fails instead of passing
			// silently; being an Error, it is not caught by the RuntimeException catch below.
			throw new AssertionError("no exception");
		} catch (RuntimeException expected) {
		}
	}
}
