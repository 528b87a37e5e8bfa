/*
 * Builds and handles the options menu that each screen hands over to it. onCreateOptionsMenu reads
 * the Session from the screen's "session" intent extra to decide which items show.
 * onOptionsItemSelected takes a session from the caller and routes each item to NavigationHelper,
 * a dialer intent, the shared documents sign-in or a video list built from a raw resource. The
 * shared documents path chains a login dialog, a network check and a gateway call through two
 * nested Handlers before it navigates.
 */
package com.norlanex.mobile.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.data.Video;
import com.norlanex.mobile.android.data.VideoList;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.webi.common.SharedDocumentListResponse;

/**
 * The options menu shared by every screen. Items that can't work in the session's state (no ROL
 * login, no sales statistics) are not offered.
 */
public class ContextMenu {
	private static final String TAG = "ContextMenu";

	public static boolean onCreateOptionsMenu(Activity act, Menu menu) {
		act.getMenuInflater().inflate(R.layout.options_menu, menu);
		Session session = (Session) act.getIntent().getSerializableExtra("session");
		// Here a user counts as logged in when the profile has a PIN: options and share need that,
		// while home, calendar and notes need only a session.
		boolean loggedIn = session != null && session.getUserProfile() != null && session.getUserProfile().getPin() != null;
		menu.findItem(R.id.opMenuHome).setVisible(session != null);
		menu.findItem(R.id.opMenuOption).setVisible(loggedIn);
		menu.findItem(R.id.opMenuShare).setVisible(loggedIn);
		menu.findItem(R.id.opMenuCalendar).setVisible(session != null);
		menu.findItem(R.id.opMenuNote).setVisible(session != null);
		// Customer service, videos and events are not touched, so they keep the visibility the
		// layout gives them.
		menu.findItem(R.id.opMenuBonusCalculator).setVisible(session != null && session.getSalesStatistics() != null);
		return true;
	}

	public static boolean onOptionsItemSelected(final Activity act, MenuItem item, final Session session) {
		switch (item.getItemId()) {
		case R.id.opMenuHome:
			NavigationHelper.toMainMenu(act, session, true);
			return true;
		case R.id.opMenuCustomerService:
			contactCustomerService(act);
			return true;
		case R.id.opMenuOption:
			NavigationHelper.toOptions(act, session);
			return true;
		case R.id.opMenuCalendar:
			NavigationHelper.toEventCalendar(act, session);
			return true;
		case R.id.opMenuNote:
			NavigationHelper.toNotes(act, session);
			return true;
		case R.id.opMenuShare:
			openSharedDocuments(act, session);
			return true;
		case R.id.opMenuVideos:
			// Videos work without a session, because a fresh Session carries the list; the list is
			// read again from the resource each time this item is chosen.
			Session videoSession = session != null ? session : new Session();
			videoSession.setVideoList(readVideoList(act));
			NavigationHelper.toVideoList(act, videoSession);
			return true;
		case R.id.opMenuEvents:
			// The keywords come from Config, while the stored application state supplies the saved
			// location and radius.
			ApplicationState appState = ApplicationStateDAO.get().find(act);
			NavigationHelper.toEventList(act, session, Config.getEventKeywords(), appState.getEventLocation(), appState.getEventRadius());
			return true;
		case R.id.opMenuBonusCalculator:
			NavigationHelper.toBonusCalculator(act, session);
			return true;
		default:
			return false;
		}
	}

	public static void contactCustomerService(Activity act) {
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Config.getCustomerServicePhone())));
	}

	/**
	 * Asks for the LDAP user and password, keeps the password encrypted in the session and opens
	 * the top level of the shared documents.
	 */
	private static void openSharedDocuments(final Activity act, final Session session) {
		DialogUtil.showLoginDialog(act, "Sign in", "User", "Password", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a message with what equal to 1 goes on; with no network the warning is
				// shown and the flow ends without a request.
				if (msg.what != 1 || !ConnectionUtil.checkNetworkConnection(act, null)) {
					return;
				}
				// The user name is read from index 0 of obj and the password from index 1.
				String[] login = (String[]) msg.obj;
				// Session and its profile must be non-null here, or this throws
				// NullPointerException; the Share item shows only when a profile with a PIN is
				// present.
				session.getUserProfile().setLdapName(login[0]);
				// The session keeps the encrypted password, and the plain text goes only to the
				// gateway call below.
				session.setLdapPassword(Encryption.encrypt(login[1]));
				DialogUtil.showProgressDialog(act);
				WebGatewayService.get().getSharedDocumentList(session.getAccountName(), login[0], login[1], "*", "*", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The progress dialog shown before the request is hidden first, whatever
						// the outcome.
						DialogUtil.hideProgressDialog();
						SharedDocumentListResponse response = (SharedDocumentListResponse) msg.obj;
						// Only the first error is shown, and an empty error list counts as
						// success.
						if (response.getErrors() != null && !response.getErrors().isEmpty()) {
							DialogUtil.showErrorDialog(act, response.getErrors().get(0), false);
						} else {
							NavigationHelper.toSharedDocs(act, session, response);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads res/raw/videos: one video a line, title and URL separated by "|".
	 */
	private static VideoList readVideoList(Activity act) {
		List<Video> videos = new ArrayList<Video>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(act.getResources().openRawResource(R.raw.videos), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// "Intro | stream-address" splits into two fields that are trimmed to "Intro" and
				// the address; a line with no "|", or with more than one, gives another count and
				// is skipped.
				String[] fields = line.split("\\|");
				if (fields.length == 2) {
					Video video = new Video();
					video.setTitle(fields[0].trim());
					video.setUrl(fields[1].trim());
					videos.add(video);
				}
			}
			reader.close();
		} catch (IOException e) {
			// A read error is logged, and the videos collected up to that line are still returned.
			Log.e(TAG, "Error reading the video list", e);
		}
		VideoList videoList = new VideoList();
		videoList.setVideos(videos);
		return videoList;
	}
}
