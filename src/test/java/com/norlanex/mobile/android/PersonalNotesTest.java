/*
 * Drives the notes screen reached from the ROL menu's options menu. One test saves a text memo
 * twice and reopens the screen after each save to read it back. The other records a voice memo,
 * then plays, emails, renames and deletes it through the row's action dialog. Every test starts
 * with the application state inserted for the Robolectric application. Each screen is opened
 * afresh through fromOptionsMenu, so what a reopened screen shows can only come from what an
 * earlier screen saved.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.host.DeviceShadows;
import com.norlanex.mobile.android.service.StubServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * Personal notes from the options menu: the text memo kept on the device and the voice memos.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalNotesTest {
	@Rule
	public StubServer server = new StubServer();

	@Before
	public void started() {
		// Runs before every test, so the application state exists before any screen in the test is
		// opened.
		ApplicationStateDAO.get().insert(RuntimeEnvironment.getApplication());
	}

	/** The screen the ROL menu's options menu item opens. */
	static Intent fromOptionsMenu(int item) {
		// Each call logs in and opens a new ROL menu, so the notes screen it leads to is always a
		// new activity, never one that is resumed.
		ROLMenuActivity menu = Screens.open(ROLMenuActivity.class, Screens.login());
		shadowOf(menu).clickMenuItem(item);
		return Screens.nextStarted(menu);
	}

	static String toastText() {
		// Takes the first TextView found in the latest toast's view, so it returns the toast's
		// message only when that message view is the first TextView in the toast.
		return Screens.first(DeviceShadows.ToastShadow.getLatestToast().getView(), TextView.class).getText().toString();
	}

	@Test
	public void textMemoKeptOnTheDevice() {
		NotesActivity notes = Screens.open(fromOptionsMenu(R.id.opMenuNote));
		((EditText) notes.findViewById(R.id.noteTextNoteValue)).setText("Call the lab");
		notes.findViewById(R.id.noteSaveButton).performClick();
		// The toast confirms the save; the memo itself is checked only by reopening the screen.
		assertEquals("Text note is saved.", toastText());

		// A second notes screen, opened from a new menu, must show the saved text, which shows the
		// memo outlives the activity that wrote it.
		notes = Screens.open(fromOptionsMenu(R.id.opMenuNote));
		assertEquals("Call the lab", ((EditText) notes.findViewById(R.id.noteTextNoteValue)).getText().toString());
		((EditText) notes.findViewById(R.id.noteTextNoteValue)).setText("Call the lab at 3");
		notes.findViewById(R.id.noteSaveButton).performClick();
		assertEquals("Text note is saved.", toastText());
		notes = Screens.open(fromOptionsMenu(R.id.opMenuNote));
		assertEquals("Call the lab at 3", ((EditText) notes.findViewById(R.id.noteTextNoteValue)).getText().toString());
	}

	static String titleAt(ListView list, int position) {
		// Builds a fresh row view from the adapter with a null convertView instead of reading a
		// child of the list, so it works even when the list has laid out no rows.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.audioNoteTitleValue)).getText().toString();
	}

	/** Taps the memo row and picks the action. */
	static void choose(ListView list, int position, int action) {
		// The position is also passed as the row id. The tap shows the action dialog, whose items
		// this test uses as 0 play, 1 email, 2 rename and 3 delete.
		list.performItemClick(null, position, position);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
	}

	@Test
	@Config(shadows = SummaryNotesTest.WritingMediaRecorder.class)
	public void voiceMemosRecordedNamedPlayedEmailedRenamedAndDeleted() {
		// Storage is mounted here and every media source reports a 1000 ms duration with no
		// preparation delay, so recording and playback can proceed under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		NotesActivity notes = Screens.open(fromOptionsMenu(R.id.opMenuNote));
		ListView list = (ListView) notes.findViewById(R.id.noteAudioList);

		// a recorder that cannot start asks for no name
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the record button leads to the failure dialog, which is answered
		// with null; storage is mounted again before the next recording.
		notes.findViewById(R.id.noteRecordButton).performClick();
		Screens.answer(Screens.dialog("Failed to record audio"), null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		notes.findViewById(R.id.noteRecordButton).performClick();
		// The recording dialog is answered first to stop recording, then the naming dialog
		// receives "Visit", and the list then holds exactly that one memo.
		Screens.answer(Screens.dialog("Recording audio... Click Stop when you are done recording."), null);
		Screens.answer(Screens.dialog("Name the audio note"), "Visit");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Visit", titleAt(list, 0));
		// The row's item is the memo's Uri; it is kept so the email attachment can be compared
		// with it.
		Uri memo = (Uri) list.getAdapter().getItem(0);

		choose(list, 0, 0);
		// Playing only shows the playing dialog; the test checks that it appears and leaves it
		// open.
		Screens.dialog("Playing recorded audio...");

		choose(list, 0, 1);
		// The intent started by the email action carries the mail intent in its EXTRA_INTENT
		// extra; the action, type, recipient and attachments are checked on that inner intent.
		Intent mail = Screens.nextStarted(notes).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("audio/3gpp", mail.getType());
		assertEquals(Screens.ACCOUNT, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The attachment extra must equal a one-element ArrayList holding the same Uri.
		assertEquals(new ArrayList<Uri>(Arrays.asList(memo)), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		choose(list, 0, 2);
		Screens.answer(Screens.dialog("Name the audio note"), "Lunch");
		assertEquals("Lunch", titleAt(list, 0));

		choose(list, 0, 3);
		// After the delete the list has no adapter at all, not an empty one.
		assertEquals(null, list.getAdapter());
	}
}
