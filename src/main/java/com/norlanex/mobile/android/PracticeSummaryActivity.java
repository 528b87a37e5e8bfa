/*
 * Shows one practice read from the session: contact details in an Info tab, a sorted physician
 * list in a Physicians tab, and notes fetched from the web gateway. onCreate fills the static
 * views synchronously, then starts an asynchronous note request whose Handler sorts the notes and
 * gives them to the note list adapter. The notes field is shared by that Handler, onActivityResult
 * and findNote, so notes saved or deleted in the note editor change the list that was handed to
 * the adapter, which is then told its data changed. Tapping a physician or the requisition button
 * stores the choice or the fetched summary in the session before moving to the next screen.
 */
package com.norlanex.mobile.android;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlanex.mobile.android.adapter.NoteListAdapter;
import com.norlanex.mobile.android.adapter.PhysicianListAdapter;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.EmailUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.NoteComparator;
import com.norlanex.mobile.android.util.PhysicianComparator;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.mobile.android.util.TabUtil;
import com.norlanex.webi.common.Note;
import com.norlanex.webi.common.NoteResponse;
import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.RequisitionSummaryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PracticeSummaryActivity extends BaseROLTabActivity {

	private TextView nameLabel;
	private TextView addressLabel;
	private TextView phoneLabel;
	private TextView emailLabel;
	/**
	 * Read from the session at the start of onCreate; the click listeners registered later read
	 * it, so every one of them relies on it being set here.
	 */
	private Practice practice;
	private Button reqSummaryButton;
	private ListView noteList;
	/**
	 * Null until the note request answers, and still null or empty if the server returns no notes;
	 * both the request Handler and onActivityResult replace or change it.
	 */
	private List<Note> notes;
	private Button addNoteButton;

	@Override
	protected void onCreate() {
		
		setContentView(R.layout.practice_summary);
		
		try {
			// The session must already hold a practice: every following line dereferences it, and
			// a null here throws before any view is filled.
			this.practice = super.session.getPractice();
			nameLabel = (TextView)findViewById(R.id.pracSumNameValue);
			nameLabel.setText(this.practice.getName());
			
			addressLabel = (TextView)findViewById(R.id.pracSumAddressValue);
			addressLabel.setText(StringUtil.formatAddress(practice));
			
			String phoneNum = this.practice.getPhoneNumber1();
			
			// A number made only of spaces counts as missing too, because its trimmed length is 0.
			if ((phoneNum == null) || (phoneNum.trim().length() == 0)) {
				phoneNum = "Phone number not available";
			}

			phoneLabel = (TextView) findViewById(R.id.pracSumPhoneNum1Value);
			phoneLabel.setText(phoneNum);
			emailLabel = (TextView)findViewById(R.id.pracSumEmail1Value);
			String email = this.practice.getEmailAddress();
			if (email == null || email.trim().length() == 0) {
				emailLabel.setText("Email not available");
			}
			else {
				// The markup makes Html.fromHtml show the address blue and underlined like a link;
				// the click handler sends the raw address from practice, not this marked-up
				// string.
				email = "<font color=\"blue\"><u>" + email + "</u></font>";
				emailLabel.setText(Html.fromHtml(email));
				emailLabel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EmailUtil.composeGoodEmail(PracticeSummaryActivity.this, practice.getEmailAddress());
					}
				});
			}
			noteList = (ListView)findViewById(R.id.pracSumNoteList);
			
			addNoteButton = (Button)findViewById(R.id.pracSumAddNoteButton);
			addNoteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationHelper.toEditNote(PracticeSummaryActivity.this, session, null, practice.getAccountId(), null);
				}
			});
			// Add Tabs
			TabHost tabHost = getTabHost();
					
				// Tab for Physician Information
				tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("Info")
							  .setContent(R.id.pracSumPhysicianInfoPanel));
				
				//Tab for Physician List
				tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("Physicians")
								  .setContent(R.id.pracSumPhysicianListPanel));
				
				// Applied once now and again by the listener below after every tab switch.
				TabUtil.applyStandardTabFormat(this);
				
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					public void onTabChanged(String tabId) {
						TabUtil.applyStandardTabFormat(PracticeSummaryActivity.this);
					}
				});
			
			// initialize Physician List
			final ListView physList = (ListView)findViewById(R.id.pracSumPhysicianList);
			
			PhysicianResponse physicianResponse = super.session.getPhysicianResponse();
			List<Physician> physicians = physicianResponse.getPhysicians();
	
			// Sorts the session's list in place; a null list is not sorted and reaches the adapter
			// as null.
			if (physicians != null)
				Collections.sort(physicians,new PhysicianComparator());
				
			physList.setAdapter(new PhysicianListAdapter(this, physicians, super.session));
			
			TextView emptyView = new TextView(this);
			emptyView.setText("No physicians found.");
			// The empty view shows only once it is in the layout, beside the list.
			((ViewGroup) physList.getParent()).addView(emptyView);
			
			physList.setEmptyView(emptyView);
			
			physList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View childView,
						int position, long id) {
					onListItemSelected(position);
				}
			});				
			this.reqSummaryButton = (Button)findViewById(R.id.pracSumReqSummaryButton);
			// Only a positive count wires the button; with 0 the button is disabled and
			// relabelled, so no summary request can start.
			if (practice.getReqCount()>0)
				reqSummaryButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onReqSummaryClicked(practice);
					}
				});
			else {
				reqSummaryButton.setEnabled(false);
				reqSummaryButton.setText("No Requisition Found");
			}
			
			// Load notes
			DialogUtil.showProgressDialog(PracticeSummaryActivity.this, "Loading notes...");

			// The Handler is created on the thread running onCreate, so handleMessage runs on that
			// thread and may update the note list directly.
			WebGatewayService.get().findNotes( 
					super.session.getAccountName(), 
					practice.getAccountId(), 
					null, 
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								NoteResponse response = (NoteResponse)msg.obj;
								
								notes = response.getNotes();
								
								// With a null or empty result no adapter is set and the list stays
								// blank; onActivityResult checks for this case and builds the
								// first adapter itself.
								if ( (notes != null) && (!notes.isEmpty()) ) {
									Collections.sort(notes,new NoteComparator());
									
									NoteListAdapter adapter = new NoteListAdapter(PracticeSummaryActivity.this, notes, session);
									adapter.setNotifyOnChange(true);
									
									noteList.setAdapter( adapter );
								}
							}
							finally {
								// Runs even when reading the response throws, so the progress
								// dialog is always closed once the answer arrives.
								DialogUtil.hideProgressDialog();
							}
						}
					});
			
		}
		finally {
			DialogUtil.hideProgressDialog();
		}
	}
	
	/**
	 * The position indexes the physician adapter; the chosen physician goes into the session first
	 * because the next screen reads it from there.
	 */
	private void onListItemSelected(int position) {

		final ListView resultList = (ListView)findViewById(R.id.pracSumPhysicianList);
		
		Physician physician = (Physician)resultList.getAdapter().getItem(position);
		
		super.session.setPhysician(physician);
		
		NavigationHelper.toPhysicianSummary(PracticeSummaryActivity.this, super.session);
		
	}
	private void onReqSummaryClicked(Practice practice){
		// When the connection check fails nothing further happens and no request is sent.
		if (ConnectionUtil.checkNetworkConnection(PracticeSummaryActivity.this, null)) {
			DialogUtil.showProgressDialog(PracticeSummaryActivity.this);
			WebGatewayService.get().getRequisitionSummary(session.getAccountName(), 
					practice.getAccountId(), null, new Handler() {
					@Override
						public void handleMessage(Message msg) {
							RequisitionSummaryResponse response = (RequisitionSummaryResponse)msg.obj;
							// A null response shows the generic server error, a non-empty error
							// list shows only its first message, and only a clean response is
							// stored and opened.
							if (response == null) {
								DialogUtil.showErrorDialog(PracticeSummaryActivity.this, getString(R.string.req_failed_on_server_error), false);
							
							} else if (response.getErrors() != null && !response.getErrors().isEmpty()) {
								DialogUtil.showErrorDialog(PracticeSummaryActivity.this, response.getErrors().get(0), false);
							} else {
								session.setReqSummaryResponse(response);
								// Clears any physician left in the session from an earlier
								// selection before the summary screen opens.
								session.setPhysician(null);
								NavigationHelper.toRequisitionSummary(PracticeSummaryActivity.this, session);
							}
							}
					});
			
		}
	}
   
		
	/** 
	 * This method gets called when an Edit Note Activity returns this Activity
	 * It updates the appropriate note that was modified or deleted, or create a new one.
	 *  
	 * @param requestCode Check this in the case where you inited multiple child activities
	 * @param resultCode The code the child returned us
	 * @param data The data (if any) the child returned us
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
	   // Any other result code leaves the note list as it is.
	   if (resultCode == EditNoteActivity.RESULT_SAVE) {
		   Note note = (Note)data.getSerializableExtra("note");
		   if ( (notes == null) || (notes.isEmpty())) {
			   notes = new ArrayList<Note>();
			   notes.add(note);
			   noteList.setAdapter(new NoteListAdapter(PracticeSummaryActivity.this, notes, session));
			   ((NoteListAdapter)noteList.getAdapter()).setNotifyOnChange(true);
		   }
		   else {
			   // An existing entry with the same note id is dropped so the saved note is not
			   // listed twice; e.g. notes [A id 5, B id 7] and a saved note with id 7 become [B',
			   // A].
			   Note existingNote = findNote( note );
			   if ( existingNote != null ) {
				   notes.remove( existingNote );
			   }
			   // always put the edited note on top of the list
			   notes.add(0, note);
			   ((NoteListAdapter)noteList.getAdapter()).notifyDataSetChanged();			  
		   }
	   }
	   else if (resultCode == EditNoteActivity.RESULT_DELETE) {
		   Note note = (Note)data.getSerializableExtra("note");
		   // findNote returns null when no note carries the same id.
		   Note existingNote = findNote(note);
		   notes.remove(existingNote);
		   ((NoteListAdapter)noteList.getAdapter()).notifyDataSetChanged();
	   }
   }
	    
   /**
    * Scans notes in order and returns the first entry whose note id equals the given one, or null
    * when the list is null, empty or has no match; every entry must have a non-null id.
    */
   private Note findNote( Note note )
   {
	   if ( (notes != null) && (!notes.isEmpty()) )
	   {
		   // See if the note is already in our collection; if it is, we'll replace it
		   // with the new reference
		   for( Note n : notes ) {
			   if ( n.getNoteId().equals(note.getNoteId()) ) {
				   return n;
			   }
		   }
		   return null;
	   }
	   else
		   return null;
   }
   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.options_menu_pracsum, menu);
		return true;	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The info item opens the legend dialog; any other item goes to the shared menu handler,
		// and the event is always reported as handled.
		if(itemId == R.id.opMenuInfo)
			DialogUtil.showReqFlagLegends(PracticeSummaryActivity.this);
		else
			ContextMenu.onOptionsItemSelected(PracticeSummaryActivity.this, item, session);
		return true;
	}

}
