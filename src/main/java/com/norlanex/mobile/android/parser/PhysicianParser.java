/*
 * Turns an XML physician response read from a stream into a PhysicianResponse that holds error
 * texts and a list of physicians. parse walks the top-level events and hands each Physician
 * element to parsePhysician. parsePhysician reads the child fields and passes a nested practices
 * element to parsePractices. Each helper consumes events up to its own closing tag, so when it
 * returns the caller's loop resumes just past that element. The list exists only once a Physicians
 * start tag has been seen, and it is attached to the response when the matching end tag arrives.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.Practice;
import com.norlanex.mobile.android.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PhysicianParser
{
    /**
     * Any exception from the pull parser or from field conversion, such as a failed parseInt, is
     * rethrown wrapped in a RuntimeException, so callers get either a finished response or none at
     * all.
     */
    public PhysicianResponse parse(InputStream inputStream)
    {
        PhysicianResponse physicianResponse = new PhysicianResponse();
        Physician physician = null;
        List<Physician> physicians = null;
            
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            
            int event;
            
            // A null encoding lets the parser work out the encoding from the stream itself.
            parser.setInput(inputStream, null);
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for events such as text, so the START_TAG branch swaps it for an
                // empty string before comparing.
                String name = parser.getName();
                
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                        if (name == null)
                            name = "";
                        
                        if (name.equalsIgnoreCase("Error"))
                        {
                            // Each Error element adds one message taken from its text attribute;
                            // an Error element without that attribute passes null.
                            physicianResponse.addError(parser.getAttributeValue(null, "text"));
                        } 
                        else if (name.equalsIgnoreCase("Physicians"))
                        {
                            physicians = new ArrayList<Physician>();
                        }
                        else if (name.equalsIgnoreCase("Physician"))
                        {
                            // Relies on a Physicians start tag earlier in the stream, since only
                            // that creates the list. parsePhysician returns with the parser on the
                            // closing Physician tag, so the next call to next moves past it and
                            // the switch never sees that end tag.
                            physician = parsePhysician(parser);
                            physicians.add(physician);
                        } 
                        break;

                    case XmlPullParser.END_TAG:
                        // The list reaches the response only here. A document with no Physicians
                        // element leaves the response's physicians unset, and an empty Physicians
                        // element gives an empty list.
                        if (parser.getName().equalsIgnoreCase("Physicians"))
                        {
                            physicianResponse.setPhysicians(physicians);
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
        
        return physicianResponse;
    }
    
    /**
     * Entered with the parser on a Physician start tag. The loop tests the event and name left by
     * the previous step, starting from 0 so it runs at least once, and it stops right after
     * reading the closing Physician tag. Child elements whose names match nothing below are
     * stepped over one event at a time.
     */
    private Physician parsePhysician(XmlPullParser parser) throws XmlPullParserException, IOException 
    {
        Physician physician = new Physician();
        
        int event = 0;
        String name = null;
        
        while (event != XmlPullParser.END_TAG || !"Physician".equalsIgnoreCase(name))
        {
            event = parser.next();
            if (parser.getName() != null)
                name = parser.getName();
            else
                name = "";
            
            // After nextText the parser sits on the field's end tag, but event still holds
            // START_TAG, so that end tag never meets the loop's exit test.
            if (event == XmlPullParser.START_TAG)
            {
                if (name.equalsIgnoreCase("contactId"))
                {
                    physician.setContactId(parser.nextText());
                }
                else if (name.equalsIgnoreCase("firstName"))
                {
                    physician.setFirstName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("lastName"))
                {
                    physician.setLastName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("salutation"))
                {
                    physician.setSalutation(parser.nextText());
                }
                else if (name.equalsIgnoreCase("addressLine1"))
                {
                    physician.setAddressLine1(parser.nextText());
                }
                else if (name.equalsIgnoreCase("addressLine2"))
                {
                    physician.setAddressLine2(parser.nextText());
                }
                else if (name.equalsIgnoreCase("addressLine3"))
                {
                    physician.setAddressLine3(parser.nextText());
                }
                else if (name.equalsIgnoreCase("cityName"))
                {
                    physician.setCityName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("stateCode"))
                {
                    physician.setStateCode(parser.nextText());
                }
                else if (name.equalsIgnoreCase("postalCode"))
                {
                    physician.setPostalCode(parser.nextText());
                }
                else if (name.equalsIgnoreCase("countryName"))
                {
                    physician.setCountryName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("phoneNumber1"))
                {
                    physician.setPhoneNumber1(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Fax"))
                {
                    physician.setFaxNumber(parser.nextText());
                }
                else if (name.equalsIgnoreCase("emailAddress"))
                {
                    physician.setEmailAddress(parser.nextText());
                }
                else if (name.equalsIgnoreCase("allowPhone"))
                {
                    // parseBoolean gives true only for "true" in any letter case; "1", "yes" or
                    // empty text all give false.
                    physician.setAllowPhone(Boolean.parseBoolean(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("allowFax"))
                {
                    physician.setAllowFax(Boolean.parseBoolean(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("allowEmail"))
                {
                    physician.setAllowEmail(Boolean.parseBoolean(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("onHoldReqCount"))
                {
                    String onHoldReqCount = parser.nextText();
                    // Empty text gives 0; text that is not a whole number, such as "3.0", makes
                    // parseInt throw, and parse wraps that in a RuntimeException.
                    physician.setOnHoldReqCount(StringUtil.isSet(onHoldReqCount)?Integer.parseInt(onHoldReqCount):0);
                }
                else if (name.equalsIgnoreCase("openReqCount"))
                {
                    String openReqCount = parser.nextText();
                    physician.setOpenReqCount(StringUtil.isSet(openReqCount)?Integer.parseInt(openReqCount):0);
                }
                else if (name.equalsIgnoreCase("missingDataCount"))
                {
                    String missingDataCount = parser.nextText();
                    physician.setMissingDataCount(StringUtil.isSet(missingDataCount)?Integer.parseInt(missingDataCount):0);
                }
                else if (name.equalsIgnoreCase("practices"))
                {
                    // parsePractices consumes events through the closing practices tag, so its key
                    // and value children are never matched against the physician fields here.
                    parsePractices(physician, parser);
                }
            }
        } 
        return physician;
    }

    /**
     * Reads key/value pairs until the closing practices tag and appends one Practice per value to
     * the physician's existing practice list. accountId is kept from one pair to the next, so a
     * value with no key of its own reuses the previous key, and a value that comes before any key
     * adds nothing. For example, key A1 followed by value North and then value South adds (A1,
     * North) and (A1, South).
     */
    private void parsePractices(Physician physician, XmlPullParser parser) throws XmlPullParserException, IOException
    {
        int event = 0;
        String name = null;
        String accountId = null;
        String practiceName = null;
        
        while (event != XmlPullParser.END_TAG || !"practices".equalsIgnoreCase(name))
        {
            event = parser.next();
            if (parser.getName() != null)
                name = parser.getName();
            else
                name = "";
            
            if (event == XmlPullParser.START_TAG)
            {
                if (name.equalsIgnoreCase("key"))
                {
                    accountId = parser.nextText();
                }
                else if (name.equalsIgnoreCase("value"))
                {
                    practiceName = parser.nextText();
                    if(accountId!=null && practiceName!=null) {
                        Practice practice = new Practice(accountId, practiceName);
                        physician.getPractices().add(practice);
                    }
                }
            }
        }
    }
}
