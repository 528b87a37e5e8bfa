package com.norlanex.webi.common;

import java.util.List;

/**
 * Represents a web service response holding notes.
 */
public class NoteResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	private List<Note> notes;

	public List<Note> getNotes() {
		return notes;
	}
	
	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}

}
