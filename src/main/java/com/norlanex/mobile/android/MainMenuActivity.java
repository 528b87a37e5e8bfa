/*
 * Main menu screen that shows the ROL login button only when AuthenticationUtil accepts the
 * session's user profile. A login sends the account name to WebGatewayService, and the
 * LoginResponse comes back through a Handler. An authenticated response leads to a PIN dialog, and
 * then to the ROL menu with a new Session. The other buttons open fixed web pages, and the options
 * menu opens an About dialog built in code.
 */
package com.norlanex.mobile.android;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.AuthenticationUtil;
import com.norlanex.mobile.android.util.Config;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.webi.common.LoginResponse;
import com.norlanex.webi.common.UserProfile;

public class MainMenuActivity extends BaseActivity {

	@Override
	public void onCreate() {
		setContentView(R.layout.main_menu);

		// Declared final so the click listener passes this same profile to onClickRolLogin.
		final UserProfile user = session.getUserProfile();
		Button rolLoginButton = (Button) findViewById(R.id.menuRolLoginButton);
		// When authenticateUser returns false, the button is hidden and no ROL login can start
		// from this screen.
		if (AuthenticationUtil.authenticateUser(user)) {
			rolLoginButton.setVisibility(View.VISIBLE);
			rolLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickRolLogin(user);
				}
			});
		} else {
			rolLoginButton.setVisibility(View.GONE);
		}

		Button newsButton = (Button) findViewById(R.id.menuNewsButton);
		newsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNews();
			}
		});

		Button corpInfoButton = (Button) findViewById(R.id.menuCorpInfoButton);
		corpInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCorpInfo();
			}
		});

		Button videoButton = (Button) findViewById(R.id.menuPassItOnButton);
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickVideo();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.options_menu_mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.opMenuAbout) {
			onSelectAboutMenu();
		}
		// Returns true for every item, including ones other than About that do nothing here.
		return true;
	}

	private void onClickRolLogin(final UserProfile user) {
		// The login starts only when checkNetworkConnection returns true; otherwise the click has
		// no effect in this method.
		if(ConnectionUtil.checkNetworkConnection(this, null)) {
			DialogUtil.showProgressDialog(this);

			// The response arrives in msg.obj. The branches are tested in order: a null response
			// shows the server error string, a non-empty error list shows only its first entry, an
			// authenticated response opens the PIN dialog, and anything else shows the fixed help
			// message.
			Handler loginResponseHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					LoginResponse response = (LoginResponse) msg.obj;
					if (null == response) {
						DialogUtil.showErrorDialog(MainMenuActivity.this,
								getString(R.string.login_failed_on_server_error), false);
					} else if (null != response.getErrors() && !response.getErrors().isEmpty()) {
						DialogUtil.showErrorDialog(MainMenuActivity.this,
								response.getErrors().get(0), false);
					} else if (response.isAuthenticated()) {
						// The new Session carries the user returned by the server. The
						// application's current session and changed-PIN profile are cleared before
						// the PIN dialog, so nothing from an earlier login carries into the ROL
						// screens.
						final Session session = new Session();
						session.setUserProfile(response.getUser());
						((GHIApplicationContext) MainMenuActivity.this.getApplicationContext()).setCurrentSession(null);
						((GHIApplicationContext) MainMenuActivity.this.getApplicationContext()).setChangedPinProfile(null);

						DialogUtil.showPinDialog(MainMenuActivity.this, session, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// Ensure the screen lock timer does not get
								// activated
								ApplicationState appState = ApplicationStateDAO.get().find(MainMenuActivity.this);
								// The state is written back through update, so the stored record
								// holds the new stop time, not just this copy.
								appState.setLastOnStopTime(System.currentTimeMillis());
								ApplicationStateDAO.get().update(MainMenuActivity.this, appState);

								NavigationHelper.toRolMenu(MainMenuActivity.this, session);
							}
						});
					} else {
						// Reached when the response has no errors but is not authenticated.
						DialogUtil.hideProgressDialog();
						String errorMsg = "This phone is either not connected to Internet, or not set up with a registered Google account. Please contact the helpdesk for assistance.";

						DialogUtil.showErrorDialog(MainMenuActivity.this, errorMsg, true);
					}
				}
			};

			// login returns nothing used here; its result arrives only through
			// loginResponseHandler.
			WebGatewayService.get().login(user.getAccountName(), loginResponseHandler);
		}

	}

	private void onClickNews() {
		NavigationHelper.toWebPage(this, "http://investor.acme-diagnostics.example/common/mobile/iphone/releases.cfm?CompanyID=ACMD&MobileID=");
	}

	private void onClickCorpInfo() {
		NavigationHelper.toWebPage(this, "http://investor.acme-diagnostics.example/common/mobile/iphone/?CompanyID=ACMD");
	}

	private void onClickVideo() {
		NavigationHelper.toWebPage(this, "http://www.youtube.com/watch?v=DZOfuWebLvI");
	}

	private void onSelectAboutMenu() {
		AlertDialog.Builder builder = DialogUtil.createDialog(this, "Acme Diagnostics Mobile", R.drawable.icon, null, false);

		LinearLayout infoPanel = new LinearLayout(this);
		infoPanel.setOrientation(LinearLayout.VERTICAL);
		infoPanel.setPadding(20, 10, 20, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infoPanel.setLayoutParams(params);

		TextView info = new TextView(this);
		info.setText("Sales Management Application\n(Version " + Config.getVersionNumber(this) + ")");
		info.setTextColor(getResources().getColorStateList(R.color.white));
		info.setPadding(0, 0, 0, 10);
		infoPanel.addView(info);

		TextView copyright = new TextView(this);
		copyright.setText(Html.fromHtml("Copyright &copy; 2011-2015 Acme Diagnostics, Inc."));
		copyright.setTextColor(getResources().getColorStateList(R.color.white));
		infoPanel.addView(copyright);
		builder.setView(infoPanel);

		builder.show();
	}
}
