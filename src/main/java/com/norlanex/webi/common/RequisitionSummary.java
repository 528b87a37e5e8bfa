package com.norlanex.webi.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a summary of requisition data for an account and product.
 */
public class RequisitionSummary implements Serializable {

    /**
     * A default serial version id for Serializable interface.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The unique account id.
     */
    private String accountId;

    /**
     * The contact id for the account.
     */
    private String contactId;

    /**
     * The 2-character product code.
     */
    private String product;

    /**
     * The first order date for the given product and account.
     */
    private String firstOrderDate;

    /**
     * The last order date for the given product and account.
     */
    private String lastOrderDate;

    /**
     * Life-to-date requisition count for the given product and account.
     */
    private int ltdCount;

    /**
     * Rolling 30 day requisition count for the given product and account.
     */
    private int rolling30DayCount;

    /**
     * Rolling 3 month requisition count for the given product and account.
     */
    private int rolling3MonthCount;

    /**
     * Rolling 12 month requisition count for the given product and account.
     */
    private int rolling12MonthCount;

    /**
     * Open requisitions for the given product and account.
     */
    private List<Requisition> openRequisitions;

    /**
     * Requisition return summary distributions for report type breakdown
     * for the given product and account.
     */
    private List<RSDistribution> rsDistributions;

    /**
     * Order trends count by year/month/week for the given product and account.
     */
    private List<OrderTrend> orderTrends;

    /**
     * Payments by type count and amount for the given product and account.
     */
    private List<PaymentByType> paymentByTypes;

    /**
     * Patient age group count by year/month/week for the given product and account.
     */
    private List<PatientAgeGroup> patientAgeGroups;

    /**
     * Returns account id.
     * @return account id
     */
    public String getAccountId() {
        // Returns null until setAccountId is called; no default id is assigned.
        return accountId;
    }

    /**
     * Sets account id.
     * @param accountId account id
     */
    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    /**
     * Returns contact id.
     * @return contact id
     */
    public String getContactId() {
        return contactId;
    }

    /**
     * Sets contact id.
     * @param contactId contact id
     */
    public void setContactId(final String contactId) {
        this.contactId = contactId;
    }

    /**
     * Returns the 2-character product code.
     * @return the 2-character product code
     */
    public String getProduct() {
        return product;
    }

    /**
     * Sets the 2-character product code.
     * @param product the 2-character product code
     */
    public void setProduct(final String product) {
        // The two-character length is not checked here; any string, including null, is stored as
        // given.
        this.product = product;
    }

    /**
     * Returns first order date for the given product and account.
     * @return first order date for the given product and account
     */
    public String getFirstOrderDate() {
        return firstOrderDate;
    }

    /**
     * Sets first order date for the given product and account.
     * @param firstOrderDate first order date for the given product and account
     */
    public void setFirstOrderDate(final String firstOrderDate) {
        // Dates are held as text without parsing. Their format is whatever the sender used, and
        // nothing checks that the first date is not after the last.
        this.firstOrderDate = firstOrderDate;
    }

    /**
     * Returns last order date for the given product and account.
     * @return last order date for the given product and account
     */
    public String getLastOrderDate() {
        return lastOrderDate;
    }

    /**
     * Sets last order date for the given product and account.
     * @param lastOrderDate last order date for the given product and account
     */
    public void setLastOrderDate(final String lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    /**
     * Returns life-to-date requisition count for the given product and account.
     * @return life-to-date total count of requisitions
     */
    public int getLtdCount() {
        return ltdCount;
    }

    /**
     * Sets life-to-date requisition count for the given product and account.
     * @param ltdCount life-to-date total count of requisitions
     */
    public void setLtdCount(final int ltdCount) {
        // Counts are plain ints that start at 0, so a count that was never set reads the same as a
        // real zero.
        this.ltdCount = ltdCount;
    }

    /**
     * Returns rolling 30 day requisition count for the given product and account.
     * @return total count of requisitions in last rolling 30 days
     */
    public int getRolling30DayCount() {
        return rolling30DayCount;
    }

    /**
     * Sets rolling 30 day requisition count for the given product and account.
     * @param rolling30DayCount total count of requisitions in last rolling 30 days
     */
    public void setRolling30DayCount(final int rolling30DayCount) {
        this.rolling30DayCount = rolling30DayCount;
    }

    /**
     * Returns rolling 3 month requisition count for the given product and account.
     * @return total count of requisitions in last rolling 3 months
     */
    public int getRolling3MonthCount() {
        return rolling3MonthCount;
    }

    /**
     * Sets rolling 3 month requisition count for the given product and account.
     * @param rolling3MonthCount total count of requisitions in last rolling 3 months
     */
    public void setRolling3MonthCount(final int rolling3MonthCount) {
        // Nothing relates the rolling counts to each other or to the life-to-date count; each
        // value is stored exactly as sent.
        this.rolling3MonthCount = rolling3MonthCount;
    }

    /**
     * Returns rolling 12 month requisition count for the given product and account.
     * @return total count of requisitions in last rolling 12 months
     */
    public int getRolling12MonthCount() {
        return rolling12MonthCount;
    }

    /**
     * Sets rolling 12 month requisition count for the given product and account.
     * @param rolling12MonthCount total count of requisitions in last rolling 12 months
     */
    public void setRolling12MonthCount(final int rolling12MonthCount) {
        this.rolling12MonthCount = rolling12MonthCount;
    }

    /**
     * Gets list of all open orders for the given product and account.
     * @return list of all open orders
     */
    public List<Requisition> getOpenRequisitions() {
        // Returns the stored list itself, not a copy, so a caller that changes it changes this
        // summary. Returns null if nothing was added or set.
        return openRequisitions;
    }

    /**
     * Sets list of all open requisition that were ordered by the physician for
     * the given product and account.
     * @param openRequisitions list of all open requisition that were ordered
     * by the physician for the given product and account.
     */
    public void setOpenRequisitions(final List<Requisition> openRequisitions) {
        // The caller's list is stored as is, not copied. Later addOpenRequisition calls append
        // into that same list object, and changes the caller makes afterwards show up here.
        this.openRequisitions = openRequisitions;
    }

    /**
     * Returns all requisition return summary distributions for report type
     * breakdown for the given product and account.
     * @return all requisition return summary distributions for report type
     * breakdown for the given product and account
     */
    public List<RSDistribution> getRsDistributions() {
        return rsDistributions;
    }

    /**
     * Sets all requisition return summary distributions for report type
     * breakdown for the given product and account.
     * @param rsDistributions all requisition return summary distributions for
     * report type breakdown for the given product and account.
     */
    public void setRsDistributions(final List<RSDistribution> rsDistributions) {
        // Stored by reference like the other lists; addRSDistribution afterwards appends into the
        // list passed here.
        this.rsDistributions = rsDistributions;
    }

    /**
     * Returns order trends count by year/month/week for the given product and account.
     * @return order trends count by year/month/week for the given product and account.
     */
    public List<OrderTrend> getOrderTrends() {
        return orderTrends;
    }

    /**
     * Sets order trends count by year/month/week for the given product and account.
     * @param orderTrends order trends count by year/month/week for the given product and account.
     */
    public void setOrderTrends(final List<OrderTrend> orderTrends) {
        // Stored by reference; addOrderTrend afterwards appends into the list passed here.
        this.orderTrends = orderTrends;
    }

    /**
     * Adds a single open requisition to list of requisitions for the product and account.
     * @param rec a single open requisition to list of requisitions for the product and account.
     */
    public void addOpenRequisition(Requisition rec) {
        // The list is created on first add, so a summary with nothing added keeps a null list and
        // its getter returns null rather than an empty list. Readers must check for null.
        if (openRequisitions == null) {
            openRequisitions = new ArrayList<Requisition>();
        }
        // Duplicates and null records are appended as given. Nothing is filtered or sorted, so the
        // list keeps the order of the calls.
        openRequisitions.add(rec);
    }

    /**
     * Adds a single requisition return summary distribution to list of
     * distributions. distributions are for the report type breakdown for the
     * given product and account.
     * @param rec a single requisition return summary distribution to list of
     * distributions.
     */
    public void addRSDistribution(RSDistribution rec) {
        // Created lazily as in addOpenRequisition: null until the first add or a set call.
        if (rsDistributions == null) {
            rsDistributions = new ArrayList<RSDistribution>();
        }
        rsDistributions.add(rec);
    }

    /**
     * Adds a single order trend record to list of order trend count records
     * by year/month/week for the given product and account.
     * @param rec a single order trend record to added
     */
    public void addOrderTrend(OrderTrend rec) {
        // Each call appends one record. Records for the same year, month or week are not merged or
        // summed.
        if (orderTrends == null) {
            orderTrends = new ArrayList<OrderTrend>();
        }
        orderTrends.add(rec);
    }

    /**
     * Returns all payments by type count and amount for the given product and account.
     * @return all payments by type count and amount for the given product and account.
     */
    public List<PaymentByType> getPaymentByTypes() {
        return paymentByTypes;
    }

    /**
     * Sets all payments by type count and amount for the given product and account.
     * @param paymentByTypes all payments by type count and amount for the given product and account.
     */
    public void setPaymentByTypes(final List<PaymentByType> paymentByTypes) {
        this.paymentByTypes = paymentByTypes;
    }

    /**
     * Adds a single payment by type record to list of records
     * for the given product and account.
     * @param rec a single payment by type record to added
     */
    public void addPaymentByType(PaymentByType rec) {
        // Created on first add. If a list was passed to setPaymentByTypes earlier, the record goes
        // into that list instead.
        if (paymentByTypes == null) {
            paymentByTypes = new ArrayList<PaymentByType>();
        }
        paymentByTypes.add(rec);
    }

    /**
     * Returns all requisition patient age group count for the given product and account.
     * @return all requisition patient age group count for the given product and account.
     */
    public List<PatientAgeGroup> getPatientAgeGroups() {
        return patientAgeGroups;
    }

    /**
     * Sets all requisition patient age group count for the given product and account.
     * @param patientAgeGroups all requisition patient age group count for
     * the given product and account.
     */
    public void setPatientAgeGroups(final List<PatientAgeGroup> patientAgeGroups) {
        this.patientAgeGroups = patientAgeGroups;
    }

    /**
     * Adds a single requisition patient age group count record to list of
     * records for the given product and account.
     * @param rec a single requisition patient age group count record to list of
     * records for the given product and account.
     */
    public void addPatientAgeGroup(PatientAgeGroup rec) {
        // Created on first add; records are kept in call order with no check for repeats.
        if (patientAgeGroups == null) {
            patientAgeGroups = new ArrayList<PatientAgeGroup>();
        }
        patientAgeGroups.add(rec);
    }

}
