package com.norlanex.webi.common;

import java.io.Serializable;

/**
 * Represents order information for a sales territory for a product.
 */
public class TerritorySales implements Serializable {

    /**
     * A default serial version id for Serializable interface.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The 2-character product code.
     */
    private String product;

    /**
     * Life-to-date requisition count for the territory and product.
     */
    private int ltdCount;

    /**
     * Rolling 30 day requisition count for the territory and product.
     */
    private int rolling30DayCount;

    /**
     * Rolling 3 month requisition count for the territory and product.
     */
    private int rolling3MonthCount;

    /**
     * Rolling 12 month requisition count for the territory and product.
     */
    private int rolling12MonthCount;
    
    /**
     * Constructor.
     */
    public TerritorySales() {
        // All counts start at 0 and product at null, so an unset count cannot be told from a real
        // zero.
        super();
    }

    /**
     * @return product
     */
    public String getProduct() {
        return product;
    }

    /**
     * @param product the product to set
     */
    public void setProduct(String product) {
        // Product length is not checked; any string, including null, is stored.
        this.product = product;
    }

    /**
     * @return ltdCount
     */
    public int getLtdCount() {
        return ltdCount;
    }

    /**
     * @param ltdCount the ltdCount to set
     */
    public void setLtdCount(int ltdCount) {
        this.ltdCount = ltdCount;
    }

    /**
     * @return rolling30DayCount
     */
    public int getRolling30DayCount() {
        return rolling30DayCount;
    }

    /**
     * @param rolling30DayCount the rolling30DayCount to set
     */
    public void setRolling30DayCount(int rolling30DayCount) {
        // Nothing checks that the 30-day, 3-month, 12-month and life-to-date counts fit inside one
        // another. Each count is stored as sent.
        this.rolling30DayCount = rolling30DayCount;
    }

    /**
     * @return rolling3MonthCount
     */
    public int getRolling3MonthCount() {
        return rolling3MonthCount;
    }

    /**
     * @param rolling3MonthCount the rolling3MonthCount to set
     */
    public void setRolling3MonthCount(int rolling3MonthCount) {
        this.rolling3MonthCount = rolling3MonthCount;
    }

    /**
     * @return rolling12MonthCount
     */
    public int getRolling12MonthCount() {
        return rolling12MonthCount;
    }

    /**
     * @param rolling12MonthCount the rolling12MonthCount to set
     */
    public void setRolling12MonthCount(int rolling12MonthCount) {
        this.rolling12MonthCount = rolling12MonthCount;
    }
    

}
