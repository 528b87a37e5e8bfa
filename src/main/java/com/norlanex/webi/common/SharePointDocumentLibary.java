package com.norlanex.webi.common;

import java.io.Serializable;
import java.util.List;

/**
 * Holder of metadata information for a SharePoint document libary.
 */
public class SharePointDocumentLibary implements Serializable {

    /**
     * A default serial version id for Serializable interface.
     */
    private static final long serialVersionUID = 1L;


    /** The name of the libary, shorter/single word, e.g. Marketing.  */
    private String libaryName;

    /** The title of the libary.  */
    private String libaryTitle;

    /** List of child documents.  */
    private List<SharePointDocument> libaryDocuments;

    /**
     * @return the libaryTitle
     */
    public String getLibaryTitle() {
        return libaryTitle;
    }

    /**
     * @param libaryTitle the libaryTitle to set
     */
    public void setLibaryTitle(String libaryTitle) {
        this.libaryTitle = libaryTitle;
    }

    /**
     * @return the libaryName
     */
    public String getLibaryName() {
        return libaryName;
    }

    /**
     * @param libaryName the libaryName to set
     */
    public void setLibaryName(String libaryName) {
        this.libaryName = libaryName;
    }

    /**
     * @return the libaryDocuments
     */
    public List<SharePointDocument> getDocuments() {
        // The accessors are named getDocuments and setDocuments, so bean-based tools see a
        // property named documents, not libaryDocuments.
        return libaryDocuments;
    }

    /**
     * @param libaryDocuments the documents to set
     */
    public void setDocuments(List<SharePointDocument> libaryDocuments) {
        // Null until this is called, since there is no add method. The list is stored as given.
        this.libaryDocuments = libaryDocuments;
    }
}
