/*
 * Parses note XML replies: parseForFind collects every Note element into a NoteResponse, and
 * parseForUpdate returns only the first NoteId. In parseForFind, a Note start tag creates a Note,
 * its child elements fill its fields from their text, and the Note end tag appends it to the list.
 * The list is set on the response once the document has been read, and failures are rethrown
 * unchecked.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.util.Base64;
import com.norlanex.webi.common.Note;
import com.norlanex.webi.common.NoteResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NoteParser {

	public NoteResponse parseForFind(InputStream is) {
		NoteResponse response = new NoteResponse();
		List<Note> noteList = new ArrayList<Note>();
		Note note = null;
		
		try
        {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);

			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT)
			{					
				String currentTag = parser.getName();
				
				if (eventType == XmlPullParser.START_TAG) {						
					// Tag names must match whole, ignoring case, so NoteId does not count as a
					// Note start. Child elements must sit inside a Note, because before the first
					// one note is null and the setter throws.
					if (currentTag.equalsIgnoreCase("Note")) {
       					note = new Note();
       					
					} else if (currentTag.equalsIgnoreCase("NoteId")) {
       					note.setNoteId(parser.nextText());
       					
					} else if (currentTag.equalsIgnoreCase("AccountId")) {
       					note.setAccountId(parser.nextText());
       					
					} else if (currentTag.equalsIgnoreCase("ContactId")) {
       					note.setContactId(parser.nextText());
       					
					} else if (currentTag.equalsIgnoreCase("Date")) {
       					note.setDate(parser.nextText());
       					
					} else if (currentTag.equalsIgnoreCase("Time")) {
       					note.setTime(parser.nextText());
       					
					} else if (currentTag.equalsIgnoreCase("Text")) {
       					note.setText(parser.nextText());
       					
					} else if (currentTag.equalsIgnoreCase("AudioFile")) {
       					String rawData = parser.nextText();
       					
       					// Blank text and the literal string "null" count as no audio and leave the
       					// field unset.
       					if (rawData != null && rawData.trim().length() > 0 && !rawData.equals("null")) {
       						note.setAudioFile(rawData);
       					}
						
       				} else if (currentTag.equalsIgnoreCase("AudioData")) {
       					String rawData = parser.nextText();
       					
       					if (rawData != null && rawData.trim().length() > 0 && !rawData.equals("null")) {
       						// Audio data arrives as Base64 text and is stored as decoded bytes,
       						// after the same blank and "null" check as AudioFile.
       						byte[] decodedData = Base64.decode(rawData);          					
       						note.setAudioData(decodedData);
       					}
					}					
					
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					if (currentTag.equalsIgnoreCase("Note"))
    					noteList.add(note);
				}
	
				eventType = parser.next();
			}
			
			// The list is always set, so a reply with no Note elements yields an empty list.
			response.setNotes(noteList);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
        
		return response;
	}
	
	public String parseForUpdate(InputStream is) {
		String noteId = null;
		
		try
        {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);
			
			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) {						
				if (eventType == XmlPullParser.START_TAG) {
					String currentTag = parser.getName() != null ? parser.getName() : "";
						
					if (currentTag.equalsIgnoreCase("NoteId")) {
						noteId = parser.nextText();
						break;
					}
				}
				
				eventType = parser.next();				
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
        
		// The result is null when the reply has no NoteId element, and the break stops at the
		// first one.
		return noteId;
	}
}
