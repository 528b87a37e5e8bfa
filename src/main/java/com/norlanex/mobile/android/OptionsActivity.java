/*
 * Builds a two-tab settings screen. One tab changes the user's PIN through WebGatewayService. The
 * other stores the PAS user name and password that PASActivity reads from the persisted
 * ApplicationState. onCreate wires both tabs once, and each Save button starts disabled until a
 * text watcher enables it. The PIN flow checks the entered values against the session, asks for
 * confirmation, calls updatePin, and lets its Handler callback update both the session and the
 * application context. The PAS flow writes straight through ApplicationStateDAO with no network
 * call.
 */
package com.norlanex.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.AuthenticationUtil;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.mobile.android.util.TabUtil;
import com.norlanex.webi.common.LoginResponse;

public class OptionsActivity extends BaseROLTabActivity {
	
	private EditText oldPinText;
	private EditText newPinText;
	private EditText verifyPinText;
	private Button savePinButton;
	
	/**
	 * Holds the shown confirmation dialog so the OK handler, which is built before the dialog
	 * exists, can dismiss it; it is set only after every PIN check passes.
	 */
	private AlertDialog confirmDialog;
	
	private EditText usernameText;
	private EditText passwordText;
	private Button savePasButton;
	
	@Override
	protected void onCreate() {
		
		setContentView(R.layout.options);
		
		// Loaded once; the PAS listeners below capture this same object and later persist it, so
		// saved PAS values are written back from it.
		final ApplicationState appState = ApplicationStateDAO.get().find(OptionsActivity.this);
		
		TabHost tabHost = getTabHost();
        TabHost.TabSpec pinTabSpec = tabHost.newTabSpec("tab1")
        		.setIndicator("PIN")
        		.setContent(R.id.optTabPin);
        tabHost.addTab(pinTabSpec);
        
        TabHost.TabSpec pasTabSpec = tabHost.newTabSpec("tab2")
        		.setIndicator("PAS")
        		.setContent(R.id.optTabPas);
        tabHost.addTab(pasTabSpec);
        
        TabUtil.applyStandardTabFormat(OptionsActivity.this);
        
        // Re-applies the standard format on every tab switch, not just once after both tabs are
        // added.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				TabUtil.applyStandardTabFormat(OptionsActivity.this);
			}
		});
        
        //---- Configure PIN tab ----
        
        oldPinText = (EditText)findViewById(R.id.optOldPinValue);
        newPinText = (EditText)findViewById(R.id.optNewPinValue);
        verifyPinText = (EditText)findViewById(R.id.optVerifyPinValue);
        
        final TextWatcher pinTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) { 
				savePinButton.setEnabled(true);
			}
        };
        
        // Only the new-PIN field carries this watcher, so editing the old or verify fields alone
        // leaves Save disabled.
        newPinText.addTextChangedListener(pinTextWatcher);
        
        savePinButton = (Button)findViewById(R.id.optPinSaveButton);
        // Save stays disabled until the first edit of the new PIN, and is disabled again after a
        // successful update.
        savePinButton.setEnabled(false);
        savePinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm =
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);
				
				String oldPin = oldPinText.getText().toString();
				final String newPin = newPinText.getText().toString();
				String verifyPin = verifyPinText.getText().toString();
				
				// A profile stored on the application context by an earlier successful change (see
				// the Handler below) is copied into the session first, so the old-PIN check
				// compares against the latest PIN rather than the session's older one.
				if (getApplicationContext().getChangedPinProfile() != null) {
					session.setUserProfile(getApplicationContext().getChangedPinProfile());
				}
				// Checks run in this order: old PIN set and correct, new and verify equal, new PIN
				// valid per StringUtil.isValidPin, new PIN different from the current one. The
				// first failing check shows its warning and stops. A blank or wrong old PIN falls
				// through to the invalid_old_pin warning at the end.
				if(StringUtil.isSet(oldPin) && AuthenticationUtil.authenticatePin(oldPin, session)) {
					if(!newPin.equals(verifyPin)) {
						// Mis-matching new pin
						DialogUtil.showWarningDialog(OptionsActivity.this, 
								getString(R.string.not_matching_pin));
					} else if(!StringUtil.isValidPin(newPin)) { // Invalid new pin input
						DialogUtil.showWarningDialog(OptionsActivity.this, 
								getString(R.string.invalid_new_pin));
					} else if(AuthenticationUtil.authenticatePin(newPin, session)) {
						// Same old and new pin
						DialogUtil.showWarningDialog(OptionsActivity.this, 
								getString(R.string.same_pin));
					} else {
						AlertDialog.Builder builder = 
							DialogUtil.createInfoDialog(OptionsActivity.this, 
									"Are you sure you want to change the PIN?", false);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					confirmDialog.dismiss();
		    					// After dismissing the confirmation, the update proceeds only when
		    					// ConnectionUtil reports a connection; otherwise this handler does
		    					// nothing more.
		    					if(ConnectionUtil.checkNetworkConnection(OptionsActivity.this, null)) {
		    		    				    			
			    			    	DialogUtil.showProgressDialog(OptionsActivity.this);
			    		    		// Uses the account name from the session profile. The result
			    		    		// arrives later as a Message on this Handler, which is created
			    		    		// on the main thread during the click, so its callback runs
			    		    		// there too.
			    		    		WebGatewayService.get().updatePin(session.getUserProfile().getAccountName(), 
			    		    				newPin, 
			    		    				new Handler() {
											@Override
											public void handleMessage(Message msg) {
												DialogUtil.hideProgressDialog();
												
												// msg.obj is cast to LoginResponse; a null response,
												// or one without a user, counts as a failure.
												LoginResponse resp = (LoginResponse)msg.obj;
												
												if(resp != null && resp.getUser() != null) {
													session.setUserProfile(resp.getUser());
													// Kept on the application context as well as the
													// session, so the copy at the top of the click
													// handler restores it before a later PIN change.
													getApplicationContext().setChangedPinProfile(resp.getUser());
													
													savePinButton.setEnabled(false);
													DialogUtil.showInfoDialog(OptionsActivity.this, 
															"Saved successfully");
													
												} else {
													// On failure Save stays enabled and the fields keep
													// their values, so the user can retry.
													DialogUtil.showErrorDialog(OptionsActivity.this, 
															"Failed to save the new PIN. Please try again later.");
												}
											}
		    		    		});
			    	        }
		    			}
		    		});
					
					// Cancel has no action of its own; the dialog closes and the typed PINs remain
					// in the fields.
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    			}
		    		});
					
					confirmDialog = builder.show();
					}
				} else {
					DialogUtil.showWarningDialog(OptionsActivity.this, 
							getString(R.string.invalid_old_pin));
				}
			}
        });
                
        //---- Configure PAS tab ----
                
        usernameText = (EditText)findViewById(R.id.optPasUsernameValue);
        // The field is prefilled before the watcher is attached, and the same holds for the
        // password below, so loading saved values does not enable Save.
        usernameText.setText(appState.getPasUserName());
        
        final TextWatcher pasTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) { 
				savePasButton.setEnabled(true);
			}
        };
        
        // One watcher is shared by both PAS fields; an edit to either one enables Save.
        usernameText.addTextChangedListener(pasTextWatcher);

        passwordText = (EditText)findViewById(R.id.optPasPasswordValue);
        passwordText.setText(appState.getPasPassword());
        passwordText.addTextChangedListener(pasTextWatcher);
        
        savePasButton = (Button)findViewById(R.id.optPasSaveButton);
        savePasButton.setEnabled(false);
        savePasButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm =
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);
				
				String newUserName = usernameText.getText().toString();
				String newPassword = passwordText.getText().toString();
				// Values are stored exactly as typed, including empty text; nothing is validated
				// here.
				appState.setPasUserName(newUserName);
				appState.setPasPassword(newPassword);
				// Persists the whole ApplicationState object, not just these two fields.
				ApplicationStateDAO.get().update(OptionsActivity.this, appState);
				
				savePasButton.setEnabled(false);
				DialogUtil.showInfoDialog(OptionsActivity.this, 
						"Saved successfully");
			}
        });
	}
}
