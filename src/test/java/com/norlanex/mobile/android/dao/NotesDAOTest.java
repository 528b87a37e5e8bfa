/*
 * Covers the two kinds of memo that NotesDAO keeps. One is a single text note in the database,
 * inserted and then updated in place. The other is a set of audio files in a directory under
 * external storage, which are listed, renamed and deleted.
 */
package com.norlanex.mobile.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.norlanex.mobile.android.util.Config;
import com.norlanex.webi.common.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesDAOTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private final NotesDAO dao = NotesDAO.get();

	@Test
	public void keepsTheTextMemo() {
		// With no note stored yet, find gives null rather than an empty note.
		assertNull(dao.find(ctx));
		Note note = new Note();
		note.setText("call back Monday");
		dao.insert(ctx, note);
		assertEquals("call back Monday", dao.find(ctx).getText());

		note.setText("call back Tuesday");
		assertEquals(1, dao.update(ctx, note));
		assertEquals("call back Tuesday", dao.find(ctx).getText());
	}

	@Test
	public void listsRenamesAndDeletesAudioMemos() throws Exception {
		// With no recordings the list is null, not empty, and the same holds after the last one is
		// deleted.
		assertNull(dao.getAudioRecordings());
		File dir = new File(Environment.getExternalStorageDirectory(), Config.getAudioNoteDir());
		dir.mkdirs();
		new File(dir, "[1330960000000]visit.3gp").createNewFile();

		// Rename takes names without the extension and keeps .3gp, as the listed file name shows.
		dao.renameAudioRecording("[1330960000000]visit", "[1330960000000]follow-up");
		List<Uri> memos = dao.getAudioRecordings();
		assertEquals(1, memos.size());
		assertEquals("[1330960000000]follow-up.3gp", memos.get(0).getLastPathSegment());

		// The path of the listed Uri is the file path that deleteAudioRecording takes.
		dao.deleteAudioRecording(memos.get(0).getPath());
		assertNull(dao.getAudioRecordings());
	}
}
