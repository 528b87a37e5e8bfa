/*
 * Reaches the Options screen as a user does, from the ROL menu's options menu, and checks its PIN
 * and PAS tabs. rolMenu keeps the ROL menu's controller so a test can stop, idle and restart it;
 * options selects the menu item and opens the screen it starts. The PIN tests read the dialog each
 * check shows and answer it before the next try. The PAS test reads the saved row straight from
 * the database and then opens Options again to see what it shows.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TabHost;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.util.AuthenticationUtil;
import com.norlanex.mobile.android.util.DataBaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Options screen, opened from the options menu of the ROL menu: PIN change and PAS login.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Stored state first, then a logged-in session passed through a parcel as on a device; setup
	 * brings the ROL menu to resumed.
	 */
	private ActivityController<ROLMenuActivity> rolMenu() {
		Jobs.state();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ROLMenuActivity.class);
		intent.putExtra("session", Screens.login());
		return Robolectric.buildActivity(ROLMenuActivity.class, Jobs.delivered(intent)).setup();
	}

	private static OptionsActivity options(ROLMenuActivity menu) {
		// Each call opens a new Options screen, which reads the state as it stands at that moment.
		menu.onOptionsItemSelected(Jobs.menu(menu).findItem(R.id.opMenuOption));
		return Jobs.open(Screens.nextStarted(menu));
	}

	private static void changePin(OptionsActivity options, String old, String pin, String verify) {
		((EditText) options.findViewById(R.id.optOldPinValue)).setText(old);
		((EditText) options.findViewById(R.id.optNewPinValue)).setText(pin);
		((EditText) options.findViewById(R.id.optVerifyPinValue)).setText(verify);
		// Each rule that fails shows a dialog titled with its message.
		options.findViewById(R.id.optPinSaveButton).performClick();
	}

	@Test
	public void eachPinRuleShowsItsMessage() {
		OptionsActivity options = options(rolMenu().get());
		// Wrong old PIN.
		changePin(options, "0000", "8642", "8642");
		Screens.answer(Screens.dialog(options.getString(R.string.invalid_old_pin)), null);
		// Correct old PIN, but the verify entry differs.
		changePin(options, Screens.PIN, "8642", "8643");
		Screens.answer(Screens.dialog(options.getString(R.string.not_matching_pin)), null);
		// A two-digit new PIN is rejected.
		changePin(options, Screens.PIN, "86", "86");
		Screens.answer(Screens.dialog(options.getString(R.string.invalid_new_pin)), null);
		// New PIN equal to the old one.
		changePin(options, Screens.PIN, Screens.PIN, Screens.PIN);
		Screens.answer(Screens.dialog(options.getString(R.string.same_pin)), null);
	}

	@Test
	public void aChangedPinReachesTheServerAndOpensTheLockFromThenOn() {
		ActivityController<ROLMenuActivity> menu = rolMenu();
		OptionsActivity options = options(menu.get());
		changePin(options, Screens.PIN, "8642", "8642");
		// The change is confirmed first, then reported as saved.
		Screens.answer(Screens.dialog("Are you sure you want to change the PIN?"), null);
		Screens.answer(Screens.dialog("Saved successfully"), null);
		// The new PIN now authenticates against a fresh login session.
		assertTrue(AuthenticationUtil.authenticatePin("8642", Screens.login()));
		// Options opened again from the menu opened before the change knows the new PIN
		changePin(options(menu.get()), "8642", "8642", "8642");
		Screens.answer(Screens.dialog(options.getString(R.string.same_pin)), null);

		// Back on the ROL menu after 30 idle minutes.
		menu.pause().stop();
		// Sets the last stop 30 minutes back, so on restart the ROL menu asks for the PIN.
		Jobs.idle(30);
		menu.restart().resume();
		// Answering with the new PIN starts the ROL menu again.
		Screens.answer(Screens.dialog("Enter Your GHI PIN"), "8642");
		assertEquals(ROLMenuActivity.class.getName(), Screens.nextStarted(menu.get()).getComponent().getClassName());
	}

	@Test
	public void pasLoginIsSavedWithTheEncryptedPasswordAndShownAgain() {
		ActivityController<ROLMenuActivity> menu = rolMenu();
		OptionsActivity options = options(menu.get());
		((TabHost) options.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		((EditText) options.findViewById(R.id.optPasUsernameValue)).setText("jrep");
		((EditText) options.findViewById(R.id.optPasPasswordValue)).setText("s3cret pas");
		// Saving on the PAS tab writes the user name and password into the application state row.
		options.findViewById(R.id.optPasSaveButton).performClick();
		Screens.answer(Screens.dialog("Saved successfully"), null);

		// Reads the table directly, bypassing the DAO, to see the stored form.
		SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor row = db.rawQuery("SELECT PASUserName, PASPassword FROM ApplicationState", null);
		assertTrue(row.moveToFirst());
		assertEquals("jrep", row.getString(0));
		assertTrue(row.getString(1).length() > 0);
		// The stored password is not empty and differs from the typed text.
		assertNotEquals("s3cret pas", row.getString(1));
		row.close();

		OptionsActivity again = options(menu.get());
		assertEquals("jrep", ((EditText) again.findViewById(R.id.optPasUsernameValue)).getText().toString());
		// A new Options screen shows the password as typed, so the stored value is turned back on
		// loading.
		assertEquals("s3cret pas", ((EditText) again.findViewById(R.id.optPasPasswordValue)).getText().toString());
	}
}
