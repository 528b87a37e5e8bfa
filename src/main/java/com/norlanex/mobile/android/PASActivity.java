/*
 * Opens the PAS web pages in a WebView and drives their login by reacting to the title of each
 * finished page. onCreate clears session cookies and loads the URL passed in the intent.
 * onPageFinished then does one of the following: submits saved credentials, prompts for them with
 * promptForLogin, reroutes once after an error page, wipes stored credentials after a failed
 * login, or reveals the WebView. Credentials go in through a javascript: URL built by loginToPas,
 * with each value passed through escapeJsString. The stored user name and password are the same
 * ApplicationState fields that OptionsActivity's PAS tab edits.
 */
package com.norlanex.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.StringUtil;

public class PASActivity extends BaseROLActivity {
	
	private static final String TAG = PASActivity.class.getSimpleName();
	
	private WebView webView;
	/**
	 * Set after the first error-page reroute and never cleared, so each activity instance reroutes
	 * at most once; later error pages reach the final branch and are shown.
	 */
	private boolean pasErrorRetried;
			    
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate() {
		setContentView(R.layout.pas);
		
		Intent intent = getIntent();
		final String pasUrl = intent.getStringExtra("pasUrl");
		Log.d(TAG, "pasUrl=" + pasUrl);
		
		// Clear the session ID cookie prior to log-in.
		clearSessionCookie();
		
		webView = (WebView)findViewById(R.id.pasWebView);
		
		WebSettings settings = webView.getSettings();
		// Must be on, because loginToPas fills and submits the form through a javascript: URL.
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false); // Disable saving password ability
		
		// Wiring up the "shouldOverrideUrlLoading" handler
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
			
			@Override
			public void onPageFinished(WebView view, String url) {
				final String title = view.getTitle();
				
				Log.d(TAG, "title=" + title);
				
				// A null title ends handling, and the page is left as it is.
				if(title == null) {
					// Do nothing
				} else {
					final ProgressBar progressBar = (ProgressBar)findViewById(R.id.pasProgressBar);
					final TextView progressText = (TextView)findViewById(R.id.pasProgressText);
					
					// Reloaded from storage on each finished page, so it reflects credentials
					// saved by an earlier prompt or by the options screen.
					final ApplicationState appState = ApplicationStateDAO.get().find(PASActivity.this);
					
					// Login page: saved credentials are submitted directly, and if either one is
					// unset the user is prompted instead.
					if ("Quadax Portal Login".equals(title)) {
						progressText.setText("Logging into PAS...");
						
						// Log in with the saved login, or ask for one
						String userName = appState.getPasUserName();
						String password = appState.getPasPassword();
						
						if(!StringUtil.isSet(userName) || !StringUtil.isSet(password)) {
							promptForLogin(appState);
						} else {
							loginToPas(userName, password);
						}
					}  else if (title.contains("PAS Error") && !pasErrorRetried) {
						// First error page only: cookies are cleared and the start URL is reloaded
						// to reach the login page again.
						progressText.setText("Routing to PAS Login Page...");
						
						Log.d(TAG, "PAS Error occurred -- rerouting to login page");
						clearSessionCookie();
						view.loadUrl(pasUrl);
						pasErrorRetried = true;
					} else if ("Login - Quadax Portal".equals(title)
							|| "Speedware Autobahn II".equals(title)) {
						// Titles that follow a rejected login: the stored credentials are cleared
						// and persisted so they are not replayed, and cookies are cleared. The
						// user then chooses to retry from the start URL, which will prompt again,
						// or to close the activity.
						appState.setPasUserName(null);
						appState.setPasPassword(null);
						ApplicationStateDAO.get().update(PASActivity.this, appState);
						clearSessionCookie();
						
						AlertDialog.Builder builder = 
							DialogUtil.createWarningDialog(PASActivity.this, 
									"Login failed. Retry with different user name/password?", false);
						
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					Log.d(TAG, "reloading pasUrl:" + pasUrl);
		    					webView.loadUrl(pasUrl);
		    				}
		    			});
						
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		        public void onClick(DialogInterface dialog, int whichButton) {
		    		        	PASActivity.this.finish();
		    		        }
		    		    });
						
						builder.show();
					} else if (title.startsWith("Logging out")) {
						// Logging out
					} else {
						// should be PAS app
						progressBar.setVisibility(View.GONE);
						// Any other titled page is taken as the application itself, so the
						// progress bar goes away and the WebView is shown.
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		webView.loadUrl(pasUrl);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any page load still running when the activity leaves the foreground.
		webView.stopLoading();
	}
	
	/**
	 * Builds the login dialog in code. OK submits whatever was typed, even empty text, and Cancel
	 * closes the whole activity.
	 */
	protected void promptForLogin(final ApplicationState appState) {
		AlertDialog.Builder loginDialog = new AlertDialog.Builder(this);
		loginDialog.setTitle("Enter PAS login");
        
		LinearLayout fieldPanel = new LinearLayout(this);
		fieldPanel.setOrientation(LinearLayout.VERTICAL);
		
        LinearLayout usernamePanel = new LinearLayout(this);
        usernamePanel.setOrientation(LinearLayout.HORIZONTAL);
        TextView nameLabel = new TextView(this);
        nameLabel.setText("PAS User Name: ");
        final EditText nameField = new EditText(this);
        nameField.setSingleLine(true);
        // No-suggestion text input for both fields; the password field also gets a masking
        // transformation below.
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        usernamePanel.addView(nameLabel, LinearLayout.LayoutParams.FILL_PARENT);
        // These sizes are in pixels.
        nameField.setWidth(340);
        nameField.setHeight(60);
        usernamePanel.addView(nameField,  LinearLayout.LayoutParams.FILL_PARENT);
        fieldPanel.addView(usernamePanel);
        
        LinearLayout passwordPanel = new LinearLayout(this);
        passwordPanel.setOrientation(LinearLayout.HORIZONTAL);
        TextView passLabel = new TextView(this);
        passLabel.setText("PAS Password: ");
        final EditText passField = new EditText(this);
        passField.setSingleLine(true);
        passField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passField.setTransformationMethod(new PasswordTransformationMethod());
        passwordPanel.addView(passLabel, LinearLayout.LayoutParams.FILL_PARENT);
        passField.setWidth(340);
        passField.setHeight(60);
        passwordPanel.addView(passField,  LinearLayout.LayoutParams.FILL_PARENT);
        fieldPanel.addView(passwordPanel);
        
        final CheckBox rememberLogin = new CheckBox(this);
        rememberLogin.setText("Remember me");
        fieldPanel.addView(rememberLogin);
        
        // Set the label and input panel
        loginDialog.setView(fieldPanel);
        
        // Set fixed buttons
        loginDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	String newUserName = nameField.getText().toString();
        		String newPassword = passField.getText().toString();
        		
        		// The login is submitted first, and the credentials are stored only when Remember
        		// me is checked; otherwise the next visit prompts again.
        		loginToPas(newUserName, newPassword);
        		
        		if(rememberLogin.isChecked()) {
        			appState.setPasUserName(newUserName);
					appState.setPasPassword(newPassword);
					ApplicationStateDAO.get().update(PASActivity.this, appState);
        		}
            }
        });
        
        loginDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	PASActivity.this.finish();
            	return;
            }
        });
        
        loginDialog.show();
    }
	
	private void clearSessionCookie() {
		// CookieSyncManager must be created before getInstance is called; sync then pushes the
		// cookie removal to storage.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}
	
	private void loginToPas(String userName, String password) {
		// Builds one javascript: URL that sets fields n and p of form f in the loaded page and
		// submits the form; loading the URL runs the script in that page.
		StringBuilder loginUrl = new StringBuilder("javascript:");
		loginUrl.append("document.f.n.value='").append(escapeJsString(userName)).append("';");
		loginUrl.append("document.f.p.value='").append(escapeJsString(password)).append("';");
		loginUrl.append("document.f.submit();");
		
		webView.loadUrl(loginUrl.toString());
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJsString(String value) {
		// Null is returned unchanged.
		if(value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again; for example, O'Neil becomes O\'Neil.
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\r", "\\r")
				.replace("\n", "\\n");
	}
}
