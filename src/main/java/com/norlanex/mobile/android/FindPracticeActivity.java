/*
 * Searches practices by practice name or physician name for the signed-in user's profile. A click
 * validates the input, hides the keyboard, checks the network, then calls WebGatewayService with
 * the session's account name and the profile's ROL id. The reply handler shows a server error for
 * a null response, a warning when no practices come back, or the first error message. Otherwise it
 * stores the response in the session and navigates to the practice list.
 */
package com.norlanex.mobile.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.UserProfile;

public class FindPracticeActivity extends BaseROLActivity {

	private EditText pracNameText;
	private EditText physNameText;

	@Override
	protected void onCreate() {
		setContentView(R.layout.find_practice);
		// The profile is read once at creation and captured as final for the click listener.
		final UserProfile userProfile = session.getUserProfile();
		Button findButton = (Button) findViewById(R.id.pracsSearchButton);
		pracNameText = (EditText) findViewById(R.id.findpracPracNameValue);
		physNameText = (EditText) findViewById(R.id.findpracPhysNameValue);
		findButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pracName = pracNameText.getText().toString();
				String physName = physNameText.getText().toString();
				// At least one of the two names must be set.
				if (!StringUtil.isSet(pracName) && !StringUtil.isSet(physName)) {
					DialogUtil.showWarningDialog(FindPracticeActivity.this,
							"Please enter practice name or physician name for search.");
					return;
				}
				// Each name is passed to StringUtil.checkLength with a minimum of 2 and the true
				// flag; if either check fails, the search stops with the two-letter warning.
				if (!StringUtil.checkLength(pracName, 2, true) || !StringUtil.checkLength(physName, 2, true)) {
					DialogUtil.showWarningDialog(FindPracticeActivity.this, "Please enter at least 2 letters.");
					return;
				}

				// The keyboard is hidden through the practice-name field's window token, which
				// also covers the physician field in the same window.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pracNameText.getWindowToken(), 0);

				// The progress dialog and request start only when checkNetworkConnection returns
				// true.
				if (ConnectionUtil.checkNetworkConnection(FindPracticeActivity.this, null)) {
					DialogUtil.showProgressDialog(FindPracticeActivity.this);
					WebGatewayService.get().findPracticeByName(session.getAccountName(), userProfile.getRolId(),
							pracName, physName, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									PracticeResponse response = (PracticeResponse) msg.obj;
									// The order of checks matters: an empty practice list is
									// tested before errors, so a reply with errors and no
									// practices shows the "no practice found" warning.
									if (response == null) {
										DialogUtil.showErrorDialog(FindPracticeActivity.this,
												getString(R.string.req_failed_on_server_error));
									} else if (response.getPractices() == null || response.getPractices().isEmpty()) {
										DialogUtil.showWarningDialog(FindPracticeActivity.this,
												"No practice found for the entered name");
									} else if (response.getErrors() != null && !response.getErrors().isEmpty()) {
										DialogUtil.showErrorDialog(FindPracticeActivity.this, response.getErrors()
												.get(0), false);
									} else {
										session.setPracticeResponse(response);
										NavigationHelper.toPracticeList(FindPracticeActivity.this, session);
									}
								}
							});
				}
			}
		});
	}
}
