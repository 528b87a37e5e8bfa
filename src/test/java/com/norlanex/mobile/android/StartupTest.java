/*
 * Covers start-up through the launcher and what follows it. BootstrapActivity checks the device's
 * account and starts the main menu, whose ROL login button is shown only for an account the server
 * knows. Further tests cover the no-network dialog, the main menu's web links and About dialog,
 * PIN entry opening the ROL menu or returning to the main menu, and the message shown when the
 * server refuses an account. The device account is added before the launcher is built, so it
 * exists when the launcher runs.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.webi.common.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher screen checks the device's account with the server and opens the main
 * menu; its links and About; ROL login with the PIN opens the ROL menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Adds the device account, builds the launcher through create, start and resume, and opens the
	 * main menu it starts. It then requires the launcher to have finished.
	 */
	private MainMenuActivity start(String account) {
		Screens.addDeviceAccount(account);
		BootstrapActivity splash = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
		MainMenuActivity menu = Screens.open(Screens.nextStarted(splash));
		assertEquals(true, splash.isFinishing());
		return menu;
	}

	@Test
	public void knownAccountReachesTheMainMenuWithRolLogin() {
		// The account in Screens.ACCOUNT is known to the server, so the ROL login button is
		// visible.
		assertEquals(View.VISIBLE, start(Screens.ACCOUNT).findViewById(R.id.menuRolLoginButton).getVisibility());
	}

	@Test
	public void unknownAccountReachesTheMainMenuWithoutRolLogin() {
		MainMenuActivity menu = start("nobody@example.com");
		assertEquals(View.GONE, menu.findViewById(R.id.menuRolLoginButton).getVisibility());
		// An unknown account still reaches the menu and is kept in the session; only ROL login is
		// hidden.
		assertEquals("nobody@example.com", menu.getSession().getAccountName());
	}

	@Test
	public void withoutNetworkTheMessagesOkOpensTheMainMenuForTheDevicesAccount() {
		Screens.addDeviceAccount(Screens.ACCOUNT);
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the launcher see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BootstrapActivity splash = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
		// Passing null presses OK without typing anything; only after that is the main menu
		// started.
		Screens.answer(Screens.dialog("No Internet connection found. Some features may not be available."), null);
		MainMenuActivity menu = Screens.open(Screens.nextStarted(splash));
		assertTrue(splash.isFinishing());
		assertEquals(Screens.ACCOUNT, menu.getSession().getAccountName());
	}

	@Test
	public void mainMenuLinksOpenTheirWebPages() {
		MainMenuActivity menu = start(Screens.ACCOUNT);
		// Buttons and pages are parallel arrays, so index i pairs each button with the web page it
		// must open.
		int[] buttons = {R.id.menuNewsButton, R.id.menuCorpInfoButton, R.id.menuPassItOnButton};
		String[] pages = {"http://investor.acme-diagnostics.example/common/mobile/iphone/releases.cfm?CompanyID=ACMD&MobileID=",
				"http://investor.acme-diagnostics.example/common/mobile/iphone/?CompanyID=ACMD", "http://www.youtube.com/watch?v=DZOfuWebLvI"};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent page = Screens.nextStarted(menu);
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
	}

	@Test
	public void aboutShowsNameVersionAndCopyright() {
		MainMenuActivity menu = start(Screens.ACCOUNT);
		Menu options = Jobs.menu(menu);
		// The main menu's options hold only the About item.
		assertEquals(1, options.size());
		menu.onOptionsItemSelected(options.findItem(R.id.opMenuAbout));
		AlertDialog about = Screens.dialog("Acme Diagnostics Mobile");
		String text = Jobs.texts(about.getWindow().getDecorView());
		assertTrue(text, text.contains("Sales Management Application\n(Version 1.0)"));
		assertTrue(text, text.contains("Copyright \u00a9 2011-2015 Acme Diagnostics, Inc."));
	}

	@Test
	public void rightPinOpensTheRolMenuAndAWrongOneReturnsToTheMainMenu() {
		MainMenuActivity menu = start(Screens.ACCOUNT);
		menu.findViewById(R.id.menuRolLoginButton).performClick();
		Screens.answer(Screens.dialog("Enter Your GHI PIN"), Screens.PIN);
		// The correct PIN starts the ROL menu.
		assertEquals(ROLMenuActivity.class.getName(), Screens.nextStarted(menu).getComponent().getClassName());

		menu.findViewById(R.id.menuRolLoginButton).performClick();
		// A wrong PIN shows the incorrect-PIN message, and confirming it restarts the main menu.
		Screens.answer(Screens.dialog("Enter Your GHI PIN"), "0000");
		Screens.answer(Screens.dialog("Entered PIN is incorrect"), null);
		Intent back = Screens.nextStarted(menu);
		assertEquals(MainMenuActivity.class.getName(), back.getComponent().getClassName());
		// Masks the flags so other flags on the intent do not affect the check for CLEAR_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void anAccountTheServerRefusesGetsItsMessage() {
		// The account was active at the start and has been deactivated since.
		UserProfile profile = new UserProfile();
		// The profile is marked active in the session even though the server refuses it, so only
		// the server's answer can trigger the message.
		profile.setAccountName("old@example.com");
		profile.setRolId("R100");
		profile.setActive(true);
		Session session = new Session();
		session.setUserProfile(profile);
		Jobs.state();
		// Opens the main menu directly with this session, skipping the launcher.
		MainMenuActivity menu = Screens.open(MainMenuActivity.class, session);
		menu.findViewById(R.id.menuRolLoginButton).performClick();
		Screens.answer(Screens.dialog("This phone is either not connected to Internet, or not set up with a registered Google account. "
				+ "Please contact the helpdesk for assistance."), null);
		// Confirming the message finishes the main menu.
		assertTrue(menu.isFinishing());
	}
}
