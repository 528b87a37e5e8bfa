package com.norlanex.mobile.android.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into a 3GPP file in the audio note directory on external storage
 * (where NotesDAO lists the recordings).
 */
public class AudioRecorder {

	private static final String TAG = AudioRecorder.class.getSimpleName();

	private final String filePath;
	private MediaRecorder recorder;

	/**
	 * @param name the file name without ".3gp"
	 */
	public AudioRecorder(String name) {
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Config.getAudioNoteDir() + name + ".3gp";
	}

	public void start() throws IOException {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			throw new IOException("External storage is not mounted: " + state);
		}
		File dir = new File(filePath).getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// e.g. a microphone that another app holds: the recorder is freed and the caller told
			recorder.release();
			recorder = null;
			throw new IOException("Cannot start recording to " + filePath, e);
		}
	}

	/**
	 * Ends the recording and frees the recorder; does nothing if it was not started.
	 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop right after start has no audio yet
			Log.w(TAG, "Nothing recorded", e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	public String getFilePath() {
		return filePath;
	}
}
