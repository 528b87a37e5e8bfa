package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.norlanex.mobile.android.service.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher screen checks the device's account with the server and opens the main
 * menu; ROL login with the PIN opens the ROL menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Rule
	public StubServer server = new StubServer();

	private MainMenuActivity start() {
		Screens.addDeviceAccount(Screens.ACCOUNT);
		BootstrapActivity splash = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
		MainMenuActivity menu = Screens.open(Screens.nextStarted(splash));
		assertEquals(true, splash.isFinishing());
		return menu;
	}

	@Test
	public void knownAccountReachesTheMainMenuWithRolLogin() {
		assertEquals(View.VISIBLE, start().findViewById(R.id.menuRolLoginButton).getVisibility());
	}

	@Test
	public void rightPinOpensTheRolMenuAndAWrongOneReturnsToTheMainMenu() {
		MainMenuActivity menu = start();
		menu.findViewById(R.id.menuRolLoginButton).performClick();
		Screens.answer(Screens.dialog("Enter Your GHI PIN"), Screens.PIN);
		assertEquals(ROLMenuActivity.class.getName(), Screens.nextStarted(menu).getComponent().getClassName());

		menu.findViewById(R.id.menuRolLoginButton).performClick();
		Screens.answer(Screens.dialog("Enter Your GHI PIN"), "0000");
		Screens.answer(Screens.dialog("Entered PIN is incorrect"), null);
		Intent back = Screens.nextStarted(menu);
		assertEquals(MainMenuActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
