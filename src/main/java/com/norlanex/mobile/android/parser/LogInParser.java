/*
 * Reads a login XML reply into a LoginResponse with an XmlPullParser. Only the root element
 * counts: an Error root records its text attribute as an error. A LogIn root sets the
 * authenticated flag and a UserProfile built from its attributes, including a
 * RequisitionSortCriteria. Any other root leaves the response empty, and parser, I/O and
 * number-format failures are rethrown unchecked.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.data.RequisitionSortCriteria;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.LoginResponse;
import com.norlanex.webi.common.UserProfile;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LogInParser {
	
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
        				
        			} else if (currentTag.equalsIgnoreCase("LogIn")) {
        				String authenticated = parser.getAttributeValue(null, "authenticated");
        				// parseBoolean gives true only for "true" in any letter case, so a missing
        				// attribute means not authenticated.
        				response.setAuthenticated(Boolean.parseBoolean(authenticated));
        				
        				UserProfile user = new UserProfile();
        				user.setAccountName(parser.getAttributeValue(null, "accountName"));
        				user.setRolId(parser.getAttributeValue(null, "rolId"));
        				user.setLdapName(parser.getAttributeValue(null, "ldapName"));
        				user.setActive(Boolean.parseBoolean(parser.getAttributeValue(null, "active")));
        				user.setPin(parser.getAttributeValue(null, "pin"));
        				user.setSalt(parser.getAttributeValue(null, "salt"));
        				
        				String sortId = parser.getAttributeValue(null, "sortId");
        				RequisitionSortCriteria sortCrit = new RequisitionSortCriteria();
        				// With an empty or missing sortId the criteria keep their default id,
        				// while a non-numeric value such as "abc" makes parseInt throw.
        				if (!StringUtil.isEmpty(sortId)) {
        					sortCrit.setSortId(Integer.parseInt(sortId));
        				}
        				// sortOrder is passed through as read, and it is null when the attribute
        				// is absent.
        				sortCrit.setOrder(parser.getAttributeValue(null, "sortOrder"));
        				user.setSortCriteria(sortCrit);
        				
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
