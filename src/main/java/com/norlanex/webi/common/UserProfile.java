package com.norlanex.webi.common;

import com.norlanex.mobile.android.data.RequisitionSortCriteria;

import java.io.Serializable;

/**
 * Holds one user's account, role and settings. All reference fields start null and active starts
 * false.
 */
public class UserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accountName;

    /**
     * ldapName is not part of the toString output.
     */
    private String ldapName;

    /**
     * The role: (e.g. contact, employee, partner)
     */
    private String rolId;

    /**
     * Physician Id for this user (may be null)
     */
    private String physicianId;

    private String pin;
    private String salt;

    /**
     * Defaults to false, so a profile is inactive until setActive(true) is called.
     */
    private boolean active;

    /**
     * Because the class is Serializable, serializing a profile with a non-null sortCriteria
     * requires RequisitionSortCriteria to be Serializable too. Otherwise NotSerializableException
     * is thrown.
     */
    private RequisitionSortCriteria sortCriteria;


    /**
     * Returns a string representation of the userprofile
     * @return string representation of UserProfile
     */
    @Override
    public String toString() {
        // Values are joined with commas in a fixed order, and a null field appears as the text
        // null. For example, a new profile prints null,null,null,false,null. The PIN and its salt
        // are left out. Commas inside values are not escaped, so splitting this output on commas
        // is not reliable.
        final StringBuilder str = new StringBuilder();
        str.append(accountName);
        str.append(",").append(rolId);
        str.append(",").append(physicianId);
        str.append(",").append(active);
        str.append(",").append(sortCriteria);
        return str.toString();
    }

    /**
     * @return the accountName
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * @param accountName the accountName to set
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * @return the rolId
     */
    public String getRolId() {
        return rolId;
    }

    /**
     * @param rolId the rolId to set
     */
    public void setRolId(String rolId) {
        this.rolId = rolId;
    }

    /**
     * @return the physicianId
     */
    public String getPhysicianId() {
        return physicianId;
    }

    /**
     * @param physicianId the physicianId to set
     */
    public void setPhysicianId(String physicianId) {
        this.physicianId = physicianId;
    }

    /**
     * @param pin the pin to set
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * @return the pin
     */
    public String getPin() {
        return pin;
    }

    /**
     * @return the salt
     */
    public String getSalt() {
        return salt;
    }

    /**
     * @param salt the salt to set
     */
    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @return the sortCriteria
     */
    public RequisitionSortCriteria getSortCriteria() {
        return sortCriteria;
    }

    /**
     * @param sortCriteria the sortCriteria to set
     */
    public void setSortCriteria(RequisitionSortCriteria sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    /**
     * @return the ldapName
     */
    public String getLdapName() {
        return ldapName;
    }

    /**
     * @param ldapName the ldapName to set
     */
    public void setLdapName(String ldapName) {
        this.ldapName = ldapName;
    }
}
