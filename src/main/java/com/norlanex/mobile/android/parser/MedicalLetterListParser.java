/*
 * Parses a medical-letter list XML reply into a MedicalLetterListResponse. A MedicalLetters start
 * tag opens a new list, each MedicalLetter element's text is added to it in order, and the end tag
 * stores the list on the response. Error elements add their text attribute as errors, and failures
 * are rethrown unchecked.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.webi.common.MedicalLetterListResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MedicalLetterListParser {
	
	public MedicalLetterListResponse parse(InputStream is) {
		MedicalLetterListResponse response = new MedicalLetterListResponse();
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
	        				
	        			} else if (currentTag.equalsIgnoreCase("MedicalLetters")) {
	        				fileList = new ArrayList<String>();
	        				
	        			} else if (currentTag.equalsIgnoreCase("MedicalLetter")) {
	        				// A MedicalLetter before any MedicalLetters start tag finds fileList
	        				// null and throws. Without a MedicalLetters end tag, the response's
	        				// files are never set.
	        				fileList.add(parser.nextText());
	        			}
						break;
					
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase("MedicalLetters")) {
							response.setFiles(fileList);
						}
						break;
				}
				
				eventType = parser.next();				
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        
		return response;
	}
}
