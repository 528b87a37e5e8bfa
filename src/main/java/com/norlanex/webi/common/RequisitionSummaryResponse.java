package com.norlanex.webi.common;

import java.util.List;

/**
 * Represents a web service response.
 */
public class RequisitionSummaryResponse extends BaseResponse {

    /** A default serial version id for Serializable interface.  */
    private static final long serialVersionUID = 1L;

    /** List of RequisitionSummary. */
    private List<RequisitionSummary> requisitionSummaries;

    /** Constructor. */
    public RequisitionSummaryResponse() {
        // requisitionSummaries stays null until setRequisitionSummaries is called.
        super();
    }

    /**
     * @return the list of requisition summaries.
     */
    public List<RequisitionSummary> getRequisitionSummaries() {
        return requisitionSummaries;
    }

    /**
     * @param requisitionSummaries the requisitionSummaries to set
     */
    public void setRequisitionSummaries(
            List<RequisitionSummary> requisitionSummaries) {
        // Stored without copying; null and empty lists are kept exactly as passed.
        this.requisitionSummaries = requisitionSummaries;
    }

}
