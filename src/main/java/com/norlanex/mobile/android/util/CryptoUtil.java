/*
 * Encrypts short text with AES in CBC mode under a key the caller passes, and decrypts it again.
 * Both directions get their Cipher from cipher(). encrypt puts a fresh random 16-byte IV before
 * the cipher text and Base64-encodes the whole, and decrypt takes that same layout apart, so only
 * output of encrypt under the same key decrypts.
 */
package com.norlanex.mobile.android.util;

import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts. The result is Base64 text of the random IV followed by the
 * cipher text.
 */
public class CryptoUtil {

	private static final String TAG = CryptoUtil.class.getSimpleName();

	/**
	 * PKCS5 padding rounds the UTF-8 bytes up to whole 16-byte blocks: 5 bytes of text give 16
	 * bytes of cipher text, and 16 bytes give 32.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	public static String encrypt(byte[] key, String text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
			// copyOf sizes the result and already holds the IV in bytes 0 to 15; the cipher text
			// is copied in from byte 16 on.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + data.length);
			System.arraycopy(data, 0, out, IV_LENGTH, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns null for null or for text that does not decrypt under the key. */
	public static String decrypt(byte[] key, String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(text, Base64.DEFAULT);
			byte[] iv = Arrays.copyOf(in, IV_LENGTH);
			// Input under 16 bytes makes this length negative; the exception lands in the catch
			// and null is returned.
			byte[] data = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(data, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Error in decrypt", e);
			return null;
		}
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
