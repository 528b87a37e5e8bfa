/*
 * Runs RequisitionParser and RequisitionSummaryParser on XML reply strings wrapped by Reply.of and
 * checks the records they return. Text fields arrive form-encoded and are decoded, flags and
 * counts become booleans and ints, and empty numeric elements read as 0. A requisition reply with
 * an error gives an empty list, while a summary reply with an error gives null. Malformed XML must
 * throw a RuntimeException.
 */
package com.norlanex.mobile.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlanex.webi.common.Requisition;
import com.norlanex.webi.common.RequisitionResponse;
import com.norlanex.webi.common.RequisitionSummary;
import com.norlanex.webi.common.RequisitionSummaryResponse;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** /reqByRolId replies (RequisitionParser) and /reqSum replies (RequisitionSummaryParser). */
@RunWith(RobolectricTestRunner.class)
public class RequisitionParserTest {

	@Test
	public void requisitionPageKeepsOrderAndDecodesEncodedFields() {
		// Values are form-encoded: Lake+%26+Hill decodes to Lake & Hill, since + becomes a space
		// and %26 an ampersand. The pasUrl decodes its %3A, %2F and %3F escapes back to a plain
		// URL. The physicianSalutaion tag and getter share the same spelling.
		RequisitionResponse r = new RequisitionParser().parse(Reply.of("<Response><Requisitions>"
				+ "<Requisition><requisitionNumber>R-100</requisitionNumber><rolId>R7</rolId>"
				+ "<practiceId>A1</practiceId><practiceName>Lake+%26+Hill</practiceName><physicianId>C1</physicianId>"
				+ "<physicianSalutaion>Dr.</physicianSalutaion><product>Breast</product>"
				+ "<onHold>true</onHold><failureID>12</failureID>"
				+ "<pasUrl>http%3A%2F%2Fpas.example%2Fr%3Fid%3D1</pasUrl><pathologyName>St.+Mary%27s</pathologyName></Requisition>"
				+ "<Requisition><requisitionNumber>R-101</requisitionNumber><product>Colon</product><onHold>no</onHold><failureID></failureID>"
				+ "</Requisition></Requisitions></Response>"));
		assertTrue(r.getErrors().isEmpty());
		List<Requisition> list = r.getRequisitions();
		assertEquals(2, list.size());
		Requisition q = list.get(0);
		assertEquals("R-100", q.getRequisitionNumber());
		assertEquals("R7", q.getRolId());
		assertEquals("Lake & Hill", q.getPracticeName());
		assertEquals("Dr.", q.getPhysicianSalutaion());
		// onHold reads true here and false for the second record's no. The second record's empty
		// failureID reads 0.
		assertTrue(q.isOnHold());
		assertEquals(12, q.getFailureID());
		assertEquals("http://pas.example/r?id=1", q.getPasUrl());
		assertEquals("St. Mary's", q.getPathologyName());
		assertEquals("R-101", list.get(1).getRequisitionNumber());
		assertFalse(list.get(1).isOnHold());
		assertEquals(0, list.get(1).getFailureID());
	}

	@Test
	public void requisitionErrorsAndUnreadableReply() {
		// The Error element follows the empty Requisitions element and is still picked up after
		// the record list.
		RequisitionResponse r = new RequisitionParser().parse(Reply.of(
				"<Response><Requisitions/><Error text=\"Invalid filter\"/></Response>"));
		assertEquals(Arrays.asList("Invalid filter"), r.getErrors());
		assertTrue(r.getRequisitions().isEmpty());
		try {
			// The product element is closed by a rolId end tag, so the XML is not well formed and
			// parse must throw. The AssertionError is not caught by the RuntimeException handler.
			new RequisitionParser().parse(Reply.of("<Requisitions><Requisition><product>Breast</rolId></Requisition></Requisitions>"));
			throw new AssertionError("no exception");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void summaryPerProductWithChartRecords() {
		// Nested records each become one entry in their own list: every Requisition under
		// OpenRequisitions, and each RSDistribution, OrderTrend, PaymentByType and PatientAgeGroup
		// element. The nested Requisition's product DCIS does not replace the summary's product,
		// which stays Breast.
		RequisitionSummaryResponse r = new RequisitionSummaryParser().parse(Reply.of("<Response><RequisitionSummaries>"
				+ "<RequisitionSummary><product>Breast</product>"
				+ "<firstOrderDate>2011-01-04</firstOrderDate><ltdCount>12</ltdCount><rolling30DayCount></rolling30DayCount>"
				+ "<OpenRequisitions><Requisition><rolId>R7</rolId><product>DCIS</product><failureID></failureID></Requisition></OpenRequisitions>"
				+ "<RSDistribution><category>Low</category><score>12</score></RSDistribution>"
				+ "<OrderTrend><requisitionMonth>2012-02</requisitionMonth><requisitionCount>4</requisitionCount></OrderTrend>"
				+ "<PaymentByType><payer>1200.5</payer><product>Breast</product></PaymentByType>"
				+ "<PatientAgeGroup><order>2</order><count>5</count></PatientAgeGroup>"
				+ "</RequisitionSummary></RequisitionSummaries></Response>"));
		assertTrue(r.getErrors().isEmpty());
		assertEquals(1, r.getRequisitionSummaries().size());
		RequisitionSummary s = r.getRequisitionSummaries().get(0);
		assertEquals("Breast", s.getProduct());
		assertEquals("2011-01-04", s.getFirstOrderDate());
		assertEquals(12, s.getLtdCount());
		assertEquals(0, s.getRolling30DayCount());
		assertEquals("R7", s.getOpenRequisitions().get(0).getRolId());
		assertEquals(0, s.getOpenRequisitions().get(0).getFailureID());
		assertEquals(12, s.getRsDistributions().get(0).getScore());
		assertEquals("Low", s.getRsDistributions().get(0).getCategory());
		assertEquals(4, s.getOrderTrends().get(0).getRequisitionCount());
		// payer is read as a double, 1200.5 here.
		assertEquals(1200.5, s.getPaymentByTypes().get(0).getPayer(), 0);
		assertEquals(2, s.getPatientAgeGroups().get(0).getOrder());
		assertEquals(5, s.getPatientAgeGroups().get(0).getCount());
	}

	@Test
	public void summaryErrorLeavesNoSummaries() {
		RequisitionSummaryResponse r = new RequisitionSummaryParser().parse(Reply.of(
				"<Response><Error text=\"Unknown practice\"/></Response>"));
		assertEquals(Arrays.asList("Unknown practice"), r.getErrors());
		// With only an Error element the summary list is null, not empty, unlike the requisition
		// reply above.
		assertNull(r.getRequisitionSummaries());
	}
}
