package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.norlanex.mobile.android.service.StubServer;

import java.time.LocalDate;
import java.util.List;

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
		SalesCalendarActivity calendar = (SalesCalendarActivity) stats.getLocalActivityManager().getActivity("Calendar");

		String today = String.valueOf(LocalDate.now().getDayOfMonth());
		TextView day = null;
		for (int cell = 0; cell < 42; cell++) {
			TextView view = (TextView) calendar.findViewById(
					calendar.getResources().getIdentifier("day" + cell / 7 + cell % 7, "id", calendar.getPackageName()));
			if (view.getText().toString().startsWith(today + "\n")) {
				day = view;
			}
		}
		// one Breast requisition came in today
		assertEquals(today + "\n1", day.getText().toString().trim());
		day.performClick();
		RequisitionListActivity list = Screens.open(Screens.nextStarted(calendar));
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("RQ-1041"), RequisitionListActivityTest.numbers(list));
		assertEquals("Filtered by: Date", ((TextView) list.findViewById(R.id.reqsFilterPanelLabel)).getText().toString());
	}
}
