/*
 * Feeds XML reply bodies, built as strings and wrapped by Reply.of, to PracticeParser and
 * PhysicianParser under the Robolectric runner, then checks the response objects they build. Each
 * test makes a fresh parser and calls parse once, then reads the error list and the parsed
 * records. A reply with an Error element must fill the error list and leave the record list empty.
 * A reply the parser cannot read must end in a RuntimeException.
 */
package com.norlanex.mobile.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.PracticeResponse;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Practice replies (/practiceBy*) and physician replies (/physicianBy*). */
@RunWith(RobolectricTestRunner.class)
public class PracticePhysicianParserTest {

	@Test
	public void practicesInOrderWithContactRulesAndCounts() {
		// The second practice uses a lowercase practice tag and an uppercase ACCOUNTID tag, and
		// its id is still read, so tag names are matched regardless of case. The newline between
		// the two records is skipped.
		PracticeResponse r = new PracticeParser().parse(Reply.of("<Response><Practices>"
				+ "<Practice><accountId>A1</accountId><name>Lakeside Clinic</name>"
				+ "<latitude>30.27</latitude>"
				+ "<Fax>555-0101</Fax>"
				+ "<allowPhone>0</allowPhone><allowFax>1</allowFax>"
				+ "<onHoldReqCount>1</onHoldReqCount><reqCount>9</reqCount><openReqCount>3</openReqCount></Practice>\n"
				+ "<practice><ACCOUNTID>A2</ACCOUNTID><name>Hill Oncology</name><reqCount></reqCount></practice>"
				+ "</Practices></Response>"));
		assertTrue(r.getErrors().isEmpty());
		List<Practice> list = r.getPractices();
		assertEquals(2, list.size());
		Practice p = list.get(0);
		assertEquals("A1", p.getAccountId());
		assertEquals("Lakeside Clinic", p.getName());
		// Latitude is kept as a string, so it is parsed back to a double and compared with zero
		// tolerance.
		assertEquals(30.27, Double.parseDouble(p.getLatitude()), 0);
		assertEquals("555-0101", p.getFaxNumber());
		assertTrue(p.isAllowPhone());
		assertFalse(p.isAllowFax());
		assertEquals(1, p.getOnHoldReqCount());
		assertEquals(9, p.getReqCount());
		assertEquals(3, p.getOpenReqCount());
		assertEquals("A2", list.get(1).getAccountId());
		// The empty reqCount element gives 0 rather than an error.
		assertEquals(0, list.get(1).getReqCount());
	}

	@Test
	public void practiceErrorsAndUnreadableReply() {
		PracticeResponse r = new PracticeParser().parse(Reply.of(
				"<Response><Error text=\"No practice found\"/><Practices></Practices></Response>"));
		assertEquals(Arrays.asList("No practice found"), r.getErrors());
		assertTrue(r.getPractices().isEmpty());

		try {
			new PracticeParser().parse(Reply.of("<Practices><Practice><reqCount>many</reqCount></Practice></Practices>"));
			// AssertionError is not a RuntimeException, so it passes the catch below and fails the
			// test if parse returns normally. The non-numeric count must make parse throw.
			throw new AssertionError("no exception");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void physiciansCarryTheirPractices() {
		// This reply has no Response wrapper. Inside practices, each key followed by its value
		// forms one Practice with account id and name, and emailAddress after that block is still
		// read.
		PhysicianResponse r = new PhysicianParser().parse(Reply.of("<Physicians><Physician>"
				+ "<contactId>C1</contactId><salutation>Dr.</salutation><firstName>Ann</firstName><lastName>Lee</lastName>"
				+ "<allowPhone>true</allowPhone><allowFax>0</allowFax>"
				+ "<openReqCount>4</openReqCount><missingDataCount></missingDataCount>"
				+ "<practices><key>A1</key><value>Lakeside Clinic</value><key>A2</key><value>Hill Oncology</value></practices>"
				+ "<emailAddress>ann@lakeside.example</emailAddress>"
				+ "</Physician></Physicians>"));
		assertTrue(r.getErrors().isEmpty());
		assertEquals(1, r.getPhysicians().size());
		Physician ph = r.getPhysicians().get(0);
		assertEquals("C1", ph.getContactId());
		assertEquals("Lee", ph.getLastName());
		assertEquals("ann@lakeside.example", ph.getEmailAddress());
		assertTrue(ph.isAllowPhone());
		assertFalse(ph.isAllowFax());
		assertEquals(4, ph.getOpenReqCount());
		assertEquals(0, ph.getMissingDataCount());
		assertEquals(2, ph.getPractices().size());
		assertEquals("A2", ph.getPractices().get(1).getAccountId());
		assertEquals("Hill Oncology", ph.getPractices().get(1).getName());
	}

	@Test
	public void physicianErrorsAreCollectedAnywhere() {
		// The Error element sits inside Physicians rather than directly under Response, and it is
		// still collected.
		PhysicianResponse r = new PhysicianParser().parse(Reply.of(
				"<Response><Physicians><Error text=\"Unknown ROL\"/></Physicians></Response>"));
		assertEquals(Arrays.asList("Unknown ROL"), r.getErrors());
		assertTrue(r.getPhysicians().isEmpty());
	}
}
