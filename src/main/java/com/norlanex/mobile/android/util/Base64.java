package com.norlanex.mobile.android.util;

/**
 * Base64 in the standard alphabet, unwrapped. Decoding skips whitespace and line breaks.
 */
public class Base64 {

	private Base64() {
	}
	
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
	
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
	
	public static byte[] decode(byte[] source) {
		return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
	}

}
