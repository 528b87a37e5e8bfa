/*
 * Shows a list of Note objects as alternately shaded rows with a date, the note text and an audio
 * icon when the note has an audio file, and opens the note editor when a row is tapped. getView
 * reuses a recycled row by reading its NoteListViewCache from the view tag and writes the row's
 * current position into that cache. The click listener reads the position back from the tag, so a
 * recycled row navigates to the note it now shows.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.webi.common.Note;

import java.util.List;

/**
 * Custom list_adapter for rendering Note rows.
 */
public class NoteListAdapter extends ArrayAdapter<Note> {
	
	private Session session;
	private List<Note> data;
    
    public NoteListAdapter(Context context, List<Note> data, Session session) {
        super(context, 0, data);
        this.data = data;
        this.session = session;
    }
	
    @Override
    public int getCount() {
    	// A null list is treated as empty, so the list shows no rows.
    	return data != null ? data.size() : 0;
    }

    @Override
    public Note getItem(int position) {
    	return data.get(position);
    }

    @Override
    public long getItemId(int position) {
    	// The row index doubles as the id, so ids change if the list is reordered.
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	// The context must be an Activity, because both the layout inflater and the edit-note
    	// navigation need one.
    	Activity act = (Activity) getContext();
    	View row = convertView;
    	NoteListViewCache cache;
    	
    	// Create the row and the row cell holder
    	if(row == null) {
    		row = act.getLayoutInflater().inflate(R.layout.note_list_row, null);
    		cache = new NoteListViewCache(row);
    		row.setTag(cache);
    	}else{
    		cache = (NoteListViewCache) row.getTag();
    	}
    	
    	// Refreshed on every bind because a recycled row still holds the position of the note it
    	// showed before.
    	cache.setPosition(position);
    	
    	row.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			NoteListViewCache lvc = (NoteListViewCache)v.getTag();
    			onListItemSelected(lvc.getPosition());
    		}
    	});

    	// Even positions get list_row_1 and odd ones list_row_2, so rows 0, 1, 2 are shaded 1, 2,
    	// 1.
    	if ((position % 2) == 0) {
    		row.setBackgroundResource(R.drawable.list_row_1); 
    	}else{
    		row.setBackgroundResource(R.drawable.list_row_2);
    	}
    	
    	Note note = getItem(position);
    	
    	cache.getDateValue().setText(note.getDate());
    	cache.getSummaryValue().setText(note.getText());
    	
    	// Both branches set visibility so a recycled row does not keep the icon state of its
    	// previous note.
    	if (note.getAudioFile() != null) {
    		cache.getAudioIcon().setVisibility(View.VISIBLE);
    	}else{
    		cache.getAudioIcon().setVisibility(View.GONE);
    	}
        
        return row;
    }
    
    //Each row selection goes to note edit page
    private void onListItemSelected(int position) {
    	// Go to the Edit Note screen
    	Activity act = (Activity)getContext();
    	Note note = getItem(position);
    	NavigationHelper.toEditNote (act, session, note, note.getAccountId(), note.getContactId()); 
    }
}
