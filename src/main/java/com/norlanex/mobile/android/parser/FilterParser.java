/*
 * Parses filter XML replies: parseForFind builds a FilterResponse of every Filter element, and
 * parseForUpdate pulls out only the first FilterId. In parseForFind, a Filter start tag creates a
 * RequisitionFilter, its FilterId, FilterName and FilterValue children fill it, and the Filter end
 * tag appends it to a list. That list is set on the response once the document has been read, and
 * failures are rethrown unchecked.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.util.RequisitionFilter;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.FilterResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FilterParser {
	
	public FilterResponse parseForFind(InputStream is) {
		FilterResponse response = new FilterResponse();
		List<RequisitionFilter> filterList = new ArrayList<RequisitionFilter>();
		RequisitionFilter filter = null;
		
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);

			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null on text events, but it is used only on start and end tags, where
				// it is set.
				String currentTag = parser.getName();
				
				if (eventType == XmlPullParser.START_TAG) {						
					if (currentTag.equalsIgnoreCase("Filter")) {
       					filter = new RequisitionFilter();
       					
					} else if (currentTag.equalsIgnoreCase("FilterId")) {
       					// FilterId, FilterName and FilterValue must sit inside a Filter, because
       					// before the first one filter is null and the call throws.
       					filter.setId(parser.nextText());
       					
					} else if (currentTag.equalsIgnoreCase("FilterName")) {
       					filter.setName(parser.nextText());
       					
					} else if (currentTag.equalsIgnoreCase("FilterValue")) {
       					String rawData = parser.nextText();
       					
       					if (!StringUtil.isEmpty(rawData)) {
	       					// FilterValue holds key:value pairs separated by "|", which is escaped
	       					// because split takes a regex. For example, "a:1|b|c:2:3" adds (a,1),
	       					// (b,"") and (c,2): a missing colon gives an empty value, and any text
	       					// after a second colon is dropped.
	       					String[] filters = rawData.split("\\|");
	       					for (String curFilter : filters) {
	       						if (!StringUtil.isEmpty(curFilter)) {
	       							String[] curFilterParts = curFilter.split(":");
	       							String key = curFilterParts[0];
	       							String value = "";
	       							if (curFilterParts.length > 1) {
	       								value = curFilterParts[1];
	       							}
	       							filter.addValue(key, value);
	       						}
	       					}
       					}
					}
					
				} else if (eventType == XmlPullParser.END_TAG) {
					if (currentTag.equalsIgnoreCase("Filter")) {
    					filterList.add(filter);
    					
    				}
				}
				
				eventType = parser.next();
			}
			
			// The list is always set, so a reply with no Filter elements gives an empty list
			// rather than null.
			response.setFilters(filterList);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
        
		return response;
	}
	
	public String parseForUpdate(InputStream is) {
		String filterId = null;
		
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);
			
			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String currentTag = parser.getName() != null ? parser.getName() : "";
						
					if (currentTag.equalsIgnoreCase("FilterId")) {
						filterId = parser.nextText();
						break;
					}
				}
				
				eventType = parser.next();				
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        
		// The result is null when there is no FilterId element, and the break stops the scan at
		// the first one.
		return filterId;
	}
}
