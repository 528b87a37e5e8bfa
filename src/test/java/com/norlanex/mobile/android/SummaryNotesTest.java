/*
 * Exercises notes on the practice and physician summary screens. Each summary lists its notes
 * newest first, and both the add button and a tapped row open the note edit screen. Save or delete
 * finishes that screen with a result, which press() passes back to the summary with receiveResult
 * so the summary updates its list. The server's note listing is read afterwards to confirm saves
 * and deletes reached it. The voice-note test installs a recorder shadow that writes a file on
 * stop and can be made to fail on start, and it drives recording, the time cap, playback and
 * saving with the main looper's clock.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.webi.common.Note;
import com.norlanex.webi.common.NoteResponse;
import com.norlanex.webi.common.Requisition;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Notes in the practice and physician summaries: the list, add, edit and delete through the
 * edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryNotesTest {
	/**
	 * JUnit applies the rule around each test; the login, note listings and note saves and deletes
	 * run while it is in place.
	 */
	@Rule
	public StubServer server = new StubServer();

	/** The launcher's first start stores the application state the screens read. */
	@Before
	public void started() {
		// Runs before each test so the application state exists before any summary screen is
		// built.
		ApplicationStateDAO.get().insert(RuntimeEnvironment.getApplication());
	}

	/** The practice summary of P1001 as the requisition's practice link opens it. */
	static PracticeSummaryActivity practiceSummary() {
		// Logs in and builds a requisition carrying only the practice id. A bare Activity is used
		// as the starting screen for NavigationHelper, and the screen it starts is then opened.
		Session session = Screens.login();
		Requisition req = new Requisition();
		req.setPracticeId("P1001");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationHelper.toPracticeSummary(from, session, req);
		return Screens.open(Screens.nextStarted(from));
	}

	static ListView notesOf(Activity summary, int listId, int count) {
		ListView list = (ListView) summary.findViewById(listId);
		// The count must match exactly; a list that never reaches it fails after waitUntil's
		// 10-second limit.
		Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static String textAt(ListView list, int position) {
		// A fresh row is built with getView and no recycled view, so its text reflects the
		// adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.summaryValue)).getText().toString();
	}

	/** Taps the note row and opens the edit screen it starts. */
	static EditNoteActivity tap(Activity summary, ListView list, int position) {
		// Reads the started intent without waiting, so the tap must start the edit screen
		// synchronously.
		list.getAdapter().getView(position, null, list).performClick();
		return Screens.open(shadowOf(summary).getNextStartedActivity());
	}

	/** Presses the button on the edit screen and hands its result back to the summary. */
	static void press(EditNoteActivity edit, int button, Activity summary) {
		edit.findViewById(button).performClick();
		Screens.waitUntil(edit::isFinishing);
		// Passes the edit screen's original intent, result code and result data to the summary, as
		// the platform would on return.
		shadowOf(summary).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void practiceNotesNewestFirstAddEditAndDelete() {
		Activity summary = practiceSummary();
		// Two notes exist to start with, and the newest is at position 0.
		ListView list = notesOf(summary, R.id.pracSumNoteList, 2);
		assertEquals("Lunch meeting with both physicians booked for next week.", textAt(list, 0));

		summary.findViewById(R.id.pracSumAddNoteButton).performClick();
		Intent add = shadowOf(summary).getNextStartedActivity();
		// The add intent carries the practice id as its accountId extra.
		assertEquals("P1001", add.getStringExtra("accountId"));
		EditNoteActivity edit = Screens.open(add);
		((EditText) edit.findViewById(R.id.noteTextNoteValue)).setText("Brought samples");
		press(edit, R.id.noteSaveButton, summary);
		// The saved note joins at the top, raising the count to 3.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Brought samples", textAt(list, 0));

		// Row 2 is the oldest note; after editing, it is expected at the top while the count stays
		// 3.
		edit = tap(summary, list, 2);
		assertEquals(true, edit.findViewById(R.id.noteDeleteButton).isEnabled());
		((EditText) edit.findViewById(R.id.noteTextNoteValue)).setText("Kits dropped off");
		press(edit, R.id.noteSaveButton, summary);
		assertEquals("Kits dropped off", textAt(list, 0));
		assertEquals(3, list.getAdapter().getCount());

		// Row 1 now holds "Brought samples"; deleting it leaves the lunch note at position 1.
		press(tap(summary, list, 1), R.id.noteDeleteButton, summary);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Lunch meeting with both physicians booked for next week.", textAt(list, 1));
		// Queries the server by account and practice id to confirm the delete reached it and not
		// just the list.
		NoteResponse onServer = (NoteResponse) StubServer.reply(h -> WebGatewayService.get().findNotes(Screens.ACCOUNT, "P1001", null, h));
		assertEquals(2, onServer.getNotes().size());
		for (Note note : onServer.getNotes()) {
			assertEquals(false, note.getText().startsWith("Brought"));
		}
	}

	@Test
	public void physicianNotesListedAndAddedOnTheContact() {
		Session session = Screens.login();
		Requisition req = new Requisition();
		req.setPracticeId("P1002");
		// The physician summary reads its practice, P1002, from the session's requisition, and its
		// contact, C103, from the navigation argument.
		session.setRequisition(req);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationHelper.toPhysicianSummary(from, session, "C103");
		PhysicianSummaryActivity summary = Screens.open(Screens.nextStarted(from));
		ListView list = notesOf(summary, R.id.noteList, 1);
		assertEquals("Dr. Park wants the latest breast assay brochure.", textAt(list, 0));

		summary.findViewById(R.id.addNoteButton).performClick();
		EditNoteActivity edit = Screens.open(shadowOf(summary).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.noteTextNoteValue)).setText("Brochure sent");
		press(edit, R.id.noteSaveButton, summary);
		assertEquals("Brochure sent", textAt(list, 0));
		// A lookup by contact returns the original note plus the one just added.
		NoteResponse onServer = (NoteResponse) StubServer.reply(h -> WebGatewayService.get().findNotes(Screens.ACCOUNT, null, "C103", h));
		assertEquals(2, onServer.getNotes().size());
	}

	/** Robolectric's recorder keeps no file; the device's writes one, as this one does when stopped. */
	@Implements(MediaRecorder.class)
	public static class WritingMediaRecorder extends ShadowMediaRecorder {
		/** Starts that fail as on a device whose microphone another app holds. */
		static int busyStarts;
		/**
		 * Keeps the recorder whose start failed, so the test can check it was released afterwards.
		 */
		static ShadowMediaRecorder failed;

		@Implementation
		protected void start() {
			// Each pending busy start is used up once, so setting the count to 1 fails exactly the
			// next recording.
			if (busyStarts > 0) {
				busyStarts--;
				failed = this;
				throw new IllegalStateException("microphone in use");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			// Writes the output path into the file after stopping, so each recording has content
			// that identifies it.
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), ("voice " + getOutputPath()).getBytes());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	static List<File> recordings() {
		// listFiles returns null when the directory is missing, which is treated as no recordings.
		File[] files = new File(Environment.getExternalStorageDirectory(), com.norlanex.mobile.android.util.Config.getAudioNoteDir()).listFiles();
		return files == null ? new ArrayList<File>() : Arrays.asList(files);
	}

	@Test
	@Config(shadows = WritingMediaRecorder.class)
	public void voiceRecordedForAMinuteAtMostPlayedAndSavedPlaysAfterReopening() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<DataSource> played = new ArrayList<DataSource>();
		// Records every data source played and gives each one a 1000 ms duration with no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new MediaInfo(1000, 0);
		});
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Captures players in creation order, so players.get(0) is the first playback.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Activity summary = practiceSummary();
		notesOf(summary, R.id.pracSumNoteList, 2);
		summary.findViewById(R.id.pracSumAddNoteButton).performClick();
		EditNoteActivity edit = Screens.open(shadowOf(summary).getNextStartedActivity());

		// a recorder that cannot start keeps nothing
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		edit.findViewById(R.id.noteRecordButton).performClick();
		Screens.answer(Screens.dialog("Failed to record voice note"), null);
		assertEquals(View.GONE, edit.findViewById(R.id.notePlayButton).getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The next start throws, and the recorder it created is expected to end up released.
		WritingMediaRecorder.busyStarts = 1;
		edit.findViewById(R.id.noteRecordButton).performClick();
		Screens.answer(Screens.dialog("Failed to record voice note"), null);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, WritingMediaRecorder.failed.getState());
		assertEquals(View.GONE, edit.findViewById(R.id.notePlayButton).getVisibility());

		edit.findViewById(R.id.noteRecordButton).performClick();
		AlertDialog recording = (AlertDialog) ShadowDialog.getLatestDialog();
		// One second into recording, the title reads 60 sec remaining. After 59 more seconds the
		// dialog closes by itself and the recording is kept: this is the 60-second cap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Recording voice note\nTime remaining: 60 sec", shadowOf(recording).getTitle().toString());
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertEquals(false, recording.isShowing());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.notePlayButton).getVisibility());
		File capped = recordings().get(0);

		// Recording again and confirming the dialog stops it early; the note's recording is now
		// this second file.
		edit.findViewById(R.id.noteRecordButton).performClick();
		Screens.answer(ShadowDialog.getLatestDialog(), null);
		edit.findViewById(R.id.notePlayButton).performClick();
		AlertDialog playing = Screens.dialog("Playing recorded audio...");
		// One second covers the 1000 ms playback, after which the dialog is gone and the player
		// has reached END.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(false, playing.isShowing());
		assertEquals(State.END, shadowOf(players.get(0)).getState());

		press(edit, R.id.noteSaveButton, summary);
		// After saving, exactly one recording remains on storage, and it is not the capped one.
		assertEquals(1, recordings().size());
		String voice = recordings().get(0).getPath();
		assertEquals(false, voice.equals(capped.getPath()));
		assertEquals(DataSource.toDataSource(voice), played.get(0));
		// Keeps the saved bytes and deletes the file, so reopening the note must bring back
		// identical content.
		byte[] bytes = Files.readAllBytes(Paths.get(voice));
		new File(voice).delete();

		summary = practiceSummary();
		// Reopened, the summary lists three notes with the voice note first.
		ListView list = notesOf(summary, R.id.pracSumNoteList, 3);
		edit = tap(summary, list, 0);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.notePlayButton).getVisibility());
		assertArrayEquals(bytes, Files.readAllBytes(Paths.get(voice)));
		edit.findViewById(R.id.notePlayButton).performClick();
		Screens.answer(Screens.dialog("Playing recorded audio..."), null);
		// The second playback uses the same path and runs to END on the second player.
		assertEquals(DataSource.toDataSource(voice), played.get(1));
		assertEquals(State.END, shadowOf(players.get(1)).getState());
	}
}
