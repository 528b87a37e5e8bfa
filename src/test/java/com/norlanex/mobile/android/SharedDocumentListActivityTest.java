/*
 * Walks the shared documents feature reached through the ROL menu's option item. A sign-in dialog
 * takes a password and a user name, and the list screen then shows the top-level lists. Tapping a
 * row moves into a list or folder, and the back button climbs back out. A spreadsheet opens
 * through an ACTION_VIEW intent on its copy under external storage, is downloaded again only when
 * its modified time changes, and can be e-mailed from the compose screen. Listings arrive
 * asynchronously, so the helpers wait on the title label before reading row names.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.util.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared documents from the options menu: sign in, browse lists and folders, open and e-mail a file.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDocumentListActivityTest {
	/**
	 * JUnit applies the rule around the test; the sign-in, listings, file download and e-mail send
	 * run while it is in place.
	 */
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Reads each row's name in adapter order, so the list assertions also check ordering.
	 */
	private static List<String> names(SharedDocumentListActivity act) {
		ListView list = act.findViewById(R.id.spdocListresult);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) RolScreens.row(list, i).findViewById(R.id.spdocNameValue)).getText().toString());
		}
		return names;
	}

	private static View row(SharedDocumentListActivity act, int position) {
		return RolScreens.row((ListView) act.findViewById(R.id.spdocListresult), position);
	}

	/** Opens a list or folder and waits for its listing. */
	private static void open(SharedDocumentListActivity act, int position, String title) {
		// The title must equal the row's name exactly, otherwise waitUntil fails with "timed out".
		row(act, position).performClick();
		Screens.waitUntil(() -> title.equals(((TextView) act.findViewById(R.id.spTitleLabel)).getText().toString()));
	}

	/**
	 * Checks that the view intent points at the local file with the xls MIME type. It then returns
	 * the file's content so the caller can tell whether the file was downloaded again.
	 */
	private static String openFile(SharedDocumentListActivity act, int position, File file) throws Exception {
		row(act, position).performClick();
		Intent view = Screens.nextStarted(act);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getPath(), view.getData().getPath());
		assertEquals(FileUtil.toMimeType("xls"), view.getType());
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void signInBrowseOpenAndEMailADocument() throws Exception {
		// The downloaded documents are written under external storage, so it must report as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ROLMenuActivity menu = RolScreens.rolMenu();
		shadowOf(menu).clickMenuItem(R.id.opMenuShare);
		AlertDialog signIn = Screens.dialog("Sign in");
		// The second field takes the password; answer then types the user name into the first
		// field and presses OK.
		RolScreens.fields(signIn.getWindow().getDecorView()).get(1).setText("s3cret");
		Screens.answer(signIn, "jrep");
		SharedDocumentListActivity act = Jobs.open(Screens.nextStarted(menu));
		assertEquals(Arrays.asList("Sales Materials", "Training"), names(act));
		View back = act.findViewById(R.id.backButton);

		open(act, 0, "Sales Materials");
		assertEquals(Arrays.asList("Brochures", "Price List.xls"), names(act));
		open(act, 0, "Brochures");
		assertEquals(Arrays.asList("Archive", "Breast Assay Brochure.pdf", "Colon Assay Brochure.pdf"), names(act));
		open(act, 0, "Archive");
		assertEquals(Arrays.asList("Prostate Brochure 2022.pdf"), names(act));
		// Two clicks on back from Archive climb to Brochures and then to Sales Materials, where
		// the back button stays visible.
		back.performClick();
		back.performClick();
		assertEquals("Sales Materials", ((TextView) act.findViewById(R.id.spTitleLabel)).getText().toString());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(Arrays.asList("Brochures", "Price List.xls"), names(act));
		open(act, 0, "Brochures");
		assertEquals(3, names(act).size());
		back.performClick();

		// downloaded on first open, reused while the server's modified time matches
		File file = new File(Environment.getExternalStorageDirectory(), "norlanex/docs/Sales Materials/Price List.xls");
		assertTrue(openFile(act, 1, file).startsWith("Product;List price\nBreast;3400"));
		long modified = file.lastModified();
		// Overwrites the file but restores its modified time, so a reopen that returns "kept"
		// shows the cached copy was used.
		Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		file.setLastModified(modified);
		assertEquals("kept", openFile(act, 1, file));
		// Moving the time back by 60000 ms makes it differ from the server's, so the next open
		// downloads the price list again.
		file.setLastModified(modified - 60000);
		assertTrue(openFile(act, 1, file).startsWith("Product;List price"));

		// Row 1 is Price List.xls; its own e-mail icon starts the compose screen for that file.
		row(act, 1).findViewById(R.id.emailIcon).performClick();
		ComposeEmailActivity email = Jobs.open(Screens.nextStarted(act));
		assertEquals("Price List.xls", ((TextView) email.findViewById(R.id.fileValue)).getText().toString());
		// The sender is the address belonging to the signed-in user "jrep".
		assertEquals("jrep@company.example", ((TextView) email.findViewById(R.id.fromValue)).getText().toString());
		((TextView) email.findViewById(R.id.toValue)).setText("dr.park@example.com");
		((TextView) email.findViewById(R.id.subjectValue)).setText("Prices");
		((TextView) email.findViewById(R.id.bodyValue)).setText("As discussed.");
		email.findViewById(R.id.sendButton).performClick();
		// Sending finishes the compose screen; the toast is read only after that.
		Screens.waitUntil(email::isFinishing);
		assertEquals("Email sent", Screens.toast());
	}
}
