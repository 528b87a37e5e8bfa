/*
 * Tests the practice list screen through its three entry points on the ROL menu (My Practices,
 * Find Nearby and Find Practice), together with its map tab. When location matters, a test sets a
 * GPS fix with PracticeScreens.moveTo before it opens the list. The lists are read through the
 * adapter, and tab 1 is selected to reach the map activity hosted as "tab2". The map helpers build
 * on one another. markers waits until the first overlay holds the expected count and reads each
 * item's drawable by reflection. openWindow taps one marker and draws the map before the info
 * window's rectangle fields are read, and tap sends a down and up event at a point inside those
 * rectangles.
 */
package com.norlanex.mobile.android;

import static com.norlanex.mobile.android.PracticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.norlanex.mobile.android.adapter.PracticeListAdapter;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.view.praclist.PracticeMapOverlayItem;
import com.norlanex.webi.common.Practice;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My practices, nearby practices and practice search: the list tab, the map tab and its markers.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeListTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void myPracticesListInTheCodesOrderWithBadgesAndTheMapMarkers() throws Exception {
		ROLMenuActivity menu = PracticeScreens.rolMenu();
		// The fix is set before the list opens. My Practices still hides the distance field, while
		// the map adds the user's pin.
		PracticeScreens.moveTo(30.27, -97.74);
		PracticeListActivity list = PracticeScreens.click(menu, R.id.menuMyPracticeButton);
		// The expected order is not alphabetical, so the list must not sort by name.
		assertEquals(Arrays.asList("San Marcos Family Oncology", "Capital Surgical Group", "Lakeside Oncology Associates",
				"Hill Country Breast Center", "Round Rock Medical Partners"), names(list));
		View row = resultList(list).getChildAt(0);
		assertEquals("512-555-0501", text(row, R.id.pracListPhoneNumValue));
		assertEquals(View.GONE, row.findViewById(R.id.pracListDistanceValue).getVisibility());
		// The first row's open, on-hold and missing-data counts are compared as the strings shown.
		assertEquals(Arrays.asList("1", "1", "2"), Arrays.asList(text(row, R.id.pracListOpenReqCountValue),
				text(row, R.id.pracListOnHoldCountValue), text(row, R.id.pracListMissingDataCountValue)));
		assertEquals(View.GONE, resultList(list).getChildAt(1).findViewById(R.id.pracListMissingDataIcon).getVisibility());

		// Six markers are expected: the five practices plus the user's pin, which markers files
		// under the null key.
		Map<String, Integer> markers = markers(mapTab(list), 6);
		assertEquals(R.drawable.marker_red, (int) markers.get("San Marcos Family Oncology"));
		assertEquals(R.drawable.marker_yellow, (int) markers.get("Hill Country Breast Center"));
		assertEquals(R.drawable.pin, (int) markers.get(null));
	}

	@Test
	public void practiceRowOpensItsRequisitionSummary() throws Exception {
		PracticeListActivity list = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuMyPracticeButton);
		resultList(list).getChildAt(0).performClick();
		assertRequisitionSummaryOf("P1005", Screens.nextStarted(list));
	}

	@Test
	public void nearbyPracticesInMilesOfferARefreshWhenTheLocationChanges() throws Exception {
		ROLMenuActivity menu = PracticeScreens.rolMenu();
		PracticeScreens.moveTo(30.27, -97.74);
		PracticeListActivity list = PracticeScreens.click(menu, R.id.menuFindNearbyPracticeButton);
		assertEquals(Arrays.asList("Capital Surgical Group", "Lakeside Oncology Associates", "Hill Country Breast Center",
				"Round Rock Medical Partners"), names(list));
		assertEquals("0.5 miles", text(resultList(list).getChildAt(1), R.id.pracListDistanceValue));

		// A new fix does not reload the list; it only shows the toast. The refresh menu item then
		// starts a new list screen whose search uses the new fix, and that search finds only San
		// Marcos, 0.2 miles away.
		PracticeScreens.moveTo(29.88, -97.94);
		assertEquals("GPS location has been updated -- you can Refresh for more accurate list of practices.",
				Screens.toast());
		// The cast selects the shadowOf overload that returns an Activity shadow, which offers
		// clickMenuItem.
		shadowOf((android.app.Activity) list).clickMenuItem(R.id.opMenuRefresh);
		PracticeListActivity again = Screens.open(Screens.nextStarted(list));
		assertEquals(Arrays.asList("San Marcos Family Oncology"), names(again));
		assertEquals("0.2 miles", text(resultList(again).getChildAt(0), R.id.pracListDistanceValue));
	}

	@Test
	public void findPracticeByNameAndSearchAgainFromTheListReplacingListAndMap() throws Exception {
		FindPracticeActivity find = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuFindPracticeButton);
		// Checks are made in order. Both names empty, a one-letter practice name, and a two-letter
		// name that matches nothing each show a dialog and start nothing. Only the physician name
		// "hale" finds practices and starts the list.
		search(find, R.id.findpracPracNameValue, "", R.id.findpracPhysNameValue, "");
		Screens.answer(Screens.dialog("Please enter practice name or physician name for search."), null);
		search(find, R.id.findpracPracNameValue, "L", R.id.findpracPhysNameValue, "");
		Screens.answer(Screens.dialog("Please enter at least 2 letters."), null);
		search(find, R.id.findpracPracNameValue, "Zz", R.id.findpracPhysNameValue, "");
		Screens.answer(Screens.dialog("No practice found for the entered name"), null);
		search(find, R.id.findpracPracNameValue, "", R.id.findpracPhysNameValue, "hale");
		PracticeListActivity list = Screens.open(Screens.nextStarted(find));
		assertEquals(Arrays.asList("Capital Surgical Group", "Hill Country Breast Center"), names(list));
		MapView map = mapTab(list);
		// Hale's two practices give exactly two markers; no fix was set in this test, so no pin is
		// counted.
		assertEquals(2, markers(map, 2).size());

		// Back on the list tab, the list's own search replaces both the list and the map, so the
		// same MapView object now shows a single marker.
		list.getTabHost().setCurrentTab(0);
		search(list, R.id.pracsSearchPracNameValue, "lake", R.id.pracsSearchPhysNameValue, "");
		// The new result arrives later than the click, so the test waits for the new count before
		// reading names.
		Screens.waitUntil(() -> resultList(list).getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Lakeside Oncology Associates"), names(list));
		assertEquals(Arrays.asList("Lakeside Oncology Associates"), new ArrayList<String>(markers(map, 1).keySet()));
	}

	@Test
	public void anEmptyResultSaysSoAndALaterSearchShowsItsList() throws Exception {
		ROLMenuActivity menu = PracticeScreens.rolMenu();
		// The nearby list for this fix is empty, so the empty label shows in place of rows.
		PracticeScreens.moveTo(31.55, -97.15);
		PracticeListActivity list = PracticeScreens.click(menu, R.id.menuFindNearbyPracticeButton);
		View empty = list.findViewById(R.id.pracsListEmptyResultLabel);
		assertEquals(View.VISIBLE, empty.getVisibility());

		search(list, R.id.pracsSearchPracNameValue, "lake", R.id.pracsSearchPhysNameValue, "");
		Screens.waitUntil(() -> resultList(list).getAdapter().getCount() == 1);
		// A later search with a result hides the empty label and shows the list again.
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, resultList(list).getVisibility());
	}

	@Test
	public void markerTapOpensTheInfoWindowWhoseActionsOpenSummaryDirectionsAndCall() throws Exception {
		ROLMenuActivity menu = PracticeScreens.rolMenu();
		PracticeScreens.moveTo(30.27, -97.74);
		PracticeListActivity list = PracticeScreens.click(menu, R.id.menuMyPracticeButton);
		MapView map = mapTab(list);
		// Waiting for all six markers ensures the overlay is filled before openWindow looks for a
		// marker in it.
		markers(map, 6);
		Overlay window = openWindow(map, "P1005");
		// The map's context is the PracticeMapActivity hosted in the tab, and that activity is the
		// one that starts the intents checked below.
		PracticeMapActivity mapScreen = (PracticeMapActivity) map.getContext();

		// Each tap lands at the centre of one of the window's private rectangles. Directions use
		// the current fix 30.27,-97.74 as saddr and the URL-encoded practice address as daddr.
		tap(map, rect(window, "directionLinkRect").centerX(), rect(window, "directionLinkRect").centerY());
		Intent directions = Screens.nextStarted(mapScreen);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?saddr=30.27,-97.74&daddr="
				+ URLEncoder.encode("1301 Wonder World Dr,San Marcos, TX 78666", "UTF-8"), directions.getDataString());
		tap(map, rect(window, "callLinkRect").centerX(), rect(window, "callLinkRect").centerY());
		Intent call = Screens.nextStarted(mapScreen);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:512-555-0501", call.getDataString());
		// A point 3 px inside the window's top-left corner is away from both link centres, and a
		// tap there opens the practice's requisition summary.
		tap(map, rect(window, "infoWindowRect").left + 3, rect(window, "infoWindowRect").top + 3);
		assertRequisitionSummaryOf("P1005", Screens.nextStarted(mapScreen));
	}

	@Test
	public void withoutALocationTheMapRefreshWarnsAndDirectionsLeaveTheStartOpen() throws Exception {
		PracticeListActivity list = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuMyPracticeButton);
		// The threads alive before the map opens are recorded, so the wait below can tell which
		// "pool-" threads (the names given by the default thread factory of Executors) started
		// later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		MapView map = mapTab(list);
		// Only five markers appear, the practices, because no fix was set and so no user pin is
		// added.
		markers(map, 5);
		// the workers that placed the markers end
		Screens.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t)));
		PracticeMapActivity mapScreen = (PracticeMapActivity) map.getContext();
		// Without any fix, refresh shows this toast instead of starting a new search.
		shadowOf(mapScreen).clickMenuItem(R.id.opMenuRefresh);
		assertEquals("Your current location is not available right now.", Screens.toast());

		Overlay window = openWindow(map, "P1005");
		tap(map, rect(window, "directionLinkRect").centerX(), rect(window, "directionLinkRect").centerY());
		// With no location, the directions URL keeps saddr empty and only fills in daddr.
		assertEquals("http://maps.google.com/maps?saddr=&daddr="
				+ URLEncoder.encode("1301 Wonder World Dr,San Marcos, TX 78666", "UTF-8"), Screens.nextStarted(mapScreen).getDataString());
	}

	@Test
	public void anEmptyEntryIsAHiddenRow() {
		android.app.Activity act = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		List<Practice> data = new ArrayList<Practice>();
		data.add(null);
		// A null entry in the adapter's data yields a row view that is GONE; a null parent is
		// enough for getView here.
		assertEquals(View.GONE, new PracticeListAdapter(act, data, new Session()).getView(0, null, null).getVisibility());
	}

	@Test
	public void infoMenuShowsTheLegendOfTheStatusIcons() throws Exception {
		PracticeListActivity list = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuMyPracticeButton);
		shadowOf((android.app.Activity) list).clickMenuItem(R.id.opMenuInfo);
		Screens.dialog("What do the icons mean?");
	}

	/**
	 * Also used by the other test classes. It checks that the intent targets
	 * RequisitionSummaryActivity and that its serialized session holds the practice with this
	 * account id and a non-empty list of requisition summaries.
	 */
	static void assertRequisitionSummaryOf(String accountId, Intent intent) {
		assertEquals(RequisitionSummaryActivity.class.getName(), intent.getComponent().getClassName());
		Session session = PracticeScreens.sessionOf(intent);
		assertEquals(accountId, session.getPractice().getAccountId());
		assertTrue(!session.getReqSummaryResponse().getRequisitionSummaries().isEmpty());
	}

	private static ListView resultList(PracticeListActivity list) {
		return list.findViewById(R.id.pracsResultList);
	}

	private static List<String> names(PracticeListActivity list) {
		ListAdapter adapter = resultList(list).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Practice) adapter.getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Serves both FindPracticeActivity and the list's search panel, because both press the view
	 * with id pracsSearchButton; only the field ids differ, and they are passed in.
	 */
	private static void search(android.app.Activity act, int pracField, String pracName, int physField, String physName) {
		((EditText) act.findViewById(pracField)).setText(pracName);
		((EditText) act.findViewById(physField)).setText(physName);
		act.findViewById(R.id.pracsSearchButton).performClick();
	}

	private static MapView mapTab(PracticeListActivity list) {
		// Tab 1 hosts the map activity that the LocalActivityManager knows as "tab2"; the tab is
		// selected before that activity is looked up.
		list.getTabHost().setCurrentTab(1);
		return list.getLocalActivityManager().getActivity("tab2").findViewById(R.id.pracsResultMap);
	}

	/** Once the map shows this many markers: each practice's marker drawable, the user's pin under null. */
	private static Map<String, Integer> markers(MapView map, int count) throws ReflectiveOperationException {
		// The condition holds only when a first overlay exists and holds exactly count items, so a
		// list with more or fewer items keeps waiting. That first overlay is taken to be the
		// ItemizedOverlay of markers.
		Screens.waitUntil(() -> map.getOverlays().size() > 0 && ((ItemizedOverlay<?>) map.getOverlays().get(0)).size() == count);
		ItemizedOverlay<?> items = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// OverlayItem keeps its drawable in a private field named marker, which is read by
		// reflection. Robolectric's drawable shadow then gives the resource id the drawable was
		// created from.
		java.lang.reflect.Field marker = OverlayItem.class.getDeclaredField("marker");
		marker.setAccessible(true);
		Map<String, Integer> markers = new HashMap<String, Integer>();
		for (int i = 0; i < items.size(); i++) {
			OverlayItem item = items.getItem(i);
			// Items that are not PracticeMapOverlayItem, such as the user's pin, go under null.
			// Two practices with the same name would share one key, and the later one would
			// overwrite the earlier.
			String name = item instanceof PracticeMapOverlayItem ? ((PracticeMapOverlayItem) item).getPractice().getName() : null;
			markers.put(name, shadowOf((android.graphics.drawable.Drawable) marker.get(item)).getCreatedFromResId());
		}
		return markers;
	}

	/** Taps the practice's marker and returns the info window it opens, drawn. */
	private static Overlay openWindow(MapView map, String accountId) {
		ItemizedOverlay<?> items = (ItemizedOverlay<?>) map.getOverlays().get(0);
		OverlayItem marker = null;
		// The last matching item wins. If no item matches accountId, marker stays null and the
		// toPixels call below throws NullPointerException.
		for (int i = 0; i < items.size(); i++) {
			if (items.getItem(i) instanceof PracticeMapOverlayItem
					&& ((PracticeMapOverlayItem) items.getItem(i)).getPractice().getAccountId().equals(accountId)) {
				marker = items.getItem(i);
			}
		}
		Point at = map.getProjection().toPixels(marker.getPoint(), null);
		tap(map, at.x, at.y - 3);
		// The info window the tap opened is taken to be the last overlay in the map's list.
		Overlay window = map.getOverlays().get(map.getOverlays().size() - 1);
		// Drawing the map into a 480x800 ARGB bitmap runs each overlay's draw before the window's
		// rectangle fields are read.
		map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		return window;
	}

	private static void tap(MapView map, float x, float y) {
		// Both events use a downTime, eventTime and metaState of 0; a down followed by an up at
		// the same point makes one tap.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Screens.waitUntil(() -> true);
	}

	private static RectF rect(Overlay window, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only in the window's own class, so the named RectF must be
		// declared there rather than inherited. An unknown name throws NoSuchFieldException.
		java.lang.reflect.Field field = window.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (RectF) field.get(window);
	}
}
