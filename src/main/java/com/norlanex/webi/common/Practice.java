/*
 * Holds one practice as a Serializable bean: address and contact details, permission flags,
 * location as text and four requisition counts. The setters store values as given and the getters
 * return them, with no parsing or checks. accountId is the same id a Note carries for a note on a
 * practice.
 */
package com.norlanex.webi.common;

import java.io.Serializable;

/**
 * A practice (an account) as the server sends it. distance, latitude and longitude are kept
 * as the text received; the counts are of its requisitions.
 */
public class Practice implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String accountId;
	private String name;
	/**
	 * Kept as the text received, so an empty or non-numeric value passes through here unnoticed
	 * and shows only when a caller parses it.
	 */
	private String distance;
	private String latitude;
	/**
	 * Latitude and longitude are separate strings; a caller building a map position needs both
	 * parsed.
	 */
	private String longitude;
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
	 * The allow flags default to false; nothing in the class ties them to whether a phone, fax or
	 * email value is present.
	 */
	private boolean allowPhone;
	private boolean allowFax;
	private boolean allowEmail;
	/**
	 * reqCount stands beside the three more specific counts; nothing here checks that those add up
	 * to it or stay below it.
	 */
	private int reqCount;
	private int openReqCount;
	private int onHoldReqCount;
	private int missingDataCount;

	/**
	 * Leaves every field at its default: null text, false flags and zero counts.
	 */
	public Practice() {
	}
	
	/**
	 * Sets only the id and name; every other field keeps its default, so address fields are null
	 * and counts are 0.
	 */
	public Practice(String accountId, String name) {
		this.accountId = accountId;
		this.name = name;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDistance() {
		return distance;
	}
	
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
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
	
	public int getReqCount() {
		return reqCount;
	}
	
	public void setReqCount(int reqCount) {
		this.reqCount = reqCount;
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

}
