package com.norlanex.mobile.android.util;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.webi.common.UserProfile;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the user's ROL access and PIN.
 */
public class AuthenticationUtil {

	/**
	 * @return true for an active profile with a ROL id, i.e. a user who may log in to ROL
	 */
	public static boolean authenticateUser(UserProfile user) {
		return user != null && user.isActive() && StringUtil.isSet(user.getRolId());
	}

	/**
	 * The profile's pin holds the lowercase hex SHA-256 of the UTF-8 bytes of PIN followed by the
	 * profile's salt.
	 *
	 * @return true if the entered PIN matches the session's profile; false if anything is missing
	 */
	public static boolean authenticatePin(String pin, Session session) {
		if (pin == null || session == null || session.getUserProfile() == null) {
			return false;
		}
		UserProfile user = session.getUserProfile();
		if (user.getSalt() == null || user.getPin() == null) {
			return false;
		}
		return user.getPin().equals(sha256Hex(pin + user.getSalt()));
	}

	private static String sha256Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
