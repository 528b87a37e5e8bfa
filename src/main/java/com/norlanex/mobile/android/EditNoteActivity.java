/*
 * Edits a single note, holding its text and an optional voice recording, and reports the outcome
 * to the caller through setResult with one of the RESULT_ codes. The note arrives as the "note"
 * extra; if there is none, a new one is built from the account or contact id and stamped with the
 * current date and time. Recordings made during the session are tracked in two fields: audioToSave
 * holds the newest unsaved recording, and audiosToDelete holds the files it replaced.
 * cleanTempRecordings removes the queued files on cancel, on a successful save and on delete.
 * Saving is asynchronous through WebGatewayService and a Handler callback, while deleting calls
 * the gateway directly.
 */
package com.norlanex.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.AudioRecorder;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.ExternalStorageUnavailableException;
import com.norlanex.mobile.android.util.FileUtil;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Note;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class EditNoteActivity extends BaseActivity {

	/**
	 * Result codes passed to setResult together with the launching intent; for save and delete
	 * that intent also carries the updated note under "note".
	 */
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_SAVE = 2;
	public static final int RESULT_DELETE = 3;
	
	/**
	 * Recording limit in milliseconds, used both as the auto-stop delay and as the countdown's
	 * starting value, so the countdown begins at 60 sec.
	 */
	private static final long RECORD_DURATION = 60000;
	private static final String TAG = EditNoteActivity.class.getSimpleName();

	
	@Override
	protected void onCreate() {
		setContentView(R.layout.edit_note);
		
		// Null when the caller passes no note, which selects the new-note branch below.
		note = (Note) getIntent().getSerializableExtra("note");
		String accountId = getIntent().getStringExtra("accountId");
		String contactId = getIntent().getStringExtra("contactId");
		timeLabel = (TextView) findViewById(R.id.noteTimeValue);
		textNote = (EditText) findViewById(R.id.noteTextNoteValue);
		recordButton = (Button) findViewById(R.id.noteRecordButton);
		playButton = (Button) findViewById(R.id.notePlayButton);
		noVoiceLabel = (TextView) findViewById(R.id.noVoiceLabel);
		cancelButton = (Button) findViewById(R.id.noteCancelButton);
		saveButton = (Button) findViewById(R.id.noteSaveButton);
		deleteButton = (Button) findViewById(R.id.noteDeleteButton);
		
		View panel = findViewById(R.id.noteMainPanel);
		panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textNote.getWindowToken(), 0);
			}
		});
		
		if (note == null) {
			note = new Note();
			// The account id takes precedence, so when both extras are present only the account id
			// is set.
			if (accountId != null) {
				note.setAccountId(accountId);
			}
			else if (contactId != null) {
				note.setContactId(contactId);
			}
			
			// new note
			Date today = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
			SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
			note.setDate(dateFormat.format(today));
			note.setTime(timeFormat.format(today));
		}
		else {
			cancelButton.setText("Close");
			deleteButton.setEnabled(true);
			
			// existing note, load up the voice recording
			String path = note.getAudioFile();
			if (!StringUtil.isEmpty(path)) {
				File file = new File(path);
				// A missing local file is rebuilt from the audio bytes stored in the note, written
				// to the same path; the play button is shown only if that write does not throw.
				boolean noVoice = !file.exists();
				if (noVoice) {
					try {
						FileUtil.save(path, note.getAudioData(), true);
						noVoice = false;
					}
					catch (ExternalStorageUnavailableException e) {
						DialogUtil.showErrorDialog(EditNoteActivity.this, "Failed to load voice note due to SD card unavailable");
					}
				}
				// These views are changed only when the note has an audio path; otherwise they
				// keep their layout state.
				noVoiceLabel.setVisibility(noVoice ? View.VISIBLE : View.GONE);
				playButton.setVisibility(!noVoice ? View.VISIBLE : View.GONE);
			}
			
		}
		
		timeLabel.setText(note.getDate() + " " + note.getTime());
		textNote.setText(note.getText());
		
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recordAudio();
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playAudio();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// delete the unsaved recording, if any
				if (audioToSave != null) {
					audiosToDelete.add(audioToSave);
				}
				cleanTempRecordings();
				setResult(RESULT_CANCEL, getIntent());
				finish();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveNote();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteNote();
			}
		});
	}
	
	
	private void recordAudio() {
		// The current time in milliseconds names the file, so each recording in a session gets its
		// own name.
		String tempFileName = String.valueOf(System.currentTimeMillis());
		final AudioRecorder recorder = new AudioRecorder(tempFileName);
		
		AlertDialog.Builder builder = DialogUtil.createInfoDialog(EditNoteActivity.this, getString(R.string.lbl_record_audio), false);
		// The Stop handler and the timeout runnable below keep the same bookkeeping: any earlier
		// unsaved recording is queued for deletion and the new file becomes audioToSave.
		builder.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				recorder.stop();
				String audioFile = recorder.getFilePath();
				if (audioToSave != null) {
					audiosToDelete.add(audioToSave);
				}
				audioToSave = audioFile;
				noVoiceLabel.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
			}
		});
		final AlertDialog dialog = builder.show();
		updateRecordingTime(dialog, RECORD_DURATION);
		
		// Posting through playButton runs on the UI thread; the isShowing check makes this a no-op
		// if Stop was pressed or the start failed first.
		playButton.postDelayed(new Runnable() {
			public void run() {
				// kill the recorder
				if (dialog.isShowing()) {
					recorder.stop();
					String audioFile = recorder.getFilePath();
					if (audioToSave != null) {
						audiosToDelete.add(audioToSave);
					}
					audioToSave = audioFile;
					noVoiceLabel.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			}
		}, RECORD_DURATION);
		
		// A start failure closes the dialog, which also stops the countdown, and keeps no recording.
		try {
			recorder.start();
		}
		catch (IOException e) {
			Log.e(TAG, "Failed to start audio recorder", e);
			dialog.dismiss();
			DialogUtil.showErrorDialog(EditNoteActivity.this, "Failed to record voice note");
		}
	}
	
	
	private void updateRecordingTime(final AlertDialog dialog, final long timeRemained) {
		// Each tick reschedules itself with one second less. Starting at 60000, the titles read 60
		// sec, then 59 sec and so on down to 1 sec; the call with 0 schedules nothing, and closing
		// the dialog ends the chain early.
		if (timeRemained > 0) {
			playButton.postDelayed(new Runnable() {
				public void run() {
					if (dialog.isShowing()) {
						dialog.setTitle(getString(R.string.lbl_record_audio) + "\nTime remaining: " + (timeRemained / 1000) + " sec");
						updateRecordingTime(dialog, timeRemained - 1000);
					}
				}
			}, 1000);
		}
	}
	
	
	private void playAudio() {
		// Prefers the fresh unsaved recording over the note's stored file; if neither exists
		// nothing happens.
		String audioToPlay = audioToSave;
		if (audioToPlay == null) {
			audioToPlay = note.getAudioFile();
		}
		
		if (audioToPlay != null) {
			final MediaPlayer audioPlayer = new MediaPlayer();
			try {
				Uri path = Uri.fromFile(new File(audioToPlay));
				audioPlayer.setDataSource(path.getPath());
				audioPlayer.prepare();
				
				AlertDialog.Builder builder = DialogUtil.createInfoDialog(EditNoteActivity.this, "Playing recorded audio...", false);
				// Both the Stop button and the completion listener release the player, covering a
				// manual stop and playback that reaches its end.
				builder.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						audioPlayer.stop();
						audioPlayer.release();
					}
				});
				final AlertDialog dialog = builder.create();
				
				audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						dialog.dismiss();
						mp.release();
					}
				});
				
				dialog.show();
				audioPlayer.start();
			}
			catch (IOException e) {
				// The player is released here when setDataSource or prepare throws, because no
				// dialog or listener was set up to do it.
				audioPlayer.release();
				Log.e(TAG, "Audio playback failed", e);
				DialogUtil.showErrorDialog(EditNoteActivity.this, "Audio playback failed");
			}
		}
	}
	
	
	private void saveNote() {
		String noteText = textNote.getText().toString();
		
		if (note == null) {
			note = new Note();
		}

		note.setText(noteText);
		
		// Date and time are restamped on every save, so the note shows when it was last saved
		// rather than when it was created.
		Date today = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
		note.setDate(dateFormat.format(today));
		note.setTime(timeFormat.format(today));
		
		// With a new recording, the note's previous audio file is queued for deletion and
		// replaced. The bytes are embedded only when the read returns data; otherwise the earlier
		// audio data stays in the note.
		if (audioToSave != null) {
			if (note.getAudioFile() != null) {
				audiosToDelete.add(note.getAudioFile());
			}
			note.setAudioFile(audioToSave);
			byte[] content = FileUtil.readFileAsBytes(audioToSave);
			if (content != null) {
				note.setAudioData(content);
			}
		}
		
		DialogUtil.showProgressDialog(this, "Saving...");
		// The handler receives the new note id in msg.obj, or null on failure. Temporary
		// recordings are cleaned only on success, but RESULT_SAVE is set and the activity finishes
		// either way.
		WebGatewayService.get().saveNote(session.getAccountName(), note, new Handler(){
			public void handleMessage(Message msg) {
				try {
					String noteId = (String) msg.obj;
					if (noteId != null) {
						note.setNoteId(noteId);
						cleanTempRecordings();
					}
					DialogUtil.hideProgressDialog();
					DialogUtil.showInfoMessage(EditNoteActivity.this, noteId != null ? "Note is saved." : "Note was not saved due to an error.");

					getIntent().putExtra("note", note);
					setResult(RESULT_SAVE, getIntent());
					
					finish();
				}
				finally {
					// Hiding again in finally closes the progress dialog even if any step above
					// throws.
					DialogUtil.hideProgressDialog();
				}
			}
		});
	}

	
	private void deleteNote() {
		// Only notes that already carry a server id are deleted; otherwise the click does nothing.
		if (note != null && note.getNoteId() != null) {
			DialogUtil.showProgressDialog(this, "Deleting...");
			
			String id;
			
			try {
				// A synchronous call that returns an id or null. The note's local audio is removed
				// only when the deletion succeeds, while an unsaved recording is discarded in
				// every case.
				id = WebGatewayService.get().deleteNote(session.getAccountName(), note);
				if (id != null) {
					FileUtil.deleteFile(note.getAudioFile());
				}
				if (audioToSave != null) {
					audiosToDelete.add(audioToSave);
				}
				cleanTempRecordings();
			}
			finally {
				DialogUtil.hideProgressDialog();
			}

			DialogUtil.showInfoMessage(this, id != null ? "Note is deleted." : "Note was not deleted due to an error.");

			getIntent().putExtra("note", note);
			setResult(RESULT_DELETE, getIntent());

			finish();
		}
	}
	
	
	private void cleanTempRecordings() {
		if (audiosToDelete != null && !audiosToDelete.isEmpty()) {
			for (String path : audiosToDelete) {
				FileUtil.deleteFile(path);
			}
			// Clearing the set keeps later calls from deleting the same paths again.
			audiosToDelete.clear();
		}
	}

	
	/**
	 * Current note being edited, the newest recording not yet attached to it, and files queued for
	 * removal by cleanTempRecordings.
	 */
	private Note note;
	private String audioToSave;
	private Set<String> audiosToDelete = new HashSet<String>();
	
	private TextView timeLabel;
	private EditText textNote;
	private Button recordButton;
	private Button playButton;
	private TextView noVoiceLabel;
	private Button cancelButton;
	private Button saveButton;
	private Button deleteButton;
}
