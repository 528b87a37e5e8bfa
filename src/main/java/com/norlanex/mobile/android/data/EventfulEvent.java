/*
 * Carries one result of the public events search as plain fields with getters and setters: title,
 * link, description, start and stop time texts, venue and address parts, coordinates, an all-day
 * flag and an image address. Instances arrive inside an EventfulEventResponse, whose events
 * EventfulService walks to rewrite the start and stop times. The class does no checking of its
 * own, so any text field may be null and the coordinates stay zero until they are set.
 */
package com.norlanex.mobile.android.data;

import java.io.Serializable;

/**
 * A public event found by the Eventful search.
 */
public class EventfulEvent implements Serializable {
	
	/**
	 * Fixed version for Java serialization; changing it makes earlier serialized forms of the
	 * class unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private String title;
	private String url;
	private String description;
	/**
	 * EventfulService replaces the reply's yyyy-MM-dd HH:mm:ss text with MM/dd/yyyy HH:mm:ss
	 * before handing the event on; null or blank stays as it came.
	 */
	private String startTime;
	/**
	 * Rewritten the same way as startTime.
	 */
	private String stopTime;
	private String venueName;
	private String address;
	private String city;
	private String regionName;
	private String regionCode;
	private String postalCode;
	private String countryName;
	private String countryCode;
	/**
	 * In degrees; a double field is 0 until the setter is called.
	 */
	private double latitude;
	private double longitude;
	private boolean allDay;
	private String imageUrl;

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getStopTime() {
		return stopTime;
	}
	
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	
	public String getVenueName() {
		return venueName;
	}
	
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getRegionName() {
		return regionName;
	}
	
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	
	public String getRegionCode() {
		return regionCode;
	}
	
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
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
	
	public String getCountryCode() {
		return countryCode;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public boolean isAllDay() {
		return allDay;
	}
	
	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
