/*
 * Checks AuthenticationUtil's account and PIN rules on UserProfile objects made by the profile
 * helper, without a server.
 */
package com.norlanex.mobile.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.webi.common.UserProfile;

import org.junit.Test;

public class AuthenticationUtilTest {

	private static UserProfile profile(boolean active, String rolId) {
		UserProfile user = new UserProfile();
		user.setActive(active);
		user.setRolId(rolId);
		return user;
	}

	@Test
	public void onlyActiveProfileWithRolIdMayLogIn() {
		// A profile passes only when it is active and has a non-blank ROL id; a blank id or a null
		// profile fails.
		assertTrue(AuthenticationUtil.authenticateUser(profile(true, "R100")));
		assertFalse(AuthenticationUtil.authenticateUser(profile(false, "R100")));
		assertFalse(AuthenticationUtil.authenticateUser(profile(true, " ")));
		assertFalse(AuthenticationUtil.authenticateUser(null));
	}

	@Test
	public void pinMatchesSha256OfPinAndSalt() {
		UserProfile user = profile(true, "R100");
		user.setSalt("s4lt");
		// The stored pin value must match PIN 2468 with salt s4lt. A different PIN, a null PIN, a
		// null session or a null salt must all fail.
		user.setPin("944930ab04125bd3098272f8ad23507841d824627825f739cff04254f6bb593b");
		Session session = new Session();
		session.setUserProfile(user);

		assertTrue(AuthenticationUtil.authenticatePin("2468", session));
		assertFalse(AuthenticationUtil.authenticatePin("2469", session));
		assertFalse(AuthenticationUtil.authenticatePin(null, session));
		assertFalse(AuthenticationUtil.authenticatePin("2468", null));
		user.setSalt(null);
		assertFalse(AuthenticationUtil.authenticatePin("2468", session));
	}
}
