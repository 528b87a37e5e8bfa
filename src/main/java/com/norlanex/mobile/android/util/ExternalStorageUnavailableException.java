package com.norlanex.mobile.android.util;

/**
 * This exception is thrown if current state of the External Storage in Android device does not
 * allow storing of data.
 */
public class ExternalStorageUnavailableException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
