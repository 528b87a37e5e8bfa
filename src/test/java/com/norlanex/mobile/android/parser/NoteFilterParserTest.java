/*
 * Checks the note and filter parsers on find, save and delete replies. Find replies become lists
 * of Note or RequisitionFilter objects, while save and delete replies reduce to a single id, or to
 * null when the reply is an error. The filter test writes a filter with getFilterString and reads
 * it back through FilterParser, so both sides must use the same format.
 */
package com.norlanex.mobile.android.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlanex.mobile.android.util.RequisitionFilter;
import com.norlanex.webi.common.FilterResponse;
import com.norlanex.webi.common.Note;
import com.norlanex.webi.common.NoteResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** /findNotes, /saveNote, /deleteNote and /findFilters, /saveFilter, /deleteFilter replies. */
@RunWith(RobolectricTestRunner.class)
public class NoteFilterParserTest {

	@Test
	public void notesWithAndWithoutRecording() {
		NoteResponse r = new NoteParser().parseForFind(Reply.of("<Notes>"
				+ "<Note><NoteId>42</NoteId><Date>Mar 05, 2012</Date><Time>3:07 PM</Time>"
				+ "<Text>Call back &amp; confirm</Text><AudioFile>/sdcard/notes/1330960000000.3gp</AudioFile>"
				+ "<AudioData>AAEC\n/w==</AudioData></Note>"
				+ "<Note><NoteId>43</NoteId><ContactId>C1</ContactId><Text>Met</Text>"
				+ "<AudioFile>null</AudioFile><AudioData> </AudioData></Note></Notes>"));
		assertEquals(2, r.getNotes().size());
		Note n = r.getNotes().get(0);
		assertEquals("42", n.getNoteId());
		assertEquals("Mar 05, 2012", n.getDate());
		assertEquals("3:07 PM", n.getTime());
		assertEquals("Call back & confirm", n.getText());
		assertEquals("/sdcard/notes/1330960000000.3gp", n.getAudioFile());
		// The line break embedded in the Base64 AudioData is skipped when decoding.
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, n.getAudioData());
		Note plain = r.getNotes().get(1);
		assertEquals("C1", plain.getContactId());
		// The literal text null in AudioFile and a blank AudioData both map to null, not to a path
		// or an empty array.
		assertNull(plain.getAudioFile());
		assertNull(plain.getAudioData());
	}

	@Test
	public void savedFilterValueIsReadBack() {
		RequisitionFilter saved = new RequisitionFilter();
		saved.addValue("FromDate", "2012-01-01");
		saved.addValue("Status", "OnHold,Closed");
		saved.addValue("Physician", "Dr. Ann Lee;Bob Roe");
		// Values holding a comma, a semicolon and an empty string check that the encoding survives
		// separators and blanks.
		saved.addValue("Product", "");

		FilterResponse r = new FilterParser().parseForFind(Reply.of("<Filters>"
				+ "<Filter><FilterId>7</FilterId><FilterName>Mine</FilterName><FilterValue>"
				+ saved.getFilterString() + "</FilterValue></Filter>"
				+ "<Filter><FilterId>8</FilterId><FilterName>All</FilterName><FilterValue/></Filter></Filters>"));
		assertEquals(2, r.getFilters().size());
		RequisitionFilter f = r.getFilters().get(0);
		assertEquals("7", f.getId());
		assertEquals("Mine", f.getName());
		// The entries are compared as ordered lists, so the parsed filter must keep the same keys,
		// values and order.
		assertEquals(new ArrayList<Object>(saved.getValues().entrySet()), new ArrayList<Object>(f.getValues().entrySet()));
		// An empty FilterValue element gives a filter with no values.
		assertTrue(r.getFilters().get(1).isEmpty());
	}

	@Test
	public void savedOrDeletedIdOrNone() {
		// When a reply has two NoteId elements, the first one is returned.
		assertEquals("42", new NoteParser().parseForUpdate(Reply.of("<Note><NoteId>42</NoteId><NoteId>9</NoteId></Note>")));
		// An error reply gives null from parseForUpdate for notes and for filters alike.
		assertNull(new NoteParser().parseForUpdate(Reply.of("<Response><Error text=\"Not found\"/></Response>")));
		assertEquals("7", new FilterParser().parseForUpdate(Reply.of("<Filter><FilterId>7</FilterId></Filter>")));
		assertNull(new FilterParser().parseForUpdate(Reply.of("<Response><Error text=\"Not saved\"/></Response>")));
	}
}
