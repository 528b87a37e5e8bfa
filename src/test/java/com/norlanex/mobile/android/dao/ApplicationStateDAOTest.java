/*
 * Checks that the app-state row written through ApplicationStateDAO does not hold the PAS password
 * as plain text, while find returns the plain text. It also checks that a stored value that cannot
 * be turned back into a password leaves the rest of the row readable. Tests reach the table both
 * through the DAO and through raw SQLite on a DataBaseHelper connection.
 */
package com.norlanex.mobile.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.util.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStateDAOTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void bootstrapStateKeepsPasPasswordEncrypted() throws Exception {
		// The helper is created, opened and closed before the DAO runs, so the database is in
		// place when the DAO first reads it.
		DataBaseHelper helper = new DataBaseHelper(ctx);
		helper.createDataBase();
		helper.openReadOnlyDataBase();
		helper.close();
		ApplicationStateDAO dao = ApplicationStateDAO.get();
		// No row exists yet, so find gives null until insert adds one.
		assertNull(dao.find(ctx));
		assertTrue(dao.insert(ctx) > 0);

		ApplicationState state = dao.find(ctx);
		assertNull(state.getPasPassword());
		state.setPasUserName("rep");
		state.setPasPassword("s3cret");
		assertEquals(1, dao.update(ctx, state));

		// The column is read directly, without the DAO, to see what is actually stored rather than
		// what find returns.
		String stored = rawPassword();
		assertNotNull(stored);
		assertTrue(!stored.contains("s3cret"));
		state = dao.find(ctx);
		assertEquals("rep", state.getPasUserName());
		assertEquals("s3cret", state.getPasPassword());
	}

	@Test
	public void unreadablePasswordStillFindsState() {
		ApplicationStateDAO.get().insert(ctx);
		SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("PASPassword", "not a cipher text");
		values.put("EventCity", "Austin");
		// A null where clause updates every row, which here is only the row just inserted.
		db.update("ApplicationState", values, null, null);
		db.close();

		ApplicationState state = ApplicationStateDAO.get().find(ctx);
		assertEquals("Austin", state.getEventCity());
		// The unreadable password comes back as null instead of making the whole find fail.
		assertNull(state.getPasPassword());
	}

	private String rawPassword() {
		SQLiteDatabase db = new DataBaseHelper(ctx).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT PASPassword FROM ApplicationState", null);
		try {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			c.close();
			db.close();
		}
	}
}
