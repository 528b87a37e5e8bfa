/*
 * Holds one note as a Serializable bean whose setters store each value as given and whose getters
 * return it unchanged, with no checks on the ids or on the date and time format.
 */
package com.norlanex.webi.common;

import java.io.Serializable;

/**
 * A note on a practice (accountId) or a physician (contactId); date is "MMM dd, yyyy" and
 * time "h:mm a". audioFile is a path on the device, audioData the recording itself.
 */
public class Note implements Serializable {
	
	/**
	 * Fixed at 1, so notes serialized before a compatible field change still read back; change it
	 * only when old serialized notes must be refused.
	 */
	private static final long serialVersionUID = 1L;
	
	private String noteId;
	private String accountId;
	private String contactId;
	private String date;
	private String time;
	private String text;
	private String audioFile;
	/**
	 * The setter keeps the array passed in and the getter returns that same array, so a caller's
	 * later edits to it show in the note.
	 */
	private byte[] audioData;
	private String type;

	public String getNoteId() {
		return noteId;
	}
	
	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getContactId() {
		return contactId;
	}
	
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getAudioFile() {
		return audioFile;
	}
	
	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}
	
	public byte[] getAudioData() {
		return audioData;
	}
	
	public void setAudioData(byte[] audioData) {
		this.audioData = audioData;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

}
