/*
 * Opens the sales statistics from the ROL menu and checks its Calendar tab, reading the day grid
 * through cells. The first test finds today's cell and clicks every day without sales in the two
 * months before. It then opens today's requisitions from that same cell. The second test sets a
 * German default locale and checks where the first of each month falls.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.norlanex.mobile.android.service.HttpConnectionManager;
import com.norlanex.mobile.android.service.StubServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sales calendar inside the sales statistics: a day with sales opens the requisitions of that
 * day.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesCalendarActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void aDayWithSalesOpensItsRequisitions() {
		ROLMenuActivity menu = Screens.open(ROLMenuActivity.class, RequisitionListActivityTest.login(Screens.ACCOUNT));
		menu.findViewById(R.id.menuSalesStaisticsButton).performClick();
		SalesStatisticsActivity stats = Screens.open(Screens.nextStarted(menu));
		// The calendar is the statistics screen's child activity under the tag Calendar.
		SalesCalendarActivity calendar = (SalesCalendarActivity) stats.getLocalActivityManager().getActivity("Calendar");

		String today = String.valueOf(LocalDate.now().getDayOfMonth());
		TextView day = null;
		for (TextView view : cells(calendar)) {
			// The newline after the number keeps "1" from matching "12" or "31"; the last matching
			// cell is the one kept.
			if (view.getText().toString().startsWith(today + "\n")) {
				day = view;
			}
		}
		// one Breast requisition came in today
		assertEquals(today + "\n1", day.getText().toString().trim());

		// in the months before, days without sales open nothing
		for (int month = 1; month <= 2; month++) {
			calendar.findViewById(R.id.salesCalPrevMonthButton).performClick();
			for (TextView view : cells(calendar)) {
				// A cell with sales has a count line after the newline and does not match, and
				// blank cells do not match either, so only days without sales are clicked.
				if (view.getText().toString().trim().matches("\\d+")) {
					view.performClick();
				}
			}
		}
		// Waits for any request those clicks may have sent, so the null check below is not made
		// too early.
		Screens.waitUntil(() -> !HttpConnectionManager.get().isExecuting());
		assertNull(shadowOf(calendar).getNextStartedActivity());
		// Two steps forward return to the current month; the cell found earlier is the same view
		// and shows today again.
		calendar.findViewById(R.id.salesCalNextMonthButton).performClick();
		calendar.findViewById(R.id.salesCalNextMonthButton).performClick();

		day.performClick();
		RequisitionListActivity list = Screens.open(Screens.nextStarted(calendar));
		// Waits for the loading dialog to close before the list is read.
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("RQ-1041"), RequisitionListActivityTest.numbers(list));
		// Only today's requisition is listed, and the filter label names the date.
		assertEquals("Filtered by: Date", ((TextView) list.findViewById(R.id.reqsFilterPanelLabel)).getText().toString());
	}

	/** On a German device too, the first of each month sits in its weekday's column. */
	@Test
	public void theFirstOfTheMonthSitsInItsWeekdayColumnInAnyLanguage() {
		ROLMenuActivity menu = Screens.open(ROLMenuActivity.class, RequisitionListActivityTest.login(Screens.ACCOUNT));
		Locale locale = Locale.getDefault();
		// German weeks start on Monday, while the expected columns below start on Sunday whatever
		// the locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			menu.findViewById(R.id.menuSalesStaisticsButton).performClick();
			SalesStatisticsActivity stats = Screens.open(Screens.nextStarted(menu));
			SalesCalendarActivity calendar = (SalesCalendarActivity) stats.getLocalActivityManager().getActivity("Calendar");
			for (int month = 0; month <= 2; month++) {
				// getValue gives 1 for Monday through 7 for Sunday, so % 7 puts Sunday in column 0
				// and a Wednesday first in column 3 of the first row.
				int col = LocalDate.now().minusMonths(month).withDayOfMonth(1).getDayOfWeek().getValue() % 7;
				assertTrue(cells(calendar).get(col).getText().toString().startsWith("1\n"));
				calendar.findViewById(R.id.salesCalPrevMonthButton).performClick();
			}
		} finally {
			// The default locale is process-wide, so it is restored even when an assertion fails.
			Locale.setDefault(locale);
		}
	}

	private static List<TextView> cells(SalesCalendarActivity calendar) {
		List<TextView> cells = new ArrayList<TextView>();
		// The 42 cells are 6 rows of 7; cell 15, for example, is row 2, column 1, found by the id
		// name day21.
		for (int cell = 0; cell < 42; cell++) {
			cells.add((TextView) calendar.findViewById(
					calendar.getResources().getIdentifier("day" + cell / 7 + cell % 7, "id", calendar.getPackageName())));
		}
		return cells;
	}
}
