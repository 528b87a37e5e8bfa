/*
 * Parses a document-list XML reply into a DocumentListResponse in one forward pass. A DocumentList
 * start tag opens a fresh list, each File element's text is appended to it in document order, and
 * the DocumentList end tag hands the list to the response. Error elements add their text attribute
 * as errors wherever they appear, and parser failures are rethrown unchecked.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.data.DocumentListResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DocumentListParser {

	public DocumentListResponse parse(InputStream is) {
		DocumentListResponse response = new DocumentListResponse();
		List<String> fileList = null;
		
		try
        {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);

			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String currentTag;
				
				switch (eventType) {
					case XmlPullParser.START_TAG:
						currentTag = (parser.getName() != null ? parser.getName() : "");
						
						if (currentTag.equalsIgnoreCase("Error")) {
	        				String text = parser.getAttributeValue(null, "text");
	        				response.addError(text);
	        				
	        			} else if (currentTag.equalsIgnoreCase("DocumentList")) {
	        				fileList = new ArrayList<String>();
	        				
	        			} else if (currentTag.equalsIgnoreCase("File")) {
	        				// File elements must sit inside a DocumentList, because before one
	        				// fileList is null and the add throws, which reaches the caller as a
	        				// RuntimeException.
	        				fileList.add(parser.nextText());
	        			}
						break;
					
					case XmlPullParser.END_TAG:
						currentTag = parser.getName();
						
						if (currentTag.equalsIgnoreCase("DocumentList")) {
							// Without a DocumentList end tag the files are never set, and with
							// several DocumentList elements the last list wins.
							response.setFiles(fileList);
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
}
