/*
 * Turns an XML requisition response read from a stream into a RequisitionResponse that holds error
 * texts and a list of requisitions. parse creates the list on a Requisitions start tag, appends
 * one Requisition per Requisition element through parseRequisition, and attaches the list to the
 * response on the Requisitions end tag. parseRequisition maps each known child element to a
 * setter, URL-decodes the text of a few fields and converts failureID to an int. It stops on the
 * closing Requisition tag, so the outer loop continues after it.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.webi.common.Requisition;
import com.norlanex.webi.common.RequisitionResponse;
import com.norlanex.mobile.android.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RequisitionParser
{
    /**
     * Any exception is rethrown wrapped in a RuntimeException, including a failed decode or number
     * conversion inside parseRequisition, so callers get a whole response or none.
     */
    public RequisitionResponse parse(InputStream inputStream)
    {
        RequisitionResponse requisitionResponse = new RequisitionResponse();
        Requisition requisition = null;
        List<Requisition> requisitions = null;
        
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            
            int event;
            // A null encoding lets the parser detect the stream's encoding itself.
            parser.setInput(inputStream, null);
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                String name = parser.getName();
                // The null name is replaced before the switch, so both the START_TAG and END_TAG
                // branches compare against a non-null string.
                if (name == null)
                    name = "";
                
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("Error"))
                        {
                            // Adds the text attribute of each Error element, which is null when
                            // the attribute is missing.
                            requisitionResponse.addError(parser.getAttributeValue(null, "text"));
                        } 
                        else if (name.equalsIgnoreCase("Requisitions"))
                        {
                            requisitions = new LinkedList<Requisition>();
                        }
                        else if (name.equalsIgnoreCase("Requisition"))
                        {
                            // Needs an earlier Requisitions start tag to have created the list.
                            // parseRequisition returns on the closing Requisition tag, which the
                            // next call to next then skips.
                            requisition = parseRequisition(parser);
                            requisitions.add(requisition);
                        } 
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("Requisitions"))
                        {
                            // The list reaches the response only here, so without a Requisitions
                            // element the response's requisitions stay unset.
                            requisitionResponse.setRequisitions(requisitions);
                        } 
                        break;
                }
                event = parser.next();
            }
        } 
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        return requisitionResponse;
    }
    
    /**
     * Entered on a Requisition start tag. The loop checks the event and name from the previous
     * step and ends just after the closing Requisition tag. Unknown child elements are stepped
     * over event by event. After nextText, event still holds START_TAG, so a field's own end tag
     * never ends the loop.
     */
    private Requisition parseRequisition(XmlPullParser parser) throws XmlPullParserException, IOException 
    {
        Requisition requisition = new Requisition();
        
        int event = 0;
        String name = null;
        
        while (event != XmlPullParser.END_TAG || !"Requisition".equalsIgnoreCase(name))
        {
            event = parser.next();
            if (parser.getName() != null)
                name = parser.getName();
            else
                name = "";
            
            if (event == XmlPullParser.START_TAG)
            {
                if (name.equalsIgnoreCase("practiceName"))
                {
                    // The one-argument decode uses the platform default charset. It turns "+" into
                    // a space and %XX escapes into characters, so "Main+Clinic%2C" becomes "Main
                    // Clinic,". A malformed escape such as "%G1" throws IllegalArgumentException,
                    // which parse wraps.
                    requisition.setPracticeName(URLDecoder.decode(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("biStatus"))
                {
                    requisition.setBiStatus(parser.nextText());
                }
                else if (name.equalsIgnoreCase("estimatedShippingDate"))
                {
                    requisition.setEstimatedShippingDate(parser.nextText());
                }
                else if (name.equalsIgnoreCase("nodalStatus"))
                {
                    requisition.setNodalStatus(parser.nextText());
                }
                else if (name.equalsIgnoreCase("onHold"))
                {
                    // parseBoolean yields true only for "true" in any letter case; "1" or "yes"
                    // give false.
                    requisition.setOnHold(Boolean.parseBoolean(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("onHoldTime"))
                {
                    requisition.setOnHoldTime(parser.nextText());
                }
                else if (name.equalsIgnoreCase("pasUrl"))
                {
                	// Decoded like practiceName, using the platform default charset.
                	requisition.setPasUrl(URLDecoder.decode(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("patientInitials"))
                {
                    requisition.setPatientInitials(parser.nextText());
                }   
                else if (name.equalsIgnoreCase("physicianFirstName"))
                {
                    requisition.setPhysicianFirstName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("physicianId"))
                {
                    requisition.setPhysicianId(parser.nextText());
                }
                else if (name.equalsIgnoreCase("physicianLastName"))
                {
                    requisition.setPhysicianLastName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("physicianSalutaion"))
                {
                    requisition.setPhysicianSalutaion(parser.nextText());
                }
                else if (name.equalsIgnoreCase("practiceId"))
                {
                    requisition.setPracticeId(parser.nextText());
                }
                else if (name.equalsIgnoreCase("product"))
                {
                    requisition.setProduct(parser.nextText());
                }
                else if (name.equalsIgnoreCase("reportSource"))
                {
                    requisition.setReportSource(parser.nextText());
                }
                else if (name.equalsIgnoreCase("requisitionNumber"))
                {
                    requisition.setRequisitionNumber(parser.nextText());
                }
                else if (name.equalsIgnoreCase("requisitionReceivedDate"))
                {
                    requisition.setRequisitionReceivedDate(parser.nextText());
                }
                else if (name.equalsIgnoreCase("specimenReceivedDate"))
                {
                    requisition.setSpecimenReceivedDate(parser.nextText());
                }
                else if (name.equalsIgnoreCase("statusLine"))
                {
                    requisition.setStatusLine(parser.nextText());
                }
                else if (name.equalsIgnoreCase("incidentDescription"))
                {
                    requisition.setIncidentDescription(parser.nextText());
                }
                else if (name.equalsIgnoreCase("subjectDescription"))
                {
                	requisition.setSubjectDescription(parser.nextText());
                }
                else if (name.equalsIgnoreCase("incidentStage"))
                {
                    requisition.setIncidentStage(parser.nextText());
                }
                else if (name.equalsIgnoreCase("caseSubject"))
                {
                    requisition.setCaseSubject(parser.nextText());
                }
                else if (name.equalsIgnoreCase("submissionTypeDescription"))
                {
                    requisition.setSubmissionTypeDescription(parser.nextText());
                }
                else if (name.equalsIgnoreCase("reportDate"))
                {
                    requisition.setReportDate(parser.nextText());
                }
                else if (name.equalsIgnoreCase("specimenRetrievalOption"))
                {
                    requisition.setSpecimenRetrievalOption(parser.nextText());
                }
                else if (name.equalsIgnoreCase("study"))
                {
                    requisition.setStudy(parser.nextText());
                }
                else if (name.equalsIgnoreCase("multiplePrimaries"))
                {
                    requisition.setMultiplePrimaries(parser.nextText());
                }
                else if (name.equalsIgnoreCase("clinicalStage"))
                {
                    requisition.setClinicalStage(parser.nextText());
                }
                else if (name.equalsIgnoreCase("t4"))
                {
                    requisition.setT4(parser.nextText());
                }
                else if (name.equalsIgnoreCase("mSIMMR"))
                {
                    requisition.setMSIMMR(parser.nextText());
                }
                else if (name.equalsIgnoreCase("labState"))
                {
                    requisition.setLabState(parser.nextText());
                }
                else if (name.equalsIgnoreCase("labStateEntryDate"))
                {
                    requisition.setLabStateEntryDate(parser.nextText());
                }
                else if (name.equalsIgnoreCase("rolId"))
                {
                    requisition.setRolId(parser.nextText());
                }
                else if (name.equalsIgnoreCase("failureID"))
                {
                    // Empty text gives 0; non-numeric text makes parseInt throw and the parse
                    // fail.
                    String failureId = parser.nextText();
                    // "42" gives 42 and empty text gives 0.
                    requisition.setFailureID(StringUtil.isSet(failureId)?Integer.parseInt(failureId):0);
                }
                else if (name.equalsIgnoreCase("failureMessage"))
                {
                    requisition.setFailureMessage(parser.nextText());
                }
                else if (name.equalsIgnoreCase("submittedGleasonScore"))
                {
                    requisition.setSubmittedGleasonScore(parser.nextText());
                }
                else if (name.equalsIgnoreCase("NCCNRiskCategory"))
                {
                    // Matching ignores letter case, so nccnriskcategory in the XML also reaches
                    // this branch.
                    requisition.setNCCNRiskCategory(parser.nextText());
                }
                else if (name.equalsIgnoreCase("pathologyName"))
                {
                    // These three fields name UTF8 explicitly, so their escapes are read as UTF-8
                    // bytes: "Caf%C3%A9" becomes "Café" regardless of the platform default, unlike
                    // practiceName and pasUrl above.
                    requisition.setPathologyName(URLDecoder.decode(parser.nextText(),"UTF8"));
                }
                else if (name.equalsIgnoreCase("pathologyAddress"))
                {
                    requisition.setPathologyAddress(URLDecoder.decode(parser.nextText(),"UTF8"));
                }
                else if (name.equalsIgnoreCase("pathologyPhone"))
                {
                    requisition.setPathologyPhone(URLDecoder.decode(parser.nextText(),"UTF8"));
                }
            }
        } 
        // Fields whose elements were absent keep whatever the Requisition constructor set.
        return requisition;
    }
}
