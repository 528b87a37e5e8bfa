/*
 * Parses a document-download XML reply into a DocumentResponse. Error elements add their text
 * attribute as errors, and the Base64 text of a fileData element is decoded into the response's
 * bytes. Other elements are passed over, and parser, I/O and decoding failures are rethrown
 * unchecked.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.data.DocumentResponse;
import com.norlanex.mobile.android.util.Base64;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DocumentParser {
	
	public DocumentResponse parse(InputStream is) {
		DocumentResponse response = new DocumentResponse();
		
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
	        				
	        			} else if (currentTag.equalsIgnoreCase("fileData")) {
	        				// nextText leaves the parser on the fileData end tag. If several
	        				// fileData elements occur, each one overwrites the bytes of the one
	        				// before.
	        				byte[] fileData = Base64.decode(parser.nextText().getBytes());
	        				response.setFileData(fileData);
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
