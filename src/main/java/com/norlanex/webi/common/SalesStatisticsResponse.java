package com.norlanex.webi.common;

/**
 * Represents a web service response for sales statistics request.
 */
public class SalesStatisticsResponse extends BaseResponse {

    /** A default serial version id for Serializable interface.  */
    private static final long serialVersionUID = 1L;

    /** The sales statistics information. */
    private SalesStatistics statistics;

    /**
     * Constructor.
     */
    public SalesStatisticsResponse() {
        // statistics starts null, so callers must check getStatistics before reading its lists.
        super();
    }

    /**
     * Returns the sales statistics information.
     * @return the sales statistics information
     */
    public SalesStatistics getStatistics() {
        return statistics;
    }

    /**
     * Sets the sales statistics information.
     * @param statistics the sales statistics information
     */
    public void setStatistics(SalesStatistics statistics) {
        // Stored by reference, so later changes to the object show through this response.
        this.statistics = statistics;
    }
    
}
