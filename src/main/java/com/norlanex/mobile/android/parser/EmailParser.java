/*
 * Reads the reply to an e-mail send request and reports whether its first success element says
 * true.
 */
package com.norlanex.mobile.android.parser;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EmailParser {
	
	public Boolean parseSend(InputStream is) {
		Boolean result = null;
		
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);
			
			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String currentTag;
				
				switch (eventType) {
					case XmlPullParser.START_TAG:
						currentTag = (parser.getName() != null ? parser.getName() : "");
						
						if (currentTag.equalsIgnoreCase("success")) {
							String resultStr = parser.nextText();
							// Only text equal to "true", ignoring case, gives true. Any other
							// text, such as "false", returns null at once, and so does a reply
							// with no success element, so callers see true or null and never
							// false.
							if (resultStr != null && resultStr.equalsIgnoreCase("true")) {
								result = true;
							}
							return result;
						}
						break;
				}
				
				eventType = parser.next();				
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        
		return result;
	}
}
