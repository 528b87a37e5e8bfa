package com.norlanex.mobile.android.data;

/**
 * This class keeps track of auth key data. It tracks the auth key timestamp so
 * the age of the auth key can be checked.
 * 
 */
public class Authentication {

	/** The authentication key. */
	private String authKey;

	/** The authentication key update time. */
	private long updatedTime;

	/**
	 * Gets the authentication key.
	 * 
	 * @return the authentication key
	 */
	public String getAuthKey() {
		return authKey;
	}

	/**
	 * Sets the authentication key.
	 */
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	/**
	 * Gets the authentication key updated time.
	 * 
	 * @return the authentication key updated time
	 */
	public long getUpdatedTime() {
		return updatedTime;
	}

	/**
	 * Sets the authentication key update time.
	 */
	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	/**
	 * Checks if auth key is older than {@code age} milliseconds.
	 * 
	 * @param age
	 *            age in milliseconds
	 * @return true, if is older than {@code age} milliseconds.
	 */
	public boolean isOlderThan(long age) {
		// The comparison is strict. Updated 1000 ms ago with age 1000 gives false, and with age
		// 999 gives true. If updatedTime was never set it stays 0, so any age below the current
		// epoch millis reports older.
		return (System.currentTimeMillis() - this.updatedTime) > age;
	}

}
