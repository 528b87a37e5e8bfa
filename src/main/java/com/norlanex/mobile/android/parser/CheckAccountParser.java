/*
 * Reads an account-check XML reply with an XmlPullParser and turns it into a LoginResponse. The
 * root element decides the outcome: an Error root adds its text attribute as an error, a
 * CheckAccount root becomes the response's UserProfile, and any other root leaves the response
 * empty. Parser and I/O failures are rethrown as unchecked exceptions.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.webi.common.LoginResponse;
import com.norlanex.webi.common.UserProfile;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CheckAccountParser {
	
	public LoginResponse parse(InputStream is) {
		LoginResponse response = new LoginResponse();
		try
        {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);

			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String currentTag = (parser.getName() != null ? parser.getName() : "");
					
					if (currentTag.equalsIgnoreCase("Error")) {
						String text = parser.getAttributeValue(null, "text");
        				response.addError(text);
        				
        			} else if (currentTag.equalsIgnoreCase("CheckAccount")) {
        				UserProfile user = new UserProfile();
        				
        				user.setAccountName(parser.getAttributeValue(null, "accountName"));
        				user.setRolId(parser.getAttributeValue(null, "rolId"));
        				// Boolean.parseBoolean gives true only for "true" in any letter case, so a
        				// missing active attribute or any other value gives false.
        				user.setActive(Boolean.parseBoolean(parser.getAttributeValue(null, "active")));
        				response.setUser(user);
        			}
					// only the first start tag is read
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
