/*
 * Parses a medical-letter download XML reply into a MedicalLetterResponse that holds one
 * MedicalLetter per MedicalLetterFile element. Each such start tag creates a letter, its fileName
 * and Base64 fileData children fill it, and its end tag adds it to the response. Error elements
 * add their text attribute as errors, and failures, decoding included, are rethrown unchecked.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.util.Base64;
import com.norlanex.webi.common.MedicalLetter;
import com.norlanex.webi.common.MedicalLetterResponse;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MedicalLetterFileParser {

	public MedicalLetterResponse parse(InputStream is) {
		MedicalLetterResponse response = new MedicalLetterResponse();
		MedicalLetter letter = null;
		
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
	        				
	        			} else if (currentTag.equalsIgnoreCase("MedicalLetterFile")) {
	        				letter = new MedicalLetter();
	        				
	        			} else if (currentTag.equalsIgnoreCase("fileName")) {
	        				// fileName and fileData must be nested in a MedicalLetterFile, because
	        				// before the first one letter is null and the setter throws.
	        				letter.setFileName(parser.nextText());
	        				
	        			} else if (currentTag.equalsIgnoreCase("fileData")) {
	        				byte[] fileData = Base64.decode(parser.nextText().getBytes());
	        				letter.setFileData(fileData);	        				
	        			}
						break;
						
					case XmlPullParser.END_TAG:
						// An end tag always has a name, so getName needs no null guard here.
						if (parser.getName().equalsIgnoreCase("MedicalLetterFile")) {
							response.addFile(letter);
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
