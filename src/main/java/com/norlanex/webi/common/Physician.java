/*
 * Holds one physician as a Serializable bean: contact and address details, three permission flags,
 * three requisition counts and the practices the physician works at. Every setter stores its value
 * as given and every getter returns it, with no checks. An unset flag reads false and an unset
 * count reads 0.
 */
package com.norlanex.webi.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A physician (a contact) with the practices the physician works at.
 */
public class Physician implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The same id a Note carries in contactId for a note on a physician.
	 */
	private String contactId;
	private String salutation;
	private String firstName;
	private String lastName;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String cityName;
	private String stateCode;
	private String postalCode;
	private String countryName;
	private String phoneNumber1;
	private String faxNumber;
	private String emailAddress;
	/**
	 * Each allow flag goes with the matching number or address above; the class itself does not
	 * clear or hide a number when its flag is false.
	 */
	private boolean allowPhone;
	private boolean allowFax;
	private boolean allowEmail;
	/**
	 * Unlike Practice there is no total requisition count here, only open, on hold and missing
	 * data; nothing checks that they are non-negative.
	 */
	private int openReqCount;
	private int onHoldReqCount;
	private int missingDataCount;
	/**
	 * Starts as an empty ArrayList, so getPractices returns a list that can be added to until
	 * setPractices replaces it, which may put null in its place.
	 */
	private List<Practice> practices = new ArrayList<Practice>();

	public String getContactId() {
		return contactId;
	}
	
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	
	public String getSalutation() {
		return salutation;
	}
	
	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public String getAddressLine1() {
		return addressLine1;
	}
	
	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}
	
	public String getAddressLine2() {
		return addressLine2;
	}
	
	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}
	
	public String getAddressLine3() {
		return addressLine3;
	}
	
	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}
	
	public String getCityName() {
		return cityName;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String getStateCode() {
		return stateCode;
	}
	
	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}
	
	public String getPostalCode() {
		return postalCode;
	}
	
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	
	public String getCountryName() {
		return countryName;
	}
	
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	public String getPhoneNumber1() {
		return phoneNumber1;
	}
	
	public void setPhoneNumber1(String phoneNumber1) {
		this.phoneNumber1 = phoneNumber1;
	}
	
	public String getFaxNumber() {
		return faxNumber;
	}
	
	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	public boolean isAllowPhone() {
		return allowPhone;
	}
	
	public void setAllowPhone(boolean allowPhone) {
		this.allowPhone = allowPhone;
	}
	
	public boolean isAllowFax() {
		return allowFax;
	}
	
	public void setAllowFax(boolean allowFax) {
		this.allowFax = allowFax;
	}
	
	public boolean isAllowEmail() {
		return allowEmail;
	}
	
	public void setAllowEmail(boolean allowEmail) {
		this.allowEmail = allowEmail;
	}
	
	public int getOpenReqCount() {
		return openReqCount;
	}
	
	public void setOpenReqCount(int openReqCount) {
		this.openReqCount = openReqCount;
	}
	
	public int getOnHoldReqCount() {
		return onHoldReqCount;
	}
	
	public void setOnHoldReqCount(int onHoldReqCount) {
		this.onHoldReqCount = onHoldReqCount;
	}
	
	public int getMissingDataCount() {
		return missingDataCount;
	}
	
	public void setMissingDataCount(int missingDataCount) {
		this.missingDataCount = missingDataCount;
	}
	
	public List<Practice> getPractices() {
		return practices;
	}
	
	/**
	 * Keeps the list passed in, not a copy, so later changes the caller makes to it show here.
	 */
	public void setPractices(List<Practice> practices) {
		this.practices = practices;
	}

}
