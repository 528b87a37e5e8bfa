/*
 * Turns an XML practice response read from a stream into a PracticeResponse that holds error texts
 * and a list of practices. parse walks the top-level events. It creates the list on a Practices
 * start tag, fills it by handing each Practice element to parsePractice, and attaches it to the
 * response on the Practices end tag. parsePractice consumes events up to its own closing Practice
 * tag, so the outer loop resumes just past each element.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.mobile.android.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PracticeParser
{
    /**
     * Failures from the parser or from number conversion are rethrown wrapped in a
     * RuntimeException, so no partial response comes back to the caller.
     */
    public PracticeResponse parse(InputStream inputStream)
    {
        PracticeResponse practiceResponse = new PracticeResponse();
        Practice practice = null;
        List<Practice> practices = null;
        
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
                
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                        if (name == null)
                            name = "";
                        
                        // Each Error element adds the value of its text attribute, which is null
                        // when the attribute is absent.
                        if (name.equalsIgnoreCase("Error"))
                        {
                            practiceResponse.addError(parser.getAttributeValue(null, "text"));
                        } 
                        else if (name.equalsIgnoreCase("Practices"))
                        {
                            practices = new ArrayList<Practice>();
                        }
                        else if (name.equalsIgnoreCase("Practice"))
                        {
                            // A Practice element must come after a Practices start tag, since only
                            // that creates the list being added to. The parser is left on the
                            // closing Practice tag, which the next call to next skips.
                            practice = parsePractice(parser);
                            practices.add(practice);
                        } 
                        break;

                    case XmlPullParser.END_TAG:
                        // Only here does the list reach the response. With no Practices element,
                        // the response's practices stay unset.
                        if (parser.getName().equalsIgnoreCase("Practices"))
                        {
                            practiceResponse.setPractices(practices);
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
        
        return practiceResponse;
    }
    
    /**
     * Entered on a Practice start tag. The exit test uses the event and name from the previous
     * step, so the loop ends right after the closing Practice tag and leaves the parser there for
     * the caller. Unmatched child elements are skipped one event at a time. Tags are compared with
     * equalsIgnoreCase, so "ACCOUNTID" matches accountId.
     */
    private Practice parsePractice(XmlPullParser parser) throws XmlPullParserException, IOException 
    {
        Practice practice = new Practice();
        
        int event = 0;
        String name = null;
        
        while (event != XmlPullParser.END_TAG || !"Practice".equalsIgnoreCase(name))
        {
            event = parser.next();
            if (parser.getName() != null)
                name = parser.getName();
            else
                name = "";
            
            if (event == XmlPullParser.START_TAG)
            {
                if (name.equalsIgnoreCase("accountId"))
                {
                    practice.setAccountId(parser.nextText());
                }
                else if (name.equalsIgnoreCase("name"))
                {
                    practice.setName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("distance"))
                {
                    // distance, latitude and longitude are stored as raw text with no numeric
                    // parsing, so malformed values pass through unchecked.
                    practice.setDistance(parser.nextText());
                }
                else if (name.equalsIgnoreCase("addressLine1"))
                {
                    practice.setAddressLine1(parser.nextText());
                }
                else if (name.equalsIgnoreCase("addressLine2"))
                {
                    practice.setAddressLine2(parser.nextText());
                }
                else if (name.equalsIgnoreCase("addressLine3"))
                {
                    practice.setAddressLine3(parser.nextText());
                }
                else if (name.equalsIgnoreCase("cityName"))
                {
                    practice.setCityName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("stateCode"))
                {
                    practice.setStateCode(parser.nextText());
                }
                else if (name.equalsIgnoreCase("postalCode"))
                {
                    practice.setPostalCode(parser.nextText());
                }
                else if (name.equalsIgnoreCase("countryName"))
                {
                    practice.setCountryName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("latitude"))
                {
                    practice.setLatitude(parser.nextText());
                }
                else if (name.equalsIgnoreCase("longitude"))
                {
                    practice.setLongitude(parser.nextText());
                }
                else if (name.equalsIgnoreCase("phoneNumber1"))
                {
                    practice.setPhoneNumber1(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Fax"))
                {
                    practice.setFaxNumber(parser.nextText());
                }
                else if (name.equalsIgnoreCase("emailAddress"))
                {
                    practice.setEmailAddress(parser.nextText());
                }
                // a missing value or "0" counts as allowed
                else if (name.equalsIgnoreCase("allowPhone"))
                {
                    String allowPhone = parser.nextText();
                    // Any other text, such as "1" or "true", sets the flag to false. This differs
                    // from PhysicianParser, which reads the same flags with parseBoolean.
                    practice.setAllowPhone((allowPhone==null) || allowPhone.equals("0"));
                }
                else if (name.equalsIgnoreCase("allowFax"))
                {
                    String allowFax = parser.nextText();
                    practice.setAllowFax((allowFax==null) || allowFax.equals("0"));
                }
                else if (name.equalsIgnoreCase("allowEmail"))
                {
                    String allowEmail = parser.nextText();
                    practice.setAllowEmail((allowEmail==null) || allowEmail.equals("0"));
                }
                else if (name.equalsIgnoreCase("onHoldReqCount"))
                {
                    String onHoldReqCount = parser.nextText();
                    // Empty text gives 0; text such as "2.5" makes parseInt throw, failing the whole
                    // parse.
                    practice.setOnHoldReqCount(StringUtil.isSet(onHoldReqCount)?Integer.parseInt(onHoldReqCount):0);
                }
                else if (name.equalsIgnoreCase("reqCount"))
                {
                    String reqCount = parser.nextText();
                    // Same rule as onHoldReqCount: "12" gives 12 and empty text gives 0.
                    practice.setReqCount(StringUtil.isSet(reqCount)?Integer.parseInt(reqCount):0);
                }
                else if (name.equalsIgnoreCase("openReqCount"))
                {
                    String openReqCount = parser.nextText();
                    practice.setOpenReqCount(StringUtil.isSet(openReqCount)?Integer.parseInt(openReqCount):0);
                }
                else if (name.equalsIgnoreCase("missingDataCount"))
                {
                    String missingDataCount = parser.nextText();
                    practice.setMissingDataCount(StringUtil.isSet(missingDataCount)?Integer.parseInt(missingDataCount):0);
                }
            }
        } 
        // Fields whose elements are absent keep whatever the Practice no-argument constructor left
        // in them.
        return practice;
    }
}
