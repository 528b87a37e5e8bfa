package com.norlanex.mobile.android.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a secret kept in the Session (the LDAP password). The key is fixed in the app, so a
 * Session restored in a new process still decrypts.
 */
public class Encryption {

	private static final String TAG = Encryption.class.getSimpleName();
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecretKeySpec KEY = new SecretKeySpec(new byte[] {
			0x4e, 0x6f, 0x72, 0x6c, 0x61, 0x6e, 0x65, 0x78, 0x2d, 0x52, 0x4f, 0x4c, 0x2d, 0x6b, 0x65, 0x79 }, "AES");

	/**
	 * @return a random IV followed by the AES cipher text of the UTF-8 text; null for null text
	 */
	public static byte[] encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] data = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, data, 0, IV_LENGTH);
			System.arraycopy(body, 0, data, IV_LENGTH, body.length);
			return data;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the text encrypted in data; null for null data or data this key did not encrypt
	 */
	public static String decrypt(byte[] data) {
		if (data == null || data.length <= IV_LENGTH) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
		} catch (GeneralSecurityException e) {
			Log.w(TAG, "Cannot decrypt", e);
			return null;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
