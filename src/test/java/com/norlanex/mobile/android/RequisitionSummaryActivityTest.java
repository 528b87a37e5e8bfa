/*
 * Drives the requisition summary of a practice the way a user reaches it and checks what its
 * product tabs show, using data from the stub server rule. open walks from the requisition list
 * through the physician and practice summaries. tab clicks a product's tab and takes that tab's
 * screen from the summary's local activity manager. url reads the address a chart's WebView last
 * loaded. Charts are compared as whole Google Chart URLs, so a change in parameter order or
 * rounding fails them, and the last test skips the navigation and opens one tab screen directly
 * with a hand-built summary.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.webi.common.PaymentByType;
import com.norlanex.webi.common.RSDistribution;
import com.norlanex.webi.common.RequisitionSummary;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The requisition summary of a practice: header, product tabs, the Breast node choice, the open
 * requisitions, the Patient, Trend and Payment charts and their zoom.
 */
@RunWith(RobolectricTestRunner.class)
public class RequisitionSummaryActivityTest {
	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own stub
	 * server.
	 */
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Prefix of every expected chart address; the parameters after "?" are compared as exact text.
	 */
	private static final String CHART = "http://chart.apis.google.com/chart";

	/**
	 * The summary of a listed requisition's practice, opened from the practice summary after the
	 * requisition's physician summary.
	 */
	private static RequisitionSummaryActivity open(String account, String number) {
		RequisitionListActivity list = RequisitionListActivityTest.open(account);
		RequisitionListActivityTest.row(list, number).findViewById(R.id.reqListPhysicianNameValue).performClick();
		// The physician summary's start is taken off the queue without being opened, so the next
		// read returns the practice summary that the click below starts.
		Screens.nextStarted(list);
		RequisitionListActivityTest.row(list, number).findViewById(R.id.reqListPracticeNameValue).performClick();
		PracticeSummaryActivity practice = Screens.open(Screens.nextStarted(list));
		practice.findViewById(R.id.pracSumReqSummaryButton).performClick();
		return Screens.open(Screens.nextStarted(practice));
	}

	/**
	 * Labels in tab order, each taken from the first TextView in the tab's indicator, so an index
	 * into this list is the index getChildTabViewAt expects.
	 */
	private static List<String> tabs(RequisitionSummaryActivity summary) {
		TabWidget widget = summary.getTabHost().getTabWidget();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < widget.getTabCount(); i++) {
			names.add(Screens.first(widget.getChildTabViewAt(i), TextView.class).getText().toString());
		}
		return names;
	}

	/** Clicks the product's tab and returns its screen. */
	private static RequisitionSummaryHeaderTabActivity tab(RequisitionSummaryActivity summary, String product) {
		// getActivity is looked up by the product name, so this works only while each tab's tag is
		// the same text as the label its indicator shows.
		summary.getTabHost().getTabWidget().getChildTabViewAt(tabs(summary).indexOf(product)).performClick();
		return (RequisitionSummaryHeaderTabActivity) summary.getLocalActivityManager().getActivity(product);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Null when the chart's WebView has loaded nothing, which the last test uses to see that a
	 * chart was left out.
	 */
	private static String url(RequisitionSummaryHeaderTabActivity tab, int chart) {
		return shadowOf((WebView) tab.findViewById(chart)).getLastLoadedUrl();
	}

	/**
	 * Dates are relative to today and have no leading zeros, so the header assertions hold on
	 * whatever day the tests run.
	 */
	private static String day(int daysAgo) {
		return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("M/d/yyyy"));
	}

	@Test
	public void headerAndOneTabPerProductTheNodeChoiceRedrawsBreast() {
		RequisitionSummaryActivity summary = open(Screens.ACCOUNT, "RQ-1001");
		assertEquals("Lakeside Oncology Associates", text(summary.getWindow().getDecorView(), R.id.reqSumPracticeName));
		assertEquals(View.GONE, summary.findViewById(R.id.reqSumPhysicianName).getVisibility());
		assertEquals(List.of("Breast", "Colon", "DCIS", "Prostate"), tabs(summary));

		RequisitionSummaryHeaderTabActivity breast = tab(summary, "Breast");
		View header = breast.getWindow().getDecorView();
		// The Breast requisitions were received 2, 9, 33 and 47 days ago, as the chart test lists:
		// the rolling 30-day count is 2 (2 and 9 days), while the 3-month, 12-month and Ltd counts
		// take in all 4.
		assertEquals(List.of(day(47), day(2), "4", "2", "4", "4"),
				List.of(text(header, R.id.reqSumFirstOrderDateValue), text(header, R.id.reqSumLastOrderDateValue),
						text(header, R.id.reqSumLtdCountValue), text(header, R.id.reqSumRoll30DayValue),
						text(header, R.id.reqSumRoll3MonthValue), text(header, R.id.reqSumRoll12MonthValue)));
		// Before a node is chosen, the Breast tab lists one open requisition.
		assertEquals(1, ((ListView) breast.findViewById(R.id.reqSumOpenReqList)).getCount());

		// Item 0 of the node dialog is the choice the button afterwards shows as "Positive,
		// Micromets"; the dialog is then answered with no text.
		breast.findViewById(R.id.reqSumNodeButton).performClick();
		AlertDialog nodes = Screens.dialog("Choose Nodal Status");
		shadowOf(nodes).clickOnItem(0);
		Screens.answer(nodes, null);
		assertEquals("Positive, Micromets", text(header, R.id.reqSumNodeButton));
		// With that choice the open list is empty, and the payment chart is redrawn from those two
		// nodes alone: of 6950, payer 6500 is 93.5 percent shown as 94, other 100 is 1.4 shown as
		// 1, patient 350 is 5.0 shown as 5.
		assertEquals(View.VISIBLE, breast.findViewById(R.id.reqSumOpenReqEmptyLabel).getVisibility());
		// payer 3400 + 3100, patient 150 + 200, other 0 + 100
		assertEquals(CHART + "?cht=p3&chs=320x160&chco=33AA33|3333DD|DD3300&chdl=Payer|Other|Patient&chl=94%25|1%25|5%25"
				+ "&chdlp=b|l&chd=t:94,1,5", url(breast, R.id.reqSumPaymentChart));

		// The Prostate tab hides the node button that Breast shows.
		assertEquals(View.GONE, tab(summary, "Prostate").findViewById(R.id.reqSumNodeButton).getVisibility());
		// RQ-1004, the one open DCIS requisition, is on hold
		ListView dcis = (ListView) tab(summary, "DCIS").findViewById(R.id.reqSumOpenReqList);
		// The row is built straight from the adapter, without a layout pass, and its on-hold flag
		// must be visible.
		assertEquals(View.VISIBLE, dcis.getAdapter().getView(0, null, dcis).findViewById(R.id.openReqStatusFlag).getVisibility());
		// The info item of the options menu opens a dialog that explains the icons.
		shadowOf((Activity) breast).clickMenuItem(R.id.opMenuInfo);
		assertEquals("What do the icons mean?", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
	}

	@Test
	public void anOpenRequisitionOpensOnlyInItsOwnTerritory() {
		// A requisition in the signed-in rep's own territory opens its details screen from the
		// Breast tab's open list.
		RequisitionSummaryHeaderTabActivity mine = tab(open(Screens.ACCOUNT, "RQ-1001"), "Breast");
		ListView rows = (ListView) mine.findViewById(R.id.reqSumOpenReqList);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent details = Screens.nextStarted(mine);
		assertEquals(RequisitionDetailsActivity.class.getName(), details.getComponent().getClassName());

		// rep2 (R200) sees the R100 requisitions of a practice where one of theirs was ordered
		RequisitionSummaryHeaderTabActivity other = tab(open("rep2@example.com", "RQ-1012"), "Breast");
		// rep2 is shown the practice's two open Breast requisitions even though neither is theirs.
		ListView otherRows = (ListView) other.findViewById(R.id.reqSumOpenReqList);
		assertEquals(2, otherRows.getCount());
		// Clicking one only shows a toast; no screen is started, as the null check below confirms.
		otherRows.performItemClick(otherRows.getAdapter().getView(0, null, otherRows), 0, 0);
		assertEquals("This Requisition belongs to another ROL/RUL", Screens.toast());
		assertNull(shadowOf((Activity) other).getNextStartedActivity());
	}

	@Test
	public void chartsAreComputedFromTheDataAndZoom() {
		// Percentages are whole numbers: the score pie is 2 of 4 = 50 and 1 of 4 = 25 each; the
		// payment pie of 10350 has payer 9900 = 95.7 shown as 96, other 100 = 0.97 shown as 1, and
		// patient 350 = 3.4 shown as 3.
		RequisitionSummaryHeaderTabActivity breast = tab(open(Screens.ACCOUNT, "RQ-1001"), "Breast");
		// recurrence scores: two Low, one Intermediate, one High
		assertEquals(CHART + "?cht=p3&chs=320x160&chco=33AA33|DDDD00|DD3300&chdl=Low|Intermediate|High&chl=50%25|25%25|25%25"
				+ "&chdlp=b|l&chd=t:50,25,25&chtt=RS+Distribution", url(breast, R.id.reqSumRSDistChart));
		// ages 39 (Micromets), 54 and 72 (Negative), 61 (Positive), in the server's order
		assertEquals(CHART + "?chs=320x180&cht=p3&chco=76A4FB|DDDD00|DD3300|FF9900&chd=t:1,1,1,1&chdl=Under 40|50-59|70-79|60-69"
				+ "&chdlp=b&chl=1|1|1|1&chtt=Patient+Age+Group+Count", url(breast, R.id.reqSumAgeGroupChart));
		// payer 9900, patient 350, other 100 of 10350
		assertEquals(CHART + "?cht=p3&chs=320x160&chco=33AA33|3333DD|DD3300&chdl=Payer|Other|Patient&chl=96%25|1%25|3%25"
				+ "&chdlp=b|l&chd=t:96,1,3", url(breast, R.id.reqSumPaymentChart));
		// the six months before this one, a series a node: received 2 and 47 days ago (Negative), 9 (Positive), 33 (Micromets)
		StringBuilder series = new StringBuilder();
		// Builds the expected trend data: one series per node in legend order (Negative, Positive,
		// Micromets, Unknown), each holding six counts running from six months back to last month.
		for (int[] days : new int[][] {{2, 47}, {9}, {33}, {}}) {
			for (int month = 6; month >= 1; month--) {
				// First day of the month being counted; the current month is never a slot, so a
				// requisition received earlier this month adds to no series.
				LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(month);
				int count = 0;
				for (int d : days) {
					// A receipt counts in the slot whose date is the first day of the receipt's
					// own month, so 33 days ago lands in last month or the month before, depending
					// on today's date.
					count += LocalDate.now().minusDays(d).withDayOfMonth(1).equals(first) ? 1 : 0;
				}
				// Month 6 opens a series, with "|" before every series but the first, and later
				// months are joined by commas, giving for example 0,0,0,0,1,0|0,...
				series.append(month == 6 ? (series.length() > 0 ? "|" : "") : ",").append(count);
			}
		}
		String trend = url(breast, R.id.reqSumOrderTrendChart);
		// Takes the text between "&chd=t:" and the next "&"; if no parameter followed chd, nothing
		// would be replaced and the whole URL would be compared.
		assertEquals(series.toString(), trend.replaceAll(".*&chd=t:([^&]*)&.*", "$1"));
		// The legend order fixes which series belongs to which node.
		assertEquals("Negative|Positive|Micromets|Unknown", trend.replaceAll(".*&chdl=([^&]*).*", "$1"));

		// Each row holds a chart view, its zoom button and the initialZoom the zoom screen is
		// started with: 70 for the trend chart and 150 for the pies.
		int[][] zooms = {{R.id.reqSumRSDistChart, R.id.rsDistZoomButton, 150}, {R.id.reqSumAgeGroupChart, R.id.ageGroupZoomButton, 150},
				{R.id.reqSumOrderTrendChart, R.id.orderTrendZoomButton, 70}, {R.id.reqSumPaymentChart, R.id.paymentZoomButton, 150}};
		for (int[] zoom : zooms) {
			WebView chart = (WebView) breast.findViewById(zoom[0]);
			// The shadow WebView does not call its client on its own, so the page-finished
			// callback is sent by hand before the zoom button is checked.
			shadowOf(chart).getWebViewClient().onPageFinished(chart, url(breast, zoom[0]));
			assertEquals(View.VISIBLE, breast.findViewById(zoom[1]).getVisibility());
			breast.findViewById(zoom[1]).performClick();
			Intent intent = Screens.nextStarted(breast);
			// A value of 0 here would mean the extra was missing.
			assertEquals(zoom[2], intent.getIntExtra("initialZoom", 0));
			ZoomViewActivity zoomView = Screens.open(intent);
			// The zoom screen loads the very chart address the tab shows.
			assertEquals(url(breast, zoom[0]), shadowOf((WebView) zoomView.findViewById(R.id.zoomWebView)).getLastLoadedUrl());
		}
	}

	@Test
	public void rawNodalStatusesCountAndNoAgeGroupsLeavesThatChartOut() {
		// A summary made by hand: one Low score under the status "Negative (pN0)" and one payment
		// under "Positive (pN1)", with no age groups and nothing else set.
		RSDistribution low = new RSDistribution();
		low.setNodalStatus("Negative (pN0)");
		low.setCategory("Low");
		low.setScore(3);
		PaymentByType paid = new PaymentByType();
		paid.setNodalStatus("Positive (pN1)");
		paid.setPayer(300);
		paid.setPatient(100);
		RequisitionSummary breast = new RequisitionSummary();
		breast.setProduct("Breast");
		breast.setRsDistributions(List.of(low));
		breast.setPaymentByTypes(List.of(paid));
		// The tab screen is started directly with the session and reqSummary extras, so no
		// stub-server navigation is involved.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequisitionSummaryHeaderTabActivity.class);
		intent.putExtra("session", RequisitionListActivityTest.login(Screens.ACCOUNT));
		intent.putExtra("reqSummary", breast);
		RequisitionSummaryHeaderTabActivity tab = Screens.open(intent);

		// The single score is counted even though its status carries a suffix: 1 of 1 gives 100,
		// 0, 0.
		assertEquals(CHART + "?cht=p3&chs=320x160&chco=33AA33|DDDD00|DD3300&chdl=Low|Intermediate|High&chl=100%25|0%25|0%25"
				+ "&chdlp=b|l&chd=t:100,0,0&chtt=RS+Distribution", url(tab, R.id.reqSumRSDistChart));
		// With no age groups, the age chart is never loaded.
		assertNull(url(tab, R.id.reqSumAgeGroupChart));
		// Payments total 400: payer 300 is 75 percent, patient 100 is 25, other 0.
		assertEquals(CHART + "?cht=p3&chs=320x160&chco=33AA33|3333DD|DD3300&chdl=Payer|Other|Patient&chl=75%25|0%25|25%25"
				+ "&chdlp=b|l&chd=t:75,0,25", url(tab, R.id.reqSumPaymentChart));
		// With no trend data, the trend chart gives way to its empty label.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.reqSumOrderTrendEmptyLabel).getVisibility());
	}
}
