/*
 * Opens different screens with a logged-in session or none, then reads which options menu items
 * are visible and where selecting them leads. Each screen starts through Jobs.open from an intent
 * copied through a parcel, after Jobs.state makes sure an application state is stored. Menus are
 * built with Jobs.menu and items are selected by calling onOptionsItemSelected directly. The
 * offered items are compared as resource entry names of the visible items in menu order, so a
 * reordered or renamed item changes the expected string. Sessions for the statistics and map
 * screens get their data from StubServer.reply on web gateway calls.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.data.Video;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.SalesStatisticsResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The options menu on each kind of screen: the items offered in the session's state and what
 * each opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Stores state before the screen starts and passes the session as the "session" extra.
	 */
	private static <T extends Activity> T open(Class<T> cls, Session session) {
		Jobs.state();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("session", session);
		return Jobs.open(intent);
	}

	/** The ids of the items the screen's options menu offers. */
	private static String offered(Activity act) {
		Menu menu = Jobs.menu(act);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			// Hidden items are skipped, so the string lists only what the user can pick.
			if (menu.getItem(i).isVisible()) {
				ids.add(act.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
			}
		}
		// List.toString gives the "[a, b]" form the tests compare against.
		return ids.toString();
	}

	/** Selects the item and returns the screen it starts. */
	private static Intent select(Activity act, int item, Class<?> screen) {
		// Selects in a freshly built menu rather than the one the screen shows.
		act.onOptionsItemSelected(Jobs.menu(act).findItem(item));
		Intent next = Screens.nextStarted(act);
		// A null class skips the component check, as for the dial intent, which names no
		// component.
		if (screen != null) {
			assertEquals(screen.getName(), next.getComponent().getClassName());
		}
		return next;
	}

	private static int rows(Activity act, int list) {
		return ((ListView) act.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void rolScreenOffersTheItemsOfALoggedInUserAndEachOpensItsScreen() {
		// Screens.login supplies the logged-in session.
		ROLMenuActivity rol = open(ROLMenuActivity.class, Screens.login());
		assertEquals("[opMenuHome, opMenuCustomerService, opMenuOption, opMenuCalendar, opMenuNote, opMenuShare, opMenuVideos, opMenuEvents]",
				offered(rol));

		Intent home = select(rol, R.id.opMenuHome, MainMenuActivity.class);
		// Masking leaves only the clear-top bit, so the check holds whatever other flags are set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The main menu opened with that intent shows its ROL login button.
		assertEquals(View.VISIBLE, Jobs.open(home).findViewById(R.id.menuRolLoginButton).getVisibility());
		// Customer service starts a dial of a fixed number rather than a screen.
		assertEquals("tel:18005550100", select(rol, R.id.opMenuCustomerService, null).getDataString());
		Jobs.open(select(rol, R.id.opMenuOption, OptionsActivity.class));
		Jobs.open(select(rol, R.id.opMenuCalendar, EventCalendarActivity.class));
		Jobs.open(select(rol, R.id.opMenuNote, NotesActivity.class));
		// The video list opens with the stub server's three videos.
		assertEquals(3, rows(Jobs.open(select(rol, R.id.opMenuVideos, VideoListActivity.class)), R.id.videoList));
		assertTrue(rows(Jobs.open(select(rol, R.id.opMenuEvents, EventListActivity.class)), R.id.eventList) > 0);
	}

	/**
	 * Depth-first collection of every EditText under the view, in layout order.
	 */
	private static void fields(View view, List<EditText> found) {
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				fields(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	@Test
	public void shareSignsInAndOpensTheSharedDocuments() {
		ROLMenuActivity rol = open(ROLMenuActivity.class, Screens.login());
		rol.onOptionsItemSelected(Jobs.menu(rol).findItem(R.id.opMenuShare));
		Dialog signIn = Screens.dialog("Sign in");
		List<EditText> fields = new ArrayList<EditText>();
		fields(signIn.getWindow().getDecorView(), fields);
		// The second field gets the password; the first field is left to the answer given next.
		fields.get(1).setText("secret");
		Screens.answer(signIn, "jrep");
		Intent docs = Screens.nextStarted(rol);
		assertEquals(SharedDocumentListActivity.class.getName(), docs.getComponent().getClassName());
		// The documents screen lists at least one shared document.
		assertTrue(rows(Jobs.open(docs), R.id.spdocListresult) > 0);
	}

	@Test
	public void tabAndGroupScreensOfferTheBonusCalculatorOnlyWithSalesStatistics() {
		Session session = Screens.login();
		// Without sales statistics the options screen offers the same eight items as the ROL
		// screen.
		assertEquals("[opMenuHome, opMenuCustomerService, opMenuOption, opMenuCalendar, opMenuNote, opMenuShare, opMenuVideos, opMenuEvents]",
				offered(open(OptionsActivity.class, session)));

		// Statistics fetched from the stub server for the test account and "R100".
		session.setSalesStatistics((SalesStatisticsResponse) StubServer.reply(
				h -> WebGatewayService.get().getSalesStatistics(Screens.ACCOUNT, "R100", 1, h)));
		SalesStatisticsActivity stats = open(SalesStatisticsActivity.class, session);
		// With statistics, the bonus calculator follows the events item at the end.
		assertTrue(offered(stats).endsWith("opMenuEvents, opMenuBonusCalculator]"));
		Jobs.open(select(stats, R.id.opMenuBonusCalculator, BonusCalculatorActivity.class));
	}

	@Test
	public void aScreenWithoutSessionOffersWhatWorksWithoutOne() {
		// The player gets a video extra but no session.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
		Video video = new Video();
		video.setTitle("Overview");
		video.setUrl("http://www.acme-diagnostics.example/videos/prostate-overview.mp4");
		intent.putExtra("video", video);
		Jobs.state();
		VideoPlayerActivity player = Jobs.open(intent);
		// Without a session only customer service, videos and events are offered.
		assertEquals("[opMenuCustomerService, opMenuVideos, opMenuEvents]", offered(player));
		assertEquals(3, rows(Jobs.open(select(player, R.id.opMenuVideos, VideoListActivity.class)), R.id.videoList));
		Jobs.open(select(player, R.id.opMenuEvents, EventListActivity.class));
	}

	@Test
	public void mapScreenOffersRefreshAndTheItemsOfALoggedInUser() {
		Session session = Screens.login();
		// The map's practice data comes from the stub server's reply.
		session.setPracticeResponse((PracticeResponse) StubServer.reply(
				h -> WebGatewayService.get().findPracticeByRolId(Screens.ACCOUNT, "R100", h)));
		Jobs.state();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeMapActivity.class);
		intent.putExtra("session", session);
		intent.putExtra("viewMode", 1);
		PracticeMapActivity map = Jobs.open(intent);
		// The map puts refresh in front of the logged-in user's eight items.
		assertEquals("[opMenuRefresh, opMenuHome, opMenuCustomerService, opMenuOption, opMenuCalendar, opMenuNote, opMenuShare, "
				+ "opMenuVideos, opMenuEvents]", offered(map));
		Jobs.open(select(map, R.id.opMenuOption, OptionsActivity.class));
		Jobs.open(select(map, R.id.opMenuNote, NotesActivity.class));
	}
}
