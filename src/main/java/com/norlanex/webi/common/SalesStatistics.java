package com.norlanex.webi.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents daily sales statistics information for a Sales Rep.
 */
public class SalesStatistics implements Serializable {

    /**
     * A default serial version id for Serializable interface.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All territory sales records for the sales territory.
     */
    private List<TerritorySales> territorySales;
    
    /**
     * All daily sales records for the Sales Rep.
     */
    private List<DailySale> dailySales;

    /** Sales plan records. */
    private List<SalesPlan> salesPlans;
    
    
    /**
     * Returns all territory sales records for the sales territory.
     * @return all territory sales records for the sales territory.
     */
    public List<TerritorySales> getTerritorySales() {
        return territorySales;
    }

    /**
     * Sets all territory sales records for the sales territory.
     * @param territorySales all territory sales records for the sales territory.
     */
    public void setTerritorySales(final List<TerritorySales> territorySales) {
        this.territorySales = territorySales;
    }

    /** 
     * Adds territory sale to list of territorySales.
     * @param rec TerritorySales
     */
    public void addTerritorySales(TerritorySales rec) {
        // Created on first add, so getTerritorySales returns null until a record is added or a
        // list is set.
        if (territorySales == null) {
            territorySales = new ArrayList<TerritorySales>();
        }
        territorySales.add(rec);
    }
    
    
    /**
     * @return dailySales
     */
    public List<DailySale> getDailySales() {
        return dailySales;
    }

    /**
     * @param dailySales the dailySales to set
     */
    public void setDailySales(List<DailySale> dailySales) {
        // Stored without copying; addDailySale afterwards appends into the caller's list.
        this.dailySales = dailySales;
    }
    
    /**
     * Adds a single daily sale record to list of daily sales records.
     * @param rec a single daily sale record to list of daily sales records.
     */
    public void addDailySale(DailySale rec) {
        // Null until the first add; records are kept in call order and duplicates are not removed.
        if (dailySales == null) {
            dailySales = new ArrayList<DailySale>();
        }
        dailySales.add(rec);
    }


    /**
     * @return the salesPlans
     */
    public List<SalesPlan> getSalesPlans() {
        return salesPlans;
    }


    /**
     * @param salesPlans the salesPlans to set
     */
    public void setSalesPlans(List<SalesPlan> salesPlans) {
        this.salesPlans = salesPlans;
    }

    /** 
     * Adds plan record.
     * @param rec SalesPlan
     */
    public void addSalesPlan(SalesPlan rec) {
        // Plans are appended in call order with no check for a repeated term or year.
        if (salesPlans == null) {
            salesPlans = new ArrayList<SalesPlan>();
        }
        salesPlans.add(rec);
    }

}
