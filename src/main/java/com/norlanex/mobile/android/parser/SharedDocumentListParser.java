/*
 * Turns a shared document list XML reply into a SharedDocumentListResponse. parse collects Error
 * text attributes, starts a fresh list when Documents opens, and hands each Document element to
 * parseDocument, which reads its child fields through the Document end tag. The list is attached
 * to the response when Documents closes.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.webi.common.SharePointDocument;
import com.norlanex.webi.common.SharedDocumentListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SharedDocumentListParser {

    public SharedDocumentListResponse parse(InputStream response) {
        SharedDocumentListResponse documentListResponse = new SharedDocumentListResponse();
        List<SharePointDocument> documentList = null;
        
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(response, null);
            int eventType = pullParser.getEventType();
            String name = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The name is read only for start tags here; the end tag branch calls
                        // getName directly, which is non-null for end tags.
                        name = (pullParser.getName() != null) ? pullParser.getName() : "";
    
                            if (name.equalsIgnoreCase("Error")) 
                                documentListResponse.addError(pullParser.getAttributeValue(null, "text"));
                            else if (name.equalsIgnoreCase("Documents")){
                                // A Document before any Documents start tag adds to a null list,
                                // and the resulting NullPointerException is rethrown wrapped in a
                                // RuntimeException.
                                documentList = new ArrayList<SharePointDocument>();
                            } else if (name.equalsIgnoreCase("Document")){
                            	SharePointDocument doc = parseDocument(pullParser);
                                documentList.add(doc);
                            }
                        break;
                    case XmlPullParser.END_TAG:
                        // Unlike SalesStatisticsParser this does not return, so parsing runs to
                        // the end of the document; a later Documents block replaces the list set
                        // here, and with no Documents element at all setDocs is never called.
                        if (pullParser.getName().equalsIgnoreCase("Documents")) {
                            documentListResponse.setDocs(documentList);
                        } 
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return documentListResponse;
    }
    
    private SharePointDocument parseDocument(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        SharePointDocument document = new SharePointDocument();
        int eventType = 0;
        String name = null;
        // Expects to start on a Document start tag and stops on its end tag, leaving parse's
        // next() to step past it; nextText leaves each child on its end tag, which the START_TAG
        // test ignores.
        while(eventType != XmlPullParser.END_TAG || !"Document".equalsIgnoreCase(name)) {
            eventType = pullParser.next();
            name = (pullParser.getName() != null) ? pullParser.getName() : "";
            if (eventType == XmlPullParser.START_TAG) {
                if (name.equalsIgnoreCase("fileName")){
                	// No title child is read, so the title always equals the file name.
                	String fileName = pullParser.nextText();
                	document.setFileName(fileName);
                	document.setFileTitle(fileName);
                }
                else if (name.equalsIgnoreCase("fileRef"))
                	document.setFileURL(pullParser.nextText());
                else if (name.equalsIgnoreCase("fileType"))
                	document.setFileType(pullParser.nextText());
                else if (name.equalsIgnoreCase("id"))
                	document.setId(pullParser.nextText());
                else if (name.equalsIgnoreCase("modified"))
                	document.setFileModified(pullParser.nextText());
            }
        }
        return document;
    }
}
