/*
 * Shows one physician taken from the session: name, address, phone, a tappable email, buttons to
 * add a note or open the requisition summary, and a list of that physician's notes. onCreate fills
 * the views from session data and starts an asynchronous note fetch. Its Handler sorts the notes
 * and binds them to the list, filling the notes field. onActivityResult then keeps that field in
 * step when the note editor returns a saved or deleted note, and findNote matches notes by id so
 * an edited note replaces its old copy. The requisition button starts a second fetch that stores
 * its result in the session before navigating.
 */
package com.norlanex.mobile.android;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.adapter.NoteListAdapter;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.EmailUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.NoteComparator;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Note;
import com.norlanex.webi.common.NoteResponse;
import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.RequisitionSummaryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PhysicianSummaryActivity extends BaseROLActivity {
	
	private TextView nameLabel;
	private TextView addressLabel;
	private TextView phoneLabel;
	private TextView emailLabel;
	private ListView noteList;
	private Button addNoteButton;
	private Button reqSummaryButton;
	private Physician physician;
	private List<Note> notes;
	private Practice practice;
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.physician_summary);
		
		try {
		    practice = session.getPractice();
			physician = session.getPhysician();
			
			nameLabel = (TextView) findViewById(R.id.physSumNameValue);
			nameLabel.setText(StringUtil.formatName(physician));
			
			addressLabel = (TextView) findViewById(R.id.physSumAddressValue);
			addressLabel.setText(StringUtil.formatAddress(physician));
			
			// A null, empty or whitespace-only number, for example "  ", shows a fixed placeholder
			// instead.
			String phoneNum = physician.getPhoneNumber1();
			if (phoneNum == null || phoneNum.trim().length() == 0) {
				phoneNum = "Phone number not available";
			}
			
			phoneLabel = (TextView) findViewById(R.id.physSumPhoneNum1Value);
			phoneLabel.setText(phoneNum);
			
			emailLabel = (TextView) findViewById(R.id.physSumEmail1Value);
			String email = physician.getEmailAddress();
			// Only a non-blank email gets the blue underlined look and a click listener; the
			// listener reads the address from the physician again rather than the HTML-wrapped
			// local string, so the compose screen gets the plain address.
			if (email != null && email.trim().length() != 0) {
			    // email field has valid text, format it nicely...
			    email = "<font color=\"blue\"><u>" + email + "</u></font>";
			    emailLabel.setText(Html.fromHtml(email));
			    emailLabel.setOnClickListener(new View.OnClickListener() {
			        
			        public void onClick(View v) {
			            EmailUtil.composeGoodEmail(PhysicianSummaryActivity.this, physician.getEmailAddress());
			        }
			    });
			    
			} else {
			    emailLabel.setText("Email not available");
			}

			noteList = (ListView) findViewById(R.id.noteList);
			addNoteButton = (Button) findViewById(R.id.addNoteButton);
			addNoteButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Passing null for the two leading arguments with this physician's contact id
					// opens the editor for a new note.
					NavigationHelper.toEditNote(PhysicianSummaryActivity.this, session, null, null, physician.getContactId());  // new note
				}
			});
			reqSummaryButton = (Button) findViewById(R.id.reqSummaryButton);
			// A zero or negative open count disables the button and never attaches a listener, so
			// the summary fetch can only start when the count is positive.
			if (physician.getOpenReqCount() <= 0) {
				reqSummaryButton.setEnabled(false);
				reqSummaryButton.setText("No Requisition Found");
			} else {
				reqSummaryButton.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						onReqSummaryClicked(practice, physician);
					}
				});
			}

			// show physician notes (if any)
			DialogUtil.showProgressDialog(this, "Loading notes...");
			// The null argument with the contact id scopes the note search to this physician; the
			// reply is handled by the Handler on the thread that created it.
			WebGatewayService.get().findNotes(
			        session.getAccountName(),
			        null,
			        physician.getContactId(),
			        new Handler() {
						public void handleMessage(Message msg) {
							try {
								NoteResponse response = (NoteResponse) msg.obj;
								notes = response.getNotes();
								// A null or empty reply leaves the list view with no adapter and
								// notes null or empty, the case onActivityResult checks before
								// creating an adapter itself.
								if (notes != null && ! notes.isEmpty()) {
									// sort notes
									Collections.sort(notes, new NoteComparator());
									NoteListAdapter adapter = new NoteListAdapter(PhysicianSummaryActivity.this, notes, session);
									adapter.setNotifyOnChange(true);
									noteList.setAdapter(adapter);
								}
							} finally {
								DialogUtil.hideProgressDialog();
							}
						}
					}
			);
			
		} finally {
		    DialogUtil.hideProgressDialog();
		}
	}

	/**
	 * Returns early when ConnectionUtil reports no network; otherwise requests the summary for
	 * this practice and physician. A null reply shows a generic server error, a non-empty errors
	 * list shows only its first entry, and a good reply is stored in the session before
	 * navigating, since the summary screen is handed the session.
	 */
	private void onReqSummaryClicked(Practice practice, Physician physician) {
		if (! ConnectionUtil.checkNetworkConnection(this, null)) {
			return;
		}
		DialogUtil.showProgressDialog(this);
		WebGatewayService.get().getRequisitionSummary(
				session.getAccountName(), 
				practice.getAccountId(),
				physician.getContactId(),
				new Handler() {
					public void handleMessage(Message msg) {
						RequisitionSummaryResponse response = (RequisitionSummaryResponse) msg.obj;
						if (response == null) {
							// unexpected error, must be handled (a network problem should not reach here)
							DialogUtil.showErrorDialog(PhysicianSummaryActivity.this, getString(R.string.req_failed_on_server_error), false);
						} else if (response.getErrors() != null && ! response.getErrors().isEmpty()) {
							DialogUtil.showErrorDialog(PhysicianSummaryActivity.this, response.getErrors().get(0), false);
						} else {
							session.setReqSummaryResponse(response);
							NavigationHelper.toRequisitionSummary(PhysicianSummaryActivity.this, session);
						}
					}
				});
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
	    // 2: note saved, 3: note deleted
	    if (resultCode == EditNoteActivity.RESULT_SAVE) {
	        // A saved note may be new or an edit of one already shown. With no list yet, a fresh
	        // list and adapter are created; otherwise any note with the same id is removed and the
	        // saved one goes to index 0, so an edited note moves to the top instead of keeping its
	        // sorted place.
	        Note note = (Note)data.getSerializableExtra("note");
	        if (notes == null || notes.isEmpty()) {
	            notes = new ArrayList<Note>();
	            notes.add(note);
	            noteList.setAdapter(new NoteListAdapter(this, notes, session));
	            ((NoteListAdapter)noteList.getAdapter()).setNotifyOnChange(true);
	        } else {
	            Note existingNote = findNote(note);
	            if (existingNote != null)
	                notes.remove(existingNote);
	            notes.add(0, note);
	            ((NoteListAdapter)noteList.getAdapter()).notifyDataSetChanged();
	        }
	        
	    } else if (resultCode == EditNoteActivity.RESULT_DELETE) {
	        Note note = (Note)data.getSerializableExtra("note");
	        // The returned note is matched by id through findNote, not by reference, before it is
	        // removed from the list the adapter shows.
	        Note existingNote = findNote(note);
	        notes.remove(existingNote);         
	        ((NoteListAdapter)noteList.getAdapter()).notifyDataSetChanged();
	    }
    }
	
	/**
	 * Linear scan returning the first listed note whose id equals the given note's id, or null
	 * when none matches or the list is null or empty; equals is called on each listed note's id,
	 * so those ids must be non-null.
	 */
	private Note findNote(Note note) {
	    if (notes != null && ! notes.isEmpty()) {
	        for (Note n : notes) {
	            if (n.getNoteId().equals(note.getNoteId()))
	                return n;
	        }
	    }
	    return null;
	}
	
}
