package com.norlanex.mobile.android.data;

/**
 * The possible types of known cancers.
 */
public enum CancerType {

	/** Breast Cancer. */
	Breast("Breast Cancer"),

	/** Colon Cancer. */
	Colon("Colon Cancer");

	/** The type description. */
	private String description;

	/**
	 * The constant name ("Breast") differs from the display text ("Breast Cancer"). Use
	 * getDescription for text shown to users.
	 */
	private CancerType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

}
