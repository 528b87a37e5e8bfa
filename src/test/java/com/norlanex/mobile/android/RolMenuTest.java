/*
 * Checks what each button of the ROL menu starts and with what data, as well as dialing support
 * and the PIN asked for after idling. rolMenu opens the menu with a session after Jobs.state().
 * click presses a button, takes the started intent through Jobs.delivered and checks its target
 * class. The Session extra carries the data the stub server returned. The location test rebuilds
 * the LocationListenerManager singleton after each change to the providers, so the menu sees the
 * new state.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.util.LocationListenerManager;
import com.norlanex.webi.common.Practice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ROL menu: its buttons, contact support and the idle lock of ROL screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RolMenuTest {
	/**
	 * A new stub server for each test method.
	 */
	@Rule
	public StubServer server = new StubServer();

	private ROLMenuActivity rolMenu(Session session) {
		Jobs.state();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ROLMenuActivity.class);
		intent.putExtra("session", session);
		return Jobs.open(intent);
	}

	/** Clicks the button and returns the screen it starts, as the device delivers it. */
	private static Intent click(ROLMenuActivity menu, int button, Class<?> screen) {
		menu.findViewById(button).performClick();
		// The intent is read as Jobs.delivered returns it, so the checks see its extras the way
		// the next screen gets them.
		Intent next = Jobs.delivered(Screens.nextStarted(menu));
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Each screen's data travels inside the Session extra.
	 */
	private static Session sessionOf(Intent intent) {
		return (Session) intent.getSerializableExtra("session");
	}

	@Test
	public void serverButtonsOpenTheirScreensWithTheTerritorysData() {
		ROLMenuActivity menu = rolMenu(Screens.login());

		// The requisition data is fetched before the screen starts; opening it afterwards shows
		// that the screen runs with what it was given.
		Intent reqs = click(menu, R.id.menuMyReqButton, RequisitionListActivity.class);
		assertEquals(20, sessionOf(reqs).getRequisitionResponse().getRequisitions().size());
		Jobs.open(reqs);

		Intent practices = click(menu, R.id.menuMyPracticeButton, PracticeListActivity.class);
		// viewMode 1 marks the territory's practice list; the nearby list below uses 2.
		assertEquals(1, practices.getIntExtra("viewMode", 0));
		assertEquals(5, sessionOf(practices).getPracticeResponse().getPractices().size());
		Jobs.open(practices);

		Intent physicians = click(menu, R.id.menuMyPhysicianButton, PhysicianListActivity.class);
		assertEquals(7, sessionOf(physicians).getPhysicianResponse().getPhysicians().size());
		Jobs.open(physicians);

		Intent stats = click(menu, R.id.menuSalesStaisticsButton, SalesStatisticsActivity.class);
		assertTrue(sessionOf(stats).getSalesStatistics().getStatistics() != null);
		Jobs.open(stats);
	}

	@Test
	public void localButtonsOpenFindPracticeThePasPortalAndThePsaVideo() {
		ROLMenuActivity menu = rolMenu(Screens.login());
		Jobs.open(click(menu, R.id.menuFindPracticeButton, FindPracticeActivity.class));

		PASActivity pas = Jobs.open(click(menu, R.id.menuQuadaxButton, PASActivity.class));
		// The PAS screen loads the portal address into the first WebView in its window.
		assertEquals("http://www.quadax.com/user/", shadowOf(Screens.first(pas.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		menu.findViewById(R.id.PSALink).performClick();
		// The PSA link starts an intent whose data is the video address.
		assertEquals("https://www.youtube.com/watch?v=iyOx2EE3qBE&feature=youtu.be", Screens.nextStarted(menu).getDataString());
	}

	/** The location singleton of a new process, holding the application's location service. */
	private static void newLocationListenerManager() throws Exception {
		// Clears the private static instance, so the next get must build a new manager on the
		// location service in the state the test has just set.
		Field instance = LocationListenerManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		LocationListenerManager.get(RuntimeEnvironment.getApplication());
	}

	@Test
	public void nearbyPracticesNeedALocationProviderAndUseTheDeviceLocation() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Location turned off: no provider is enabled.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		newLocationListenerManager();
		assertFalse(rolMenu(Screens.login()).findViewById(R.id.menuFindNearbyPracticeButton).isEnabled());

		// With GPS alone enabled and a new manager, the button must be enabled.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		newLocationListenerManager();
		ROLMenuActivity menu = rolMenu(Screens.login());
		assertTrue(menu.findViewById(R.id.menuFindNearbyPracticeButton).isEnabled());
		Location austin = new Location(LocationManager.GPS_PROVIDER);
		austin.setLatitude(30.2672);
		austin.setLongitude(-97.7431);
		austin.setAccuracy(10);
		shadowOf(locations).simulateLocation(austin);
		// The simulated fix reaches listeners through the main looper, which this idle call runs
		// before the button is clicked.
		shadowOf(Looper.getMainLooper()).idle();

		Intent nearby = click(menu, R.id.menuFindNearbyPracticeButton, PracticeListActivity.class);
		assertEquals(2, nearby.getIntExtra("viewMode", 0));
		List<String> ids = new ArrayList<String>();
		for (Practice practice : sessionOf(nearby).getPracticeResponse().getPractices()) {
			ids.add(practice.getAccountId());
		}
		// The practices come back in this exact order, not sorted by account id.
		assertEquals("[P1001, P1003, P1002, P1004]", ids.toString());
		Jobs.open(nearby);
	}

	@Test
	public void contactSupportDialsCustomerServiceFromTheMenuAndRequisitionDetails() {
		Session session = Screens.login();
		ROLMenuActivity menu = rolMenu(session);
		menu.findViewById(R.id.menuContactSupportButton).performClick();
		Intent dial = Screens.nextStarted(menu);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills in the number; it does not place the call.
		assertEquals("tel:18005550100", dial.getDataString());

		RequisitionListActivity reqs = Jobs.open(click(menu, R.id.menuMyReqButton, RequisitionListActivity.class));
		ListView list = (ListView) reqs.findViewById(R.id.reqsResultList);
		// Clicks the first row of the requisition list to open its details.
		list.getAdapter().getView(0, null, list).performClick();
		RequisitionDetailsActivity details = Jobs.open(Screens.nextStarted(reqs));
		details.findViewById(R.id.recDetailContactSupportButton).performClick();
		// Intent has no value equality, so both intents are compared as URI strings; the details
		// button must build the same dial intent as the menu.
		assertEquals(dial.toUri(0), Screens.nextStarted(details).toUri(0));
	}

	@Test
	public void aRolScreenStartedThirtyMinutesAfterTheLastStopAsksForThePin() {
		Session session = Screens.login();
		// Jobs.idle(29) is one short of the thirty minutes in the test's name, so no PIN dialog
		// shows.
		Jobs.idle(29);
		rolMenu(session);
		assertNull(ShadowDialog.getLatestDialog());

		// At 30 the menu asks for the PIN first.
		Jobs.idle(30);
		ROLMenuActivity menu = rolMenu(session);
		Screens.answer(Screens.dialog("Enter Your GHI PIN"), Screens.PIN);
		// After the right PIN, the ROL menu is started again.
		assertEquals(ROLMenuActivity.class.getName(), Screens.nextStarted(menu).getComponent().getClassName());
	}
}
