/*
 * Turns an XML event feed into an EventfulEventResponse. On each event start tag, parse hands its
 * parser to parseEvent, which fills a new EventfulEvent from the child elements. parse then adds
 * the event to its list when the event end tag arrives, and stores the list on the response when
 * the events element closes. Parser, I/O and number-format failures are rethrown unchecked.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.data.EventfulEvent;
import com.norlanex.mobile.android.data.EventfulEventResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EventfulEventParser {
	
	public EventfulEventResponse parse(InputStream is) {
		EventfulEventResponse response = new EventfulEventResponse();
		List<EventfulEvent> eventList = null;
		EventfulEvent event = null;
		
		try
        {			
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);

			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag;
				
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String currentTag = (parser.getName() != null ? parser.getName() : "");

						if (currentTag.equalsIgnoreCase("events")) {
	        				eventList = new ArrayList<EventfulEvent>();
	        				
	        			} else if (currentTag.equalsIgnoreCase("event")) {
	        				event = new EventfulEvent();
	        				parseEvent(parser, event);
	        				// parseEvent stops on the event's end tag or inside the event, so the
	        				// tag it stops on is read again here rather than skipped.
	        				eventType = parser.getEventType();
	        				continue;
	        			}
						break;
						
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						
						if (tag.equalsIgnoreCase("events")) {
							response.setEvents(eventList);
							
						} else if (tag.equalsIgnoreCase("event")) {
							// An event end tag must come after an events start tag, because
							// otherwise eventList is null and the add throws.
							eventList.add(event);
						}
						break;
				}
				
				eventType = parser.next();
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
        
		return response;
	}
	
	private void parseEvent (XmlPullParser parser, EventfulEvent event) throws XmlPullParserException, IOException {
		//read event data
		if (event != null) {
			String tag = null;
			int eventType = parser.getEventType();
			
			// The loop runs until an end tag named exactly "event", matched case-sensitively. tag
			// starts as null, so the first pass always runs. Each field is read with nextText,
			// which leaves the parser on that field's end tag for the next call to next to step
			// past.
			while (eventType != XmlPullParser.END_TAG || !"event".equals(tag)) {				
				eventType = parser.next();
				tag = parser.getName() != null ? parser.getName() : "";
				
				if (eventType == XmlPullParser.START_TAG) {
					if (tag.equalsIgnoreCase("title")) {
						event.setTitle(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("url")) {
						event.setUrl(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("description")) {
						event.setDescription(parser.nextText());
					
					} else if (tag.equalsIgnoreCase("start_time")) {
						event.setStartTime(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("stop_time")) {
						event.setStopTime(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("venue_name")) {
						event.setVenueName(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("venue_address")) {
						event.setAddress(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("city_name")) {
						event.setCity(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("region_name")) {
						event.setRegionName(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("region_abbr")) {
						event.setRegionCode(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("postal_code")) {
						event.setPostalCode(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("country_name")) {
						event.setCountryName(parser.nextText());
					
					} else if (tag.equalsIgnoreCase("country_abbr")) {
						event.setCountryCode(parser.nextText());
						
					} else if (tag.equalsIgnoreCase("latitude")) {
						String lat = parser.nextText();
						// Blank or missing text gives 0. Otherwise Double.parseDouble reads the
						// text and accepts surrounding spaces, so " 40.5 " gives 40.5, while
						// non-numeric text throws.
						event.setLatitude(lat != null && lat.trim().length() > 0 ? Double.parseDouble(lat) : 0);
						
					} else if (tag.equalsIgnoreCase("longitude")) {
						String lng = parser.nextText();
						event.setLongitude(lng != null && lng.trim().length() > 0 ? Double.parseDouble(lng) : 0);
						
					} else if (tag.equalsIgnoreCase("all_day")) {
						String allDay = parser.nextText();
						// Only the exact text "1" marks an all-day event; "0", "true" and an empty
						// element all give false.
						event.setAllDay(allDay != null && "1".equals(allDay));
				
					} else if (tag.equalsIgnoreCase("image")) {
						//read image data
						eventType = parser.next();
						// One text event, such as whitespace between tags, is skipped so that the
						// parser lands on the image's first child or on its own end tag.
						if (eventType == XmlPullParser.TEXT) {
							eventType = parser.next();
						}
						
						tag = parser.getName() != null ? parser.getName() : "";
						// An empty image element ends here; otherwise the first child's text is
						// taken as the image URL. Both branches leave the loop, so parseEvent
						// returns before the event end tag. parse then continues from this
						// position, its switch sets no event fields, and it adds the event when
						// the end tag comes.
						if (tag.equalsIgnoreCase("image") && eventType == XmlPullParser.END_TAG) {
							break;
							
						} else {
							String imageUrl = parser.nextText();
							event.setImageUrl(imageUrl);
							break;
						}
					}
				}
			}
		}
	}
}
