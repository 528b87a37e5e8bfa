/*
 * Opens the sales statistics screen from the ROL menu and checks what it shows. The three
 * per-product plan charts are loaded as chart URLs built from planned, quarter-to-date and
 * projected values, and an empty label replaces them when the session holds no plan. The embedded
 * calendar colours each day's sales by product over the current month and the two before it.
 * Helpers work out the expected chart parameters, find a day's cell in the calendar's week grid
 * and collect a cell's span colours. The calendar test moves between months with the previous and
 * next buttons, so its checks depend on the order of those clicks.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.webi.common.DailySale;
import com.norlanex.webi.common.SalesPlan;
import com.norlanex.webi.common.SalesStatistics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sales statistics from the ROL menu: the plan charts of the current quarter and the embedded
 * sales calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesStatisticsActivityTest {
	/**
	 * JUnit applies the rule around each test; the screens opened below load their data while it
	 * is in place.
	 */
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Taps the sales statistics button on the ROL menu and opens the intent the menu started
	 * through Jobs.open. The method is package-private so other tests can reach the same screen.
	 */
	static SalesStatisticsActivity openSalesStatistics() {
		ROLMenuActivity menu = RolScreens.rolMenu();
		menu.findViewById(R.id.menuSalesStaisticsButton).performClick();
		return Jobs.open(Screens.nextStarted(menu));
	}

	/**
	 * Reads the statistics from the screen's own session, so the expectations follow whatever data
	 * the screen loaded rather than hard-coded figures.
	 */
	private static SalesStatistics stats(SalesStatisticsActivity act) {
		return act.getSession().getSalesStatistics().getStatistics();
	}

	@Test
	public void theQuarterPlansAreChartedWithTheGoalPerDay() {
		SalesStatisticsActivity act = openSalesStatistics();
		SalesPlan plan = stats(act).getSalesPlans().get(0);
		// The planned values the three charts must carry are 20, 14 and 6; quarter-to-date and
		// projected values come from the first plan.
		assertChart(act, R.id.statsSalesPlanGraph, 20, plan.getBreastQtd(), plan.getBreastProjected());
		assertChart(act, R.id.colonStatsSalesPlanGraph, 14, plan.getColonQtd(), plan.getColonProjected());
		assertChart(act, R.id.prostateStatsSalesPlanGraph, 6, plan.getProstateQtd(), plan.getProstateProjected());
		assertEquals(View.GONE, act.findViewById(R.id.statsSalesPlanEmptyLabel).getVisibility());

		// Robolectric does not render the page, so onPageFinished is called by hand; the chart and
		// its zoom button are expected to be visible only after that call.
		WebView chart = act.findViewById(R.id.statsSalesPlanGraph);
		shadowOf(chart).getWebViewClient().onPageFinished(chart, chart.getUrl());
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.chartZoomButton).getVisibility());
		TextView goal = act.findViewById(R.id.statsGoalPerDayLabel);
		// The goal label shows only when breast sales per day is positive, and the format keeps
		// one decimal, e.g. 3.14 gives "Goal per day: 3.1".
		assertEquals(plan.getBreastSalesPerDay() > 0 ? View.VISIBLE : View.GONE, goal.getVisibility());
		assertEquals(String.format("Goal per day: %.1f", plan.getBreastSalesPerDay()), goal.getText().toString());
	}

	/**
	 * Worked example: planned 20, qtd 12 and projected 17.6 round to 18. The axis top is max(18,
	 * 20, 12) = 20. The colours are FF9966 because 12 < 20, and FDD0C0 because 18 < 20. The data
	 * is "t:20|12|18".
	 */
	private static void assertChart(SalesStatisticsActivity act, int id, int planned, int qtd, double projected) {
		long proj = Math.round(projected);
		String url = shadowOf((WebView) act.findViewById(id)).getLastLoadedUrl();
		// The URL is passed as the failure message, so a mismatch prints the whole chart request.
		assertTrue(url, url.startsWith("http://chart.apis.google.com/chart?chxr=0,0," + Math.max(proj, Math.max(planned, qtd)) + "&"));
		assertTrue(url, url.contains("&chco=C6D9FD," + (qtd >= planned ? "339933" : "FF9966") + "," + (proj >= planned ? "D0FDC0" : "FDD0C0") + "&"));
		assertTrue(url, url.contains("&chd=t:" + planned + "|" + qtd + "|" + proj + "&"));
	}

	@Test
	public void withoutAPlanTheEmptyLabelShows() {
		// Catches the intent the menu started and clears the plan list in its session before
		// opening the screen with it, so the screen sees no plan while the server data stays as it
		// is.
		ROLMenuActivity menu = RolScreens.rolMenu();
		menu.findViewById(R.id.menuSalesStaisticsButton).performClick();
		Session session = (Session) Screens.nextStarted(menu).getSerializableExtra("session");
		session.getSalesStatistics().getStatistics().getSalesPlans().clear();
		SalesStatisticsActivity act = Screens.open(SalesStatisticsActivity.class, session);
		assertEquals(View.VISIBLE, act.findViewById(R.id.statsSalesPlanEmptyLabel).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.breastStatsSalesPlanLabel).getVisibility());
		// A null last-loaded URL shows that no chart load was attempted.
		assertEquals(null, shadowOf((WebView) act.findViewById(R.id.statsSalesPlanGraph)).getLastLoadedUrl());
	}

	/** This month and the two before, each day's sales in its products' colours, today marked. */
	@Test
	public void theCalendarShowsThreeMonthsOfSalesInProductColours() {
		SalesStatisticsActivity act = openSalesStatistics();
		// The calendar runs as a child activity registered under the tag "Calendar".
		SalesCalendarActivity cal = (SalesCalendarActivity) act.getLocalActivityManager().getActivity("Calendar");
		Calendar today = Calendar.getInstance();
		TextView todayCell = cell(cal, today);
		assertEquals(R.drawable.sales_calendar_cell_current, shadowOf(todayCell.getBackground()).getCreatedFromResId());
		// one breast requisition came in today
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "\n1", todayCell.getText().toString());
		// Only the Breast/DCIS colour from colour() is expected today.
		assertEquals(Set.of(0xFFD46C0A), colours(todayCell));

		// Collects colours across all three months; at the end it must hold exactly the three
		// product colours.
		Set<Integer> seen = new HashSet<Integer>();
		View prev = cal.findViewById(R.id.salesCalPrevMonthButton);
		View next = cal.findViewById(R.id.salesCalNextMonthButton);
		// Offsets 0, -1 and -2 visit the current month and then two earlier ones. The previous
		// button is clicked at the end of each pass while it is still enabled.
		for (int offset = 0; offset >= -2; offset--) {
			Calendar month = Calendar.getInstance();
			month.add(Calendar.MONTH, offset);
			assertEquals(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), ((TextView) cal.findViewById(R.id.salesCalDateLabel)).getText().toString());
			String yearMonth = new SimpleDateFormat("yyyy-MM").format(month.getTime());
			for (DailySale sale : stats(act).getDailySales()) {
				if (sale.getReqDate().startsWith(yearMonth)) {
					// Takes the day from index 8 onwards, which assumes dates in yyyy-MM-dd form;
					// a date ending in "-07" gives day 7.
					month.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sale.getReqDate().substring(8)));
					Set<Integer> colours = colours(cell(cal, month));
					assertTrue(sale.getProduct(), colours.contains(colour(sale.getProduct())));
					seen.addAll(colours);
				}
			}
			// Navigation is bounded: previous is enabled only above the oldest month, and next
			// only below the current one.
			assertEquals(offset > -2, prev.isEnabled());
			assertEquals(offset < 0, next.isEnabled());
			if (prev.isEnabled()) {
				prev.performClick();
			}
		}
		assertEquals(Set.of(0xFFD46C0A, 0xFF8CB4D3, 0xFF7A2E71), seen);
		// Two clicks on next return from the oldest month to the current one, where next is
		// disabled and today's cell is marked again.
		next.performClick();
		next.performClick();
		assertFalse(next.isEnabled());
		assertEquals(R.drawable.sales_calendar_cell_current, shadowOf(cell(cal, today).getBackground()).getCreatedFromResId());
	}

	private static int colour(String product) {
		// Prostate has its own colour, Breast and DCIS share one, and any other product gets the
		// third.
		return product.equals("Prostate") ? 0xFF7A2E71 : product.equals("Breast") || product.equals("DCIS") ? 0xFFD46C0A : 0xFF8CB4D3;
	}

	/** The cell of a day of the month shown: rows of weeks from Sunday. */
	private static TextView cell(SalesCalendarActivity cal, Calendar day) {
		// Cloned so that setting the first of the month does not alter the caller's calendar.
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Worked example: a month whose first day is a Wednesday (DAY_OF_WEEK 4, SUNDAY 1) gives
		// 3. Day 10 then gives index 3 + 9 = 12, which is row 12 / 7 = 1 and column 12 % 7 = 5, so
		// the id is "day15".
		int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
		TextView cell = cal.findViewById(cal.getResources().getIdentifier("day" + index / 7 + index % 7, "id", cal.getPackageName()));
		// Checks the cell begins with the day number and a newline, which confirms the index
		// arithmetic found the right cell.
		assertTrue(cell.getText().toString().startsWith(day.get(Calendar.DAY_OF_MONTH) + "\n"));
		return cell;
	}

	private static Set<Integer> colours(TextView cell) {
		Set<Integer> colours = new HashSet<Integer>();
		// The cast assumes the cell text is styled; each ForegroundColorSpan adds its colour, and
		// duplicates collapse in the set.
		Spanned text = (Spanned) cell.getText();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			colours.add(span.getForegroundColor());
		}
		return colours;
	}
}
