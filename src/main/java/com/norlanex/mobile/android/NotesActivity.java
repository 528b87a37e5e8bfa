/*
 * Notes screen that edits one text note and manages audio recordings, all stored through NotesDAO.
 * The text note is loaded when the screen is created. It is inserted on the first save and updated
 * on later saves. The recording list is rebuilt by initializeAudioPanel after each rename or
 * delete, and tapping a recording offers play, email, rename or delete. A new recording is named
 * after its start time in milliseconds, and renames keep that time as a "[timestamp]" prefix.
 */
package com.norlanex.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norlanex.mobile.android.adapter.AudioNoteListAdapter;
import com.norlanex.mobile.android.dao.NotesDAO;
import com.norlanex.mobile.android.util.AudioRecorder;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.webi.common.Note;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotesActivity extends BaseActivity {

	private static final String TAG = NotesActivity.class.getSimpleName();

	private EditText textNote;
	private ListView audioList;
	private Button saveButton;
	private Button discardButton;
	private Button recButton;
	/**
	 * Null until a stored note is found or the first save; saveNote uses this to choose between
	 * insert and update.
	 */
	private Note note;

	@Override
	protected void onCreate() {
		setContentView(R.layout.notes);
		textNote = (EditText) findViewById(R.id.noteTextNoteValue);
		audioList = (ListView) findViewById(R.id.noteAudioList);
		saveButton = (Button) findViewById(R.id.noteSaveButton);
		discardButton = (Button) findViewById(R.id.noteDiscardButton);
		recButton = (Button) findViewById(R.id.noteRecordButton);

		// Install the listener for hiding soft keyboard
		findViewById(R.id.noteMainPanel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textNote.getWindowToken(), 0);
			}
		});

		initializeTextNote();
		initializeAudioPanel();

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
			}
		});

		discardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordAudio();
			}
		});
	}

	private void initializeTextNote() {
		note = NotesDAO.get().find(this);
		if(null != note) {
			textNote.setText(note.getText());
			// Puts the cursor after the loaded text.
			textNote.setSelection(textNote.getText().length());
		}
	}

	private void initializeAudioPanel() {
		// The listener captures recs, so a tapped position indexes the same list the adapter
		// shows. Each rebuild installs a new listener over the fresh list.
		final List<Uri> recs = NotesDAO.get().getAudioRecordings();
		if (null != recs && !recs.isEmpty()) {
			audioList.setAdapter(new AudioNoteListAdapter(this, audioList, recs));
			audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
					final Uri fileUri = recs.get(position);
					DialogUtil.showSingleChoiceDialog(NotesActivity.this, "Choose action", new String[] { "Play",
							"Email", "Rename", "Delete" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The which index follows the order of the option array: 0 Play, 1
							// Email, 2 Rename, 3 Delete. Reordering the array needs the same
							// change here.
							switch (which) {
								case 0:
									playAudioRecording(fileUri);
									break;
								case 1:
									emailAudioRecording(fileUri);
									break;
								case 2:
									renameAudioRecording(fileUri);
									break;
								case 3:
									deleteAudioRecording(fileUri);
									break;
								default:
									break;
							}
						}
					});
				}
			});
		} else {
			// With no recordings the adapter is cleared, so rows from before the last delete
			// disappear.
			audioList.setAdapter(null);
		}
	}

	protected void recordAudio() {
		// The start time in milliseconds names the recording. The same string is handed to the
		// Stop handler, which uses it as the current name when renaming.
		final String timestamp = String.valueOf(System.currentTimeMillis());
		final AudioRecorder recorder = new AudioRecorder(timestamp);

		AlertDialog.Builder dialog = DialogUtil.createInfoDialog(this,
				"Recording audio... Click Stop when you are done recording.", false);
		dialog.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				recorder.stop();
				// A null file name tells the rename dialog to use the timestamp as the current
				// name.
				renameAudioRecording(null, timestamp);
			}
		});
		final AlertDialog shown = dialog.show();

		try {
			// The dialog is already showing when start runs; a failed start closes it, so no
			// recording is named.
			recorder.start();
		} catch(IOException e) {
			Log.e(TAG, "Failed to start audio recorder", e);
			shown.dismiss();
			DialogUtil.showErrorDialog(this, "Failed to record audio");
		}
	}

	private void playAudioRecording(Uri fileUri) {
		final MediaPlayer player = new MediaPlayer();
		try {
			// setDataSource and prepare can throw IOException. In that case the player is
			// released, and no Stop dialog is shown.
			player.setDataSource(fileUri.getPath());
			player.prepare();
			
			AlertDialog.Builder dialog = DialogUtil.createInfoDialog(this, "Playing recorded audio...", false);
			dialog.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stop both halts and releases the player, so this player object cannot be
					// used again.
					player.stop();
					player.release();
				}
			});
			dialog.show();
			
			player.start();
		} catch (IOException e) {
			player.release();
			Log.e(TAG, "Audio playback failed", e);
			DialogUtil.showErrorDialog(this, "Audio playback failed");
		}
	}

	private void emailAudioRecording(Uri fileUri) {
		// The recipient is the user's own account name. A one-element list goes into EXTRA_STREAM,
		// and the chooser lets the user pick the sending app.
		String to = session.getUserProfile().getAccountName();
		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("audio/3gpp");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio Recording");
		ArrayList<Uri> fileUris = new ArrayList<Uri>();
		fileUris.add(fileUri);
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
		startActivity(Intent.createChooser(sendIntent, "Email:"));
	}

	private void renameAudioRecording(final Uri fileUri) {
		// Determine file name
		final String filePath = fileUri.getPath();
		// Example: a path ending "/[1300000000000]Call.3gp" gives the name "[1300000000000]Call"
		// and the timestamp "1300000000000". A path with no dot or no brackets makes substring
		// throw StringIndexOutOfBoundsException.
		final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
		final String timestamp = fileName.substring(fileName.indexOf("[") + 1, fileName.indexOf("]"));
		renameAudioRecording(fileName, timestamp);
	}

	private void renameAudioRecording(final String fileName, final String timestamp) {
		AlertDialog.Builder renameDialog = new AlertDialog.Builder(this);
		renameDialog.setTitle("Name the audio note");
		final EditText nameField = new EditText(this);
		nameField.setSingleLine(true);
		renameDialog.setView(nameField);
		renameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The bracketed prefix is kept so the Uri version of this method can recover the
				// timestamp later. For example, "1300000000000" and the text "Call" give
				// "[1300000000000]Call", and empty text gives "[1300000000000]".
				String newFileName = "[" + timestamp + "]" + nameField.getText().toString();
				// For a fresh recording fileName is null, so the timestamp alone is the name the
				// DAO renames from.
				NotesDAO.get().renameAudioRecording(fileName != null ? fileName : timestamp, newFileName);
				initializeAudioPanel();
			}
		});
		AlertDialog dialog = renameDialog.show();
		// Keeps the soft keyboard open so the name can be typed straight away.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void deleteAudioRecording(Uri fileUri) {
		NotesDAO.get().deleteAudioRecording(fileUri.getPath());
		initializeAudioPanel();
	}

	protected void saveNote() {
		String noteText = textNote.getText().toString();
		boolean newTextNote = false;
		if(null == note) {
			note = new Note();
			newTextNote = true;
		}
		note.setText(noteText);
		
		// Both insert and update return a count here, and any positive count is reported as saved.
		long rows;
		if(newTextNote) {
			rows = NotesDAO.get().insert(this, note);
		} else {
			rows = NotesDAO.get().update(this, note);
		}
		
		String msg;
		if (rows > 0) {
			msg = "Text note is saved.";
		} else {
			msg = "Text note was not saved due to an error.";
		}
		DialogUtil.showInfoMessage(this, msg);
	}
}
