package com.norlanex.webi.common;

import java.util.List;

/**
 * Represents a web service response for document list.
 */
public class SharePointDocumentLibaryListResponse extends BaseResponse {

    /** A default serial version id for Serializable interface.  */
    private static final long serialVersionUID = 1L;

    /** The list of share point document libaries.  */
    private List<SharePointDocumentLibary> sharePointDocumentLibaries;

    /**
     * @return the sharePointDocumentLibaries
     */
    public List<SharePointDocumentLibary> getSharePointDocumentLibaries() {
        // Null until set. The list is returned as stored, so changes by the caller affect this
        // response.
        return sharePointDocumentLibaries;
    }

    /**
     * @param sharePointDocumentLibaries the sharePointDocumentLibaries to set
     */
    public void setSharePointDocumentLibaries(List<SharePointDocumentLibary> sharePointDocumentLibaries) {
        this.sharePointDocumentLibaries = sharePointDocumentLibaries;
    }

}
