package com.norlanex.webi.common;

import java.io.Serializable;

/**
 * Represents sales plan for a given product and territory.
 */
public class SalesPlan implements Serializable {

    /**
     * A default serial version id for Serializable interface.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The 4-character term of the sales plan. (yyQ#): 00Q1, 00Q2,
     * 00Q3, 00Q4, 00QT
     */
    private String term;

    /**
     * The year of the sales plan. yy=forecast, 00=total
     */
    private String year;

    /**
     * Breast forecast Plan.
     */
    private int breastPlan;

    /** Breast forecast Potential. */
    private int breastPotential;

    /** Breast forecast QTD.  */
    private int breastQtd;

    /** Breast forecast ADS. */
    private double breastAds;

    /** Breast forecast Projected. */
    private double breastProjected;

    /** Breast forecast Sales Per Day. */
    private double breastSalesPerDay;

    /** Colon forecast Plan. */
    private int colonPlan;

    /** Colon forecast Potential. */
    private int colonPotential;

    /** Colon forecast QTD. */
    private int colonQtd;

    /** Colon forecast ADS. */
    private double colonAds;

    /** Colon forecast Projected. */
    private double colonProjected;

    /** Colon forecast Sales Per Day. */
    private double colonSalesPerDay;

    /** Prostate forecast Plan. */
    private int prostatePlan;

    /** Prostate forecast Potential. */
    private int prostatePotential;

    /** Prostate forecast QTD. */
    private int prostateQtd;

    /** Prostate forecast ADS. */
    private double prostateAds;

    /** Prostate forecast Projected. */
    private double prostateProjected;

    /** Prostate forecast Sales Per Day. */
    private double prostateSalesPerDay;

    /** Constructor. */
    public SalesPlan() {
        // Every int field starts at 0, every double field at 0.0, and term and year at null, until
        // the matching setter runs.
        super();
    }


    /**
     * @return breastPlan
     */
    public int getBreastPlan() {
        return breastPlan;
    }

    /**
     * @param breastPlan the breastPlan to set
     */
    public void setBreastPlan(int breastPlan) {
        // Plan, potential and QTD values are ints and cannot hold fractions. The ADS, projected
        // and per-day values are doubles, so a value such as 2.5 is kept exactly.
        this.breastPlan = breastPlan;
    }

    /**
     * @return the year
     */
    public String getYear() {
        return year;
    }

    /**
     * @param year the year to set
     */
    public void setYear(String year) {
        // The yy and 00 forms described on the field are not checked here; any string, including
        // null, is stored.
        this.year = year;
    }

    /**
     * @return the term
     */
    public String getTerm() {
        return term;
    }

    /**
     * @param term the term to set
     */
    public void setTerm(String term) {
        // The four-character length of the term is not enforced; the value is stored as sent.
        this.term = term;
    }


    /**
     * @return breastPotential
     */
    public int getBreastPotential() {
        return breastPotential;
    }


    /**
     * @param breastPotential the breastPotential to set
     */
    public void setBreastPotential(int breastPotential) {
        this.breastPotential = breastPotential;
    }


    /**
     * @return breastQtd
     */
    public int getBreastQtd() {
        return breastQtd;
    }


    /**
     * @param breastQtd the breastQtd to set
     */
    public void setBreastQtd(int breastQtd) {
        this.breastQtd = breastQtd;
    }


    /**
     * @return breastAds
     */
    public double getBreastAds() {
        return breastAds;
    }


    /**
     * @param breastAds the breastAds to set
     */
    public void setBreastAds(double breastAds) {
        this.breastAds = breastAds;
    }


    /**
     * @return breastProjected
     */
    public double getBreastProjected() {
        return breastProjected;
    }


    /**
     * @param breastProjected the breastProjected to set
     */
    public void setBreastProjected(double breastProjected) {
        this.breastProjected = breastProjected;
    }


    /**
     * @return breastSalesPerDay
     */
    public double getBreastSalesPerDay() {
        return breastSalesPerDay;
    }


    /**
     * @param breastSalesPerDay the breastSalesPerDay to set
     */
    public void setBreastSalesPerDay(double breastSalesPerDay) {
        // No relation between per-day, projected, QTD and plan values is computed or checked here;
        // each is stored as sent.
        this.breastSalesPerDay = breastSalesPerDay;
    }


    /**
     * @return colonPlan
     */
    public int getColonPlan() {
        return colonPlan;
    }


    /**
     * @param colonPlan the colonPlan to set
     */
    public void setColonPlan(int colonPlan) {
        // The colon fields mirror the breast fields one for one: three ints and three doubles.
        // Adding a figure for one product means adding it for all three to keep the accessors
        // aligned.
        this.colonPlan = colonPlan;
    }


    /**
     * @return colonPotential
     */
    public int getColonPotential() {
        return colonPotential;
    }


    /**
     * @param colonPotential the colonPotential to set
     */
    public void setColonPotential(int colonPotential) {
        this.colonPotential = colonPotential;
    }


    /**
     * @return colonQtd
     */
    public int getColonQtd() {
        return colonQtd;
    }


    /**
     * @param colonQtd the colonQtd to set
     */
    public void setColonQtd(int colonQtd) {
        this.colonQtd = colonQtd;
    }


    /**
     * @return colonAds
     */
    public double getColonAds() {
        return colonAds;
    }


    /**
     * @param colonAds the colonAds to set
     */
    public void setColonAds(double colonAds) {
        this.colonAds = colonAds;
    }


    /**
     * @return colonProjected
     */
    public double getColonProjected() {
        return colonProjected;
    }


    /**
     * @param colonProjected the colonProjected to set
     */
    public void setColonProjected(double colonProjected) {
        this.colonProjected = colonProjected;
    }


    /**
     * @return colonSalesPerDay
     */
    public double getColonSalesPerDay() {
        return colonSalesPerDay;
    }


    /**
     * @param colonSalesPerDay the colonSalesPerDay to set
     */
    public void setColonSalesPerDay(double colonSalesPerDay) {
        this.colonSalesPerDay = colonSalesPerDay;
    }


    /**
     * @return prostatePlan
     */
    public int getProstatePlan() {
        return prostatePlan;
    }


    /**
     * @param prostatePlan the prostatePlan to set
     */
    public void setProstatePlan(int prostatePlan) {
        // The prostate fields follow the same six-field layout as the breast and colon fields.
        this.prostatePlan = prostatePlan;
    }


    /**
     * @return prostatePotential
     */
    public int getProstatePotential() {
        return prostatePotential;
    }


    /**
     * @param prostatePotential the prostatePotential to set
     */
    public void setProstatePotential(int prostatePotential) {
        this.prostatePotential = prostatePotential;
    }


    /**
     * @return prostateQtd
     */
    public int getProstateQtd() {
        return prostateQtd;
    }


    /**
     * @param prostateQtd the prostateQtd to set
     */
    public void setProstateQtd(int prostateQtd) {
        this.prostateQtd = prostateQtd;
    }


    /**
     * @return prostateAds
     */
    public double getProstateAds() {
        return prostateAds;
    }


    /**
     * @param prostateAds the prostateAds to set
     */
    public void setProstateAds(double prostateAds) {
        this.prostateAds = prostateAds;
    }


    /**
     * @return prostateProjected
     */
    public double getProstateProjected() {
        return prostateProjected;
    }


    /**
     * @param prostateProjected the prostateProjected to set
     */
    public void setProstateProjected(double prostateProjected) {
        this.prostateProjected = prostateProjected;
    }


    /**
     * @return prostateSalesPerDay
     */
    public double getProstateSalesPerDay() {
        return prostateSalesPerDay;
    }


    /**
     * @param prostateSalesPerDay the prostateSalesPerDay to set
     */
    public void setProstateSalesPerDay(double prostateSalesPerDay) {
        this.prostateSalesPerDay = prostateSalesPerDay;
    }


}
