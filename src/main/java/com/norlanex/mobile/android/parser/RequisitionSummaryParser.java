/*
 * Builds a RequisitionSummaryResponse from an XML stream with an XmlPullParser. parse walks the
 * top-level events, collecting the text attribute of each Error element and gathering
 * RequisitionSummary elements into a map keyed by product, which becomes the response's list when
 * RequisitionSummaries closes. Each nested element has its own private helper that shares the one
 * parser, pulling events until that element's end tag, so the caller's next() resumes just after
 * the element. Element names are matched case-insensitively, unrecognised tags are passed over,
 * and any exception during parsing is rethrown wrapped in a RuntimeException.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.OrderTrend;
import com.norlanex.webi.common.PatientAgeGroup;
import com.norlanex.webi.common.PaymentByType;
import com.norlanex.webi.common.RSDistribution;
import com.norlanex.webi.common.Requisition;
import com.norlanex.webi.common.RequisitionSummary;
import com.norlanex.webi.common.RequisitionSummaryResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RequisitionSummaryParser {

    /**
     * Reads the whole stream and returns the filled response, or throws RuntimeException on any
     * XML, IO or number-format failure. RequisitionSummary elements must sit inside a
     * RequisitionSummaries element, because the map they are stored in is created only at that
     * start tag.
     */
    public RequisitionSummaryResponse parse(InputStream in) {
        final RequisitionSummaryResponse response = new RequisitionSummaryResponse();
        // Stays null until a RequisitionSummaries start tag is seen.
        Map<String,RequisitionSummary> records = null;

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            // A null encoding lets the parser work out the character encoding from the stream
            // itself.
            parser.setInput(in, null);

            int eventType = parser.getEventType();

            // Each pass handles the current event and then advances at the end of the loop. Nested
            // helpers may have consumed whole subtrees in between.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = null;

                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Guards the equalsIgnoreCase calls below against a null name.
                        name = parser.getName() != null ? parser.getName() : "";

                        if (name.equalsIgnoreCase("Error")) {
                            // The message comes from the text attribute, not from element content.
                            // Each Error tag adds one more entry.
                            response.addError(parser.getAttributeValue(null, "text"));
                        }
                        else if (name.equalsIgnoreCase("RequisitionSummaries")) {
                            // A second RequisitionSummaries start replaces the map, so its
                            // summaries do not mix with those of an earlier group.
                            records = new HashMap<>();
                        }
                        else if (name.equalsIgnoreCase("RequisitionSummary")) {
                            // summaries are keyed by product, so a later one for the same product replaces the earlier
                            final RequisitionSummary record = parseRequisitionSummary(parser);
                            // The helper returns with the parser on this summary's end tag, so the
                            // next() below moves past it. HashMap accepts a null key, so all
                            // summaries without a product element collapse into one entry.
                            records.put(record.getProduct(),record);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("RequisitionSummaries")) {
                            // Copies the map values into a new list, so later changes to the map
                            // do not reach the response. The order follows HashMap iteration, not
                            // document order.
                            response.setRequisitionSummaries(new ArrayList<>(records.values()));
                        }

                        break;
                }

                eventType = parser.next();
            }

            return response;

        } catch (Exception e) {
            // Checked parser and IO exceptions, and runtime ones such as NumberFormatException,
            // all reach the caller as this one unchecked type.
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects the parser on a RequisitionSummary start tag. It pulls events until the matching end
     * tag, setting scalar fields from child text and delegating list children to the helpers
     * below. Fields whose tags are absent keep the defaults of a new RequisitionSummary.
     */
    private RequisitionSummary parseRequisitionSummary(XmlPullParser parser) throws XmlPullParserException, IOException {

        final RequisitionSummary record = new RequisitionSummary();

        // Starting with a null name and event type 0 makes the exit test false, so the loop body
        // always runs at least once.
        String name = null;
        int eventType = 0;

        // Exits only on an end tag named RequisitionSummary in any letter case. End tags of the
        // scalar children have other names and do not stop the loop.
        while (!((eventType == XmlPullParser.END_TAG) && "RequisitionSummary".equalsIgnoreCase(name))) {

            eventType = parser.next();
            // Text and other non-tag events report a null name, which becomes empty here.
            name = parser.getName() != null ? parser.getName() : "";

            if (eventType == XmlPullParser.START_TAG) {

                if (name.equalsIgnoreCase("accountId")) {
                    // nextText reads the element's text and leaves the parser on that child's end
                    // tag, so the next call to next() continues after the child.
                    record.setAccountId(parser.nextText());
                } else if (name.equalsIgnoreCase("contactId")) {
                    record.setContactId(parser.nextText());
                } else if (name.equalsIgnoreCase("firstOrderDate")) {
                    record.setFirstOrderDate(parser.nextText());
                } else if (name.equalsIgnoreCase("lastOrderDate")) {
                    record.setLastOrderDate(parser.nextText());
                } else if (name.equalsIgnoreCase("ltdCount")) {
                    final String ltdCount = parser.nextText();
                    // Empty text counts as zero, so "" gives 0 and "12" gives 12. Text such as
                    // "12a" throws NumberFormatException, which fails the whole parse.
                    record.setLtdCount(Integer.parseInt(StringUtil.isEmpty(ltdCount) ? "0" : ltdCount));
                } else if (name.equalsIgnoreCase("product")) {
                    record.setProduct(parser.nextText());
                } else if (name.equalsIgnoreCase("rolling30DayCount")) {
                    final String roll30day = parser.nextText();
                    // Uses the same empty-as-zero rule as ltdCount.
                    record.setRolling30DayCount(Integer.parseInt(StringUtil.isEmpty(roll30day) ? "0" : roll30day));
                } else if (name.equalsIgnoreCase("rolling3MonthCount")) {
                    final String roll3month = parser.nextText();
                    record.setRolling3MonthCount(Integer.parseInt(StringUtil.isEmpty(roll3month) ? "0" : roll3month));
                } else if (name.equalsIgnoreCase("rolling12MonthCount")) {
                    final String roll12month = parser.nextText();
                    record.setRolling12MonthCount(Integer.parseInt(StringUtil.isEmpty(roll12month) ? "0" : roll12month));
                } else if (name.equalsIgnoreCase("Requisition")) {
                    // The helper consumes everything up to the end of the Requisition element, so
                    // its own product and nodalStatus children never reach the summary's branches
                    // above.
                    final Requisition rec = parseOpenRequisition(parser);
                    record.addOpenRequisition(rec);
                } else if (name.equalsIgnoreCase("RSDistribution")) {
                    final RSDistribution rec = parseRSDistribution(parser);
                    // Each nested element appends to a list on the record, so repeated elements
                    // accumulate in document order.
                    record.addRSDistribution(rec);
                } else if (name.equalsIgnoreCase("OrderTrend")) {
                    final OrderTrend rec = parseOrderTrend(parser);
                    record.addOrderTrend(rec);
                } else if (name.equalsIgnoreCase("PaymentByType")) {
                    final PaymentByType rec = parsePaymentByType(parser);
                    record.addPaymentByType(rec);
                } else if (name.equalsIgnoreCase("PatientAgeGroup")) {
                    final PatientAgeGroup rec = parsePatientAgeGroup(parser);
                    record.addPatientAgeGroup(rec);
                }
            }
        }
        return record;
    }

    /**
     * Expects the parser on a Requisition start tag and returns when that element's end tag is
     * reached. Almost every child is stored as raw text. Only onHold and failureID are converted.
     */
    private Requisition parseOpenRequisition(XmlPullParser parser) throws XmlPullParserException, IOException {

        final Requisition record = new Requisition();

        String name = null;
        int eventType = 0;

        while (!((eventType == XmlPullParser.END_TAG) && "Requisition".equalsIgnoreCase(name))) {

            eventType = parser.next();
            name = parser.getName() != null ? parser.getName() : "";

            if (eventType == XmlPullParser.START_TAG) {

                if (name.equalsIgnoreCase("biStatus")) {
                    record.setBiStatus(parser.nextText());
                } else if (name.equalsIgnoreCase("estimatedShippingDate")) {
                    record.setEstimatedShippingDate(parser.nextText());
                } else if (name.equalsIgnoreCase("nodalStatus")) {
                    record.setNodalStatus(parser.nextText());
                } else if (name.equalsIgnoreCase("onHold")) {
                    // Boolean.parseBoolean yields true only for "true" in any case, so "TRUE"
                    // gives true, while "yes", "1" or empty text give false.
                    record.setOnHold(Boolean.parseBoolean(parser.nextText()));
                } else if (name.equalsIgnoreCase("onHoldTime")) {
                    record.setOnHoldTime(parser.nextText());
                } else if (name.equalsIgnoreCase("pasUrl")) {
                    record.setPasUrl(parser.nextText());
                } else if (name.equalsIgnoreCase("patientInitials")) {
                    record.setPatientInitials(parser.nextText());
                } else if (name.equalsIgnoreCase("physicianFirstName")) {
                    record.setPhysicianFirstName(parser.nextText());
                } else if (name.equalsIgnoreCase("physicianId")) {
                    record.setPhysicianId(parser.nextText());
                } else if (name.equalsIgnoreCase("physicianLastName")) {
                    record.setPhysicianLastName(parser.nextText());
                } else if (name.equalsIgnoreCase("physicianSalutaion")) {
                    record.setPhysicianSalutaion(parser.nextText());
                } else if (name.equalsIgnoreCase("practiceId")) {
                    record.setPracticeId(parser.nextText());
                } else if (name.equalsIgnoreCase("product")) {
                    record.setProduct(parser.nextText());
                } else if (name.equalsIgnoreCase("reportSource")) {
                    record.setReportSource(parser.nextText());
                } else if (name.equalsIgnoreCase("requisitionNumber")) {
                    record.setRequisitionNumber(parser.nextText());
                } else if (name.equalsIgnoreCase("requisitionReceivedDate")) {
                    record.setRequisitionReceivedDate(parser.nextText());
                } else if (name.equalsIgnoreCase("specimenReceivedDate")) {
                    record.setSpecimenReceivedDate(parser.nextText());
                } else if (name.equalsIgnoreCase("statusLine")) {
                    record.setStatusLine(parser.nextText());
                } else if (name.equalsIgnoreCase("incidentDescription")) {
                    record.setIncidentDescription(parser.nextText());
                } else if (name.equalsIgnoreCase("subjectDescription")) {
                    record.setSubjectDescription(parser.nextText());
                } else if (name.equalsIgnoreCase("incidentStage")) {
                    record.setIncidentStage(parser.nextText());
                } else if (name.equalsIgnoreCase("caseSubject")) {
                    record.setCaseSubject(parser.nextText());
                } else if (name.equalsIgnoreCase("submissionTypeDescription")) {
                    record.setSubmissionTypeDescription(parser.nextText());
                } else if (name.equalsIgnoreCase("reportDate")) {
                    record.setReportDate(parser.nextText());
                } else if (name.equalsIgnoreCase("specimenRetrievalOption")) {
                    record.setSpecimenRetrievalOption(parser.nextText());
                } else if (name.equalsIgnoreCase("study")) {
                    record.setStudy(parser.nextText());
                } else if (name.equalsIgnoreCase("multiplePrimaries")) {
                    record.setMultiplePrimaries(parser.nextText());
                } else if (name.equalsIgnoreCase("clinicalStage")) {
                    record.setClinicalStage(parser.nextText());
                } else if (name.equalsIgnoreCase("t4")) {
                    record.setT4(parser.nextText());
                } else if (name.equalsIgnoreCase("mSIMMR")) {
                    record.setMSIMMR(parser.nextText());
                } else if (name.equalsIgnoreCase("labState")) {
                    record.setLabState(parser.nextText());
                } else if (name.equalsIgnoreCase("labStateEntryDate")) {
                    record.setLabStateEntryDate(parser.nextText());
                } else if (name.equalsIgnoreCase("rolId")) {
                    record.setRolId(parser.nextText());
                } else if (name.equalsIgnoreCase("failureID")) {
                    // Empty text becomes 0, as for the summary counts. Non-numeric text throws,
                    // and the whole parse fails.
                    final String failureId = parser.nextText();
                    record.setFailureID(Integer.parseInt(StringUtil.isEmpty(failureId) ? "0" : failureId));
                } else if (name.equalsIgnoreCase("failureMessage")) {
                    // Stored as text, with no link to the failureID value.
                    record.setFailureMessage(parser.nextText());
                } else if (name.equalsIgnoreCase("submittedGleasonScore")) {
                    record.setSubmittedGleasonScore(parser.nextText());
                } else if (name.equalsIgnoreCase("NCCNRiskCategory")) {
                    record.setNCCNRiskCategory(parser.nextText());
                } else if (name.equalsIgnoreCase("PathologyName")) {
                    record.setPathologyName(parser.nextText());
                } else if (name.equalsIgnoreCase("pathologyAddress")) {
                    record.setPathologyAddress(parser.nextText());
                } else if (name.equalsIgnoreCase("pathologyPhone")) {
                    record.setPathologyPhone(parser.nextText());
                }
            }
        }
        return record;
    }

    /**
     * Reads one RSDistribution element up to its end tag, using the same loop pattern as the other
     * helpers.
     */
    private RSDistribution parseRSDistribution(XmlPullParser parser) throws XmlPullParserException, IOException {

        final RSDistribution record = new RSDistribution();

        String name = null;
        int eventType = 0;

        while (!((eventType == XmlPullParser.END_TAG) && "RSDistribution".equalsIgnoreCase(name))) {

            eventType = parser.next();
            name = parser.getName() != null ? parser.getName() : "";

            if (eventType == XmlPullParser.START_TAG) {

                if (name.equalsIgnoreCase("category")) {
                    record.setCategory(parser.nextText());
                } else if (name.equalsIgnoreCase("nodalStatus")) {
                    record.setNodalStatus(parser.nextText());
                } else if (name.equalsIgnoreCase("product")) {
                    record.setProduct(parser.nextText());
                } else if (name.equalsIgnoreCase("score")) {
                    // Unlike the summary counts, empty text is not treated as zero here:
                    // Integer.parseInt("") throws, and the whole parse fails.
                    record.setScore(Integer.parseInt(parser.nextText()));
                }
            }
        }
        return record;
    }

    /**
     * Reads one OrderTrend element up to its end tag. The month is kept as the raw text from the
     * input.
     */
    private OrderTrend parseOrderTrend(XmlPullParser parser) throws XmlPullParserException, IOException {

        final OrderTrend record = new OrderTrend();

        String name = null;
        int eventType = 0;

        while (!((eventType == XmlPullParser.END_TAG) && "OrderTrend".equalsIgnoreCase(name))) {

            eventType = parser.next();
            name = parser.getName() != null ? parser.getName() : "";

            if (eventType == XmlPullParser.START_TAG) {

                if (name.equalsIgnoreCase("nodalStatus")) {
                    record.setNodalStatus(parser.nextText());
                } else if (name.equalsIgnoreCase("product")) {
                    record.setProduct(parser.nextText());
                } else if (name.equalsIgnoreCase("requisitionCount")) {
                    // Needs an integer string. Empty or non-numeric text throws
                    // NumberFormatException.
                    record.setRequisitionCount(Integer.parseInt(parser.nextText()));
                } else if (name.equalsIgnoreCase("requisitionMonth")) {
                    record.setRequisitionMonth(parser.nextText());
                }
            }
        }
        return record;
    }

    /**
     * Reads one PaymentByType element up to its end tag. The patient, payer and writeOff amounts
     * are parsed as doubles.
     */
    private PaymentByType parsePaymentByType(XmlPullParser parser) throws XmlPullParserException, IOException {

        final PaymentByType record = new PaymentByType();

        String name = null;
        int eventType = 0;

        while (!((eventType == XmlPullParser.END_TAG) && "PaymentByType".equalsIgnoreCase(name))) {

            eventType = parser.next();
            name = parser.getName() != null ? parser.getName() : "";

            if (eventType == XmlPullParser.START_TAG) {

                if (name.equalsIgnoreCase("nodalStatus")) {
                    record.setNodalStatus(parser.nextText());
                } else if (name.equalsIgnoreCase("product")) {
                    record.setProduct(parser.nextText());
                } else if (name.equalsIgnoreCase("patient")) {
                    // Double.parseDouble trims surrounding whitespace and accepts forms such as
                    // "12.5" or "1e3", which gives 1000.0. Empty text throws
                    // NumberFormatException.
                    record.setPatient(Double.parseDouble(parser.nextText()));
                } else if (name.equalsIgnoreCase("payer")) {
                    record.setPayer(Double.parseDouble(parser.nextText()));
                } else if (name.equalsIgnoreCase("writeOff")) {
                    record.setWriteOff(Double.parseDouble(parser.nextText()));
                }
            }
        }
        return record;
    }

    /**
     * Reads one PatientAgeGroup element up to its end tag. The order and count values are parsed
     * as integers, and the description is kept as text.
     */
    private PatientAgeGroup parsePatientAgeGroup(XmlPullParser parser) throws XmlPullParserException, IOException {

        final PatientAgeGroup record = new PatientAgeGroup();

        String name = null;
        int eventType = 0;

        while (!((eventType == XmlPullParser.END_TAG) && "PatientAgeGroup".equalsIgnoreCase(name))) {

            eventType = parser.next();
            name = parser.getName() != null ? parser.getName() : "";

            if (eventType == XmlPullParser.START_TAG) {

                if (name.equalsIgnoreCase("product")) {
                    record.setProduct(parser.nextText());
                } else if (name.equalsIgnoreCase("nodalStatus")) {
                    record.setNodalStatus(parser.nextText());
                } else if (name.equalsIgnoreCase("order")) {
                    // Needs an integer string, for example "2" gives 2. Empty or non-numeric text
                    // throws, with no zero default.
                    record.setOrder(Integer.parseInt(parser.nextText()));
                } else if (name.equalsIgnoreCase("description")) {
                    record.setDescription(parser.nextText());
                } else if (name.equalsIgnoreCase("count")) {
                    // Parsed the same way as order, so count has no empty-as-zero fallback either.
                    record.setCount(Integer.parseInt(parser.nextText()));
                }
            }
        }
        return record;
    }
}
