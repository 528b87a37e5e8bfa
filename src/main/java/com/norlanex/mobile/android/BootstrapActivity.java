/*
 * Starts the app behind a splash screen. It prepares the bundled database, makes sure an
 * application-state record exists, sets up the image cache in the app's cache directory, reads the
 * device id as the account name, and then asks the web gateway whether that account is known.
 * Every path that reaches the main menu builds a new Session and finishes this activity. An
 * unknown account and the connection-check listener both use a profile that holds only the account
 * name. Any exception during startup is logged, shown as a restart message, and closes the
 * activity.
 */
package com.norlanex.mobile.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.AccountUtil;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DataBaseHelper;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.ErrorUtil;
import com.norlanex.mobile.android.util.ImageLoader;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.webi.common.LoginResponse;
import com.norlanex.webi.common.UserProfile;

/**
 * The bootstrap activity.
 *
 * It does following:
 * <ol>
 * <li>Provides splash screen</li>
 * <li>Configures the application specific DB connection</li>
 * <li>Loads device id from the system</li>
 * <li>Performs the REST call to check the user account</li>
 *     <ol>
 *      <li>If account exists, navigates to main menu with its profile</li>
 *      <li>If account doesn't exist, navigates to main menu as a public user</li>
 *     </ol>
 * </ol>
 */
public class BootstrapActivity extends Activity {

    /**
     * Debug log identifier.
     */
    private static final String TAG = BootstrapActivity.class.getSimpleName();

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All startup steps sit inside this try, so a failure anywhere ends in the catch below and
        // never leaves the splash screen showing.
        try {
            setContentView(R.layout.splash);

            DataBaseHelper myDbHelper = new DataBaseHelper(this);

            // A database error here is only logged and startup goes on; the finally closes the
            // helper whether or not creation and opening succeed.
            try {
                myDbHelper.createDataBase();
                myDbHelper.openReadOnlyDataBase();
            } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
            } finally {
                    myDbHelper.close();
            }
            initializeApplicationState();
            ImageLoader.initialize(this.getApplicationContext().getCacheDir().toString());
            // The device id serves as the account name for both the server check and the
            // public-user session.
            final String accountName = AccountUtil.getDeviceId(this);
            Log.d(TAG, "User account: " + accountName);


            // The listener given to the connection check opens the main menu with a public-user
            // session; the account check below runs only when the check returns true.
            boolean connected = ConnectionUtil.checkNetworkConnection(this,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int which) {
                            Session session = createPublicUserSession(accountName);
                            NavigationHelper.toMainMenu(BootstrapActivity.this, session);
                            BootstrapActivity.this.finish();
                        }
                    });
            if (connected) {
                WebGatewayService.get().checkAccount(accountName, new Handler() {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void handleMessage(Message msg) {
                        // A null reply is shown as a server-error dialog, and this path does not
                        // navigate away.
                        LoginResponse resp = (LoginResponse) msg.obj;
                        if (resp == null) {
                            DialogUtil.showErrorDialog(
                                    BootstrapActivity.this,
                                    getString(R.string.req_failed_on_server_error),
                                    false);
                        } else if (!ErrorUtil.showResponseError(BootstrapActivity.this,
                                resp.getErrors())) {
                            // Unknown account continues as a public user
                            if (resp.getUser() == null) {
                                // The server knows no such account, so the reply gets a profile
                                // with just the account name, like createPublicUserSession builds.
                                UserProfile profile = new UserProfile();
                                profile.setAccountName(accountName);
                                resp.setUser(profile);
                            }
                            // finish() removes the splash screen from the back stack, so Back from
                            // the main menu does not return here.
                            Session session = new Session();
                            session.setUserProfile(resp.getUser());
                            NavigationHelper.toMainMenu(BootstrapActivity.this, session);
                            BootstrapActivity.this.finish();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Reached by any exception from the startup steps or the synchronous part of the calls
            // above.
            Log.e(TAG, ex.getMessage(), ex);
            DialogUtil.showErrorMessage(this, "System error -- please restart the application.");
            finish();
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Initializes application state  for stand-alone mode.
     */
    private void initializeApplicationState() {
        // Ensures an application-state record exists by inserting one through the DAO when find
        // returns null.
        ApplicationState appState =  ApplicationStateDAO.get().find(this);
        if (appState == null) {
            appState = new ApplicationState();
            ApplicationStateDAO.get().insert(this);
        }
    }
    /**
     * Builds a session whose profile carries only the account name, for users continuing without a
     * server-confirmed profile.
     */
    private Session createPublicUserSession(String accountName) {
        UserProfile profile = new UserProfile();
        profile.setAccountName(accountName);
        Session session = new Session();
        session.setUserProfile(profile);
        return session;
    }
}
