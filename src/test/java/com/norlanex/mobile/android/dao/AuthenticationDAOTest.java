/*
 * Writes an auth record with updateAuthRecord and reads it back with getAuthRecord, expecting one
 * changed row and the same key and updated time.
 */
package com.norlanex.mobile.android.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norlanex.mobile.android.data.Authentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationDAOTest {

	@Test
	public void readsTheStoredKey() {
		Context ctx = RuntimeEnvironment.getApplication();
		Authentication au = new Authentication();
		au.setAuthKey("k1");
		au.setUpdatedTime(42);
		// The test inserts nothing itself, so a count of 1 depends on an auth row already being in
		// the table.
		assertEquals(1, AuthenticationDAO.get().updateAuthRecord(ctx, au));

		au = AuthenticationDAO.get().getAuthRecord(ctx);
		assertEquals("k1", au.getAuthKey());
		assertEquals(42, au.getUpdatedTime());
	}
}
