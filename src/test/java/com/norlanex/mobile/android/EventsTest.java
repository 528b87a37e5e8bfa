/*
 * Opens the public events list from the options menu and checks the rows the stub server returns.
 * The first test reads the unfiltered list, then sets city, state, zip and radius through the
 * filter dialog and checks the new list together with the location and radius saved in the
 * application state. The second test opens one event's details and waits for its image. Filtered
 * results and the image arrive asynchronously, so those checks poll with Screens.waitUntil.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Public events from the options menu: the search near the stored location, the location filter
 * and an event's details.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	@Rule
	public StubServer server = new StubServer();

	private EventListActivity events;
	private ListView list;

	@Before
	public void openFromTheOptionsMenu() {
		// Stored state first; the first search reads its location.
		ApplicationStateDAO.get().insert(RuntimeEnvironment.getApplication());
		// Points the image loader at the app's cache directory before any image is requested.
		ImageLoader.initialize(RuntimeEnvironment.getApplication().getCacheDir().toString());
		// The list is already filled when the test starts; the first assertion reads it without
		// waiting.
		events = Screens.open(PersonalNotesTest.fromOptionsMenu(R.id.opMenuEvents));
		list = (ListView) events.findViewById(R.id.eventList);
	}

	private String rowText(int position, int id) {
		// Fresh row view from the adapter, readable whatever part of the list is on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private void filter(String city, String state, String zip, String radius) {
		events.findViewById(R.id.eventFilterButton).performClick();
		AlertDialog dialog = Screens.dialog("Filter by location");
		// The dialog's fields sit in its window's view tree, not in the activity's.
		View filter = dialog.getWindow().getDecorView();
		((EditText) filter.findViewById(R.id.eventCityValue)).setText(city);
		Spinner states = (Spinner) filter.findViewById(R.id.eventStateValue);
		// Picks the state by its display text; with no match the spinner keeps its current choice,
		// with several the last one wins.
		for (int i = 0; i < states.getCount(); i++) {
			if (state.equals(states.getItemAtPosition(i))) {
				states.setSelection(i);
			}
		}
		((EditText) filter.findViewById(R.id.eventZipValue)).setText(zip);
		((EditText) filter.findViewById(R.id.eventRadiusValue)).setText(radius);
		// Confirming the dialog starts the filtered search the checks below wait for.
		Screens.answer(dialog, null);
	}

	@Test
	public void eventsNearTheStoredLocationThenFilteredByCityAndZip() {
		// Nine events near the stored location; row 2 is the walk.
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("Breast Cancer Awareness Walk", rowText(2, R.id.eventListTitleValue));
		Calendar day = new GregorianCalendar();
		// The walk is six days ahead; its date is shown as month name and day, followed by the
		// time span.
		day.add(Calendar.DATE, 6);
		assertEquals(new SimpleDateFormat("MMMM d").format(day.getTime()) + ", 08:00 AM to 12:00 PM",
				rowText(2, R.id.eventListDateTimeValue));
		// Street on the first line, then city, state abbreviation and zip on the second.
		assertEquals("2100 Barton Springs Rd\nAustin, TX 78704", rowText(2, R.id.eventListLocationValue));

		filter("Austin", "Texas", "", "25");
		// Polls until the asynchronous filtered search leaves two rows.
		Screens.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Colon Cancer Screening Day", rowText(1, R.id.eventListTitleValue));
		ApplicationState saved = ApplicationStateDAO.get().find(events);
		// City and state are saved joined by a comma, the radius as a number.
		assertEquals("Austin,Texas", saved.getEventLocation());
		assertEquals(25, saved.getEventRadius());

		// With a zip given, the saved location is the zip alone, and the search then finds
		// nothing.
		filter("Austin", "Texas", "80202", "10");
		TextView empty = (TextView) events.findViewById(R.id.eventListEmptyLabel);
		// An empty result shows the label and hides the list.
		Screens.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("No events found.", empty.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("80202", ApplicationStateDAO.get().find(events).getEventLocation());
	}

	@Test
	public void detailsShowTheDescriptionAndTheEventsImage() {
		// one loader thread is enough for the one image
		ImageLoader.setThreadPoolSize(1);
		// Clicking row 2 opens a dialog titled with the walk's name.
		list.performItemClick(null, 2, 2);
		AlertDialog details = Screens.dialog("Breast Cancer Awareness Walk");
		assertEquals("A 5K walk to raise awareness of breast cancer screening.",
				Screens.first(details.getWindow().getDecorView().findViewById(android.R.id.custom), TextView.class).getText().toString());
		ImageView icon = (ImageView) details.findViewById(android.R.id.icon);
		// The bitmap arrives when the loader finishes; the test waits until its top-left pixel has
		// the expected colour.
		Screens.waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == Color.parseColor("#d81b60"));
	}
}
