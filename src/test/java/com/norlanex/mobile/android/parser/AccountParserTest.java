/*
 * Feeds literal XML replies through Reply.of to CheckAccountParser and LogInParser and checks the
 * LoginResponse each one builds. The root element decides the outcome. An account element fills
 * the user from its attributes, and an Error element fills the error list and leaves no user. An
 * unrecognised root gives neither a user nor an error.
 */
package com.norlanex.mobile.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlanex.mobile.android.data.RequisitionSortCriteria;
import com.norlanex.webi.common.LoginResponse;
import com.norlanex.webi.common.UserProfile;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** /checkAccount and /login replies: only the root element counts. */
@RunWith(RobolectricTestRunner.class)
public class AccountParserTest {

	@Test
	public void checkAccountGivesKnownUserNoUserOrError() {
		// The reply needs no XML declaration or wrapper element, and the root's attributes become
		// the user's fields.
		LoginResponse known = new CheckAccountParser().parse(Reply.of(
				"<CheckAccount accountName=\"ann@example.com\" rolId=\"R7\" active=\"true\"/>"));
		assertEquals("ann@example.com", known.getUser().getAccountName());
		assertTrue(known.getUser().isActive());
		assertTrue(known.getErrors().isEmpty());

		LoginResponse unknown = new CheckAccountParser().parse(Reply.of("<Unknown/>"));
		assertNull(unknown.getUser());
		assertTrue(unknown.getErrors().isEmpty());

		LoginResponse failed = new CheckAccountParser().parse(Reply.of("<Error text=\"Service down\"/>"));
		assertNull(failed.getUser());
		assertEquals(Arrays.asList("Service down"), failed.getErrors());
	}

	@Test
	public void logInGivesProfileWithPinAndSortOrRefuses() {
		LoginResponse r = new LogInParser().parse(Reply.of(
				"<LogIn authenticated=\"true\" rolId=\"R7\" ldapName=\"ann\" pin=\"9f2c\" salt=\"s1\" sortId=\"5\" sortOrder=\"dsc\"/>"));
		assertTrue(r.isAuthenticated());
		UserProfile u = r.getUser();
		assertEquals("R7", u.getRolId());
		assertEquals("ann", u.getLdapName());
		assertEquals("9f2c", u.getPin());
		assertEquals("s1", u.getSalt());
		// The profile's toString must show neither the pin nor the salt.
		assertFalse(u.toString().contains("9f2c") || u.toString().contains("s1"));
		assertEquals(5, u.getSortCriteria().getSortId());
		assertEquals("dsc", u.getSortCriteria().getOrder());

		// The root name is also matched in lower case, and an empty sortId falls back to
		// REQ_STATUS.
		LoginResponse noSort = new LogInParser().parse(Reply.of("<login authenticated=\"true\" sortId=\"\" sortOrder=\"asc\"/>"));
		assertEquals(RequisitionSortCriteria.REQ_STATUS, noSort.getUser().getSortCriteria().getSortId());

		// authenticated="false" is a refusal, not an error, so the error list stays empty.
		LoginResponse refused = new LogInParser().parse(Reply.of("<LogIn authenticated=\"false\" accountName=\"x\"/>"));
		assertFalse(refused.isAuthenticated());
		assertTrue(refused.getErrors().isEmpty());

		// An Error root gives no user and carries its text attribute as the only error.
		LoginResponse failed = new LogInParser().parse(Reply.of("<Error text=\"Unknown account\"/>"));
		assertFalse(failed.isAuthenticated());
		assertNull(failed.getUser());
		assertEquals(Arrays.asList("Unknown account"), failed.getErrors());
	}
}
