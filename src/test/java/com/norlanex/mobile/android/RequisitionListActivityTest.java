/*
 * Drives My Requisitions from the ROL menu for an account signed in by login, which stores a new
 * application state and builds a Session from the user in the login reply. Rows are read through
 * the adapter by numbers and row. Panels are worked by clicking view ids in order with click, and
 * dialogs are answered by choose and pickDate. After a reload, loaded waits until the latest
 * dialog is no longer showing. The tests cover paging by scrolling to the last row, filters and
 * reset, saved filters, each sort criterion with a saved default, row links, empty rows and the
 * icon legend.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.adapter.RequisitionListAdapter;
import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.Config;
import com.norlanex.webi.common.LoginResponse;
import com.norlanex.webi.common.Requisition;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * My requisitions: paging, the filter panel, saved filters, sorting, the rows' links and the
 * icon legend.
 */
@RunWith(RobolectricTestRunner.class)
public class RequisitionListActivityTest {
	@Rule
	public StubServer server = new StubServer();

	/** The session of an account after ROL login (the launcher has stored the app state). */
	static Session login(String account) {
		// A new ApplicationState is stored on every call. Calling login again, as the sort test
		// does, therefore begins from a new state, and only the profile in the reply carries what
		// was saved.
		ApplicationStateDAO.get().insert(RuntimeEnvironment.getApplication(), new ApplicationState());
		LoginResponse response = (LoginResponse) StubServer.reply(h -> WebGatewayService.get().login(account, h));
		Session session = new Session();
		session.setUserProfile(response.getUser());
		return session;
	}

	/** The list as "My Requisitions" on the ROL menu opens it. */
	static RequisitionListActivity open(String account) {
		ROLMenuActivity menu = Screens.open(ROLMenuActivity.class, login(account));
		menu.findViewById(R.id.menuMyReqButton).performClick();
		return Screens.open(Screens.nextStarted(menu));
	}

	static List<String> numbers(RequisitionListActivity list) {
		// Collects requisition numbers in adapter order, which includes every page loaded so far,
		// not only the rows on screen.
		ListAdapter rows = ((ListView) list.findViewById(R.id.reqsResultList)).getAdapter();
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			numbers.add(((Requisition) rows.getItem(i)).getRequisitionNumber());
		}
		return numbers;
	}

	/** The row view of a requisition, as the list shows it. */
	static View row(RequisitionListActivity list, String number) {
		ListView rows = (ListView) list.findViewById(R.id.reqsResultList);
		// The row is built with a null convertView, so it need not be on screen. A number that is
		// not in the list gives index -1, which is passed to getView as it is.
		return rows.getAdapter().getView(numbers(list).indexOf(number), null, rows);
	}

	/** The text of the toast last shown. */
	private static String text(RequisitionListActivity list, int id) {
		// Reads the TextView with this id on the list screen as a String; an id that belongs to
		// another kind of view throws ClassCastException.
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private static void click(RequisitionListActivity list, int... ids) {
		for (int id : ids) {
			// Clicks the ids in the order given; callers list a panel's id before the controls
			// inside it.
			list.findViewById(id).performClick();
		}
	}

	/** Ticks the named choices of the multi-choice dialog showing and presses OK. */
	private static void choose(String title, String... names) {
		AlertDialog dialog = Screens.dialog(title);
		for (String name : names) {
			// Each name is compared with the string form of every item. A name that matches
			// nothing ticks nothing, and a name that matches several items ticks each of them.
			for (int i = 0; i < dialog.getListView().getCount(); i++) {
				if (name.equals(String.valueOf(dialog.getListView().getItemAtPosition(i)))) {
					shadowOf(dialog).clickOnItem(i);
				}
			}
		}
		Screens.answer(dialog, null);
	}

	private static void pickDate(RequisitionListActivity list, int field, LocalDate date) {
		click(list, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, while getMonthValue returns 1 to 12. March, value
		// 3, is therefore passed as 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
	}

	/** Runs the looper until the reload the list started has come back. */
	private static void loaded() {
		// Must be called after the reload's dialog has appeared. If no dialog was ever shown,
		// getLatestDialog returns null and the lambda throws NullPointerException.
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void showsTwentyInTheProfileSortAndPagesOnUntilAnEmptyPage() {
		RequisitionListActivity list = open(Screens.ACCOUNT);
		ListView rows = (ListView) list.findViewById(R.id.reqsResultList);
		// rep's default sort: status ascending, so on-hold requisitions come first
		assertEquals("Sorted by: Requisition Status", text(list, R.id.reqsSortPanelLabel));
		assertEquals(List.of("RQ-1004", "RQ-1014", "RQ-1024", "RQ-1008"), numbers(list).subList(0, 4));
		// The first page holds 20 rows. Selecting row 19, the last, asks for the next page, which
		// adds 8 rows for a total of 28.
		assertEquals(20, rows.getCount());

		rows.setSelection(19);
		Screens.waitUntil(() -> rows.getCount() > 20);
		assertEquals(28, rows.getCount());

		// The count of shown dialogs is taken before the test scrolls to row 27, whose request
		// returns an empty page and adds one dialog. Scrolling away and back afterwards must not
		// show another, so the count stays shown + 1 and the list stays at 28.
		int shown = ShadowDialog.getShownDialogs().size();
		rows.setSelection(27);
		Screens.waitUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
		loaded();
		rows.setSelection(0);
		rows.setSelection(27);
		Screens.waitUntil(() -> true);
		assertEquals("no request after the empty page", shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(28, rows.getCount());
	}

	@Test
	public void filterByDatesProductsStatusesPhysiciansAndPractices() {
		RequisitionListActivity list = open(Screens.ACCOUNT);
		click(list, R.id.reqsFilterPanel);
		// The received-date range runs from 30 days before the run date up to today.
		pickDate(list, R.id.reqsFilterRecvDateFromValue, LocalDate.now().minusDays(30));
		pickDate(list, R.id.reqsFilterRecvDateToValue, LocalDate.now());
		click(list, R.id.reqsFilterProductColonValue, R.id.reqsFilterProductMmrValue, R.id.reqsFilterProductMmrColonValue,
				R.id.reqsFilterProductDcisValue, R.id.reqsFilterProductProstateValue, R.id.reqsFilterStatusClosedValue);
		click(list, R.id.reqsFilterPhysButton);
		choose("Select physicians", "Dr. Susan Park", "Dr. Maria Alvarez");
		click(list, R.id.reqsFilterPracButton);
		choose("Select practices", "Hill Country Breast Center");
		// The physician button shows the ticked names in List.toString form.
		assertEquals("[Dr. Susan Park, Dr. Maria Alvarez]", text(list, R.id.reqsFilterPhysButton));

		click(list, R.id.reqsFilterOKButton);
		loaded();
		assertEquals(List.of("RQ-1008", "RQ-1007"), numbers(list));
		// The label names each filter group in use, separated by commas.
		assertEquals("Filtered by: Date,Order Type,Status,Physician,Practice", text(list, R.id.reqsFilterPanelLabel));
	}

	@Test
	public void firstTimeAndLongRunningOrdersEmptyLabelAndReset() {
		RequisitionListActivity list = open(Screens.ACCOUNT);
		click(list, R.id.reqsFilterPanel, R.id.firstTimeOrderCheck);
		((EditText) list.findViewById(R.id.longOrderDaysText)).setText("2x");
		// A non-numeric day count is refused with a dialog when OK is pressed, before any reload.
		click(list, R.id.reqsFilterOKButton);
		Screens.answer(Screens.dialog("Number of days for incomplete order filter must be numeric"), null);

		// every physician's first order has its report: no open first order running 20 days
		((EditText) list.findViewById(R.id.longOrderDaysText)).setText("20");
		click(list, R.id.reqsFilterOKButton);
		loaded();
		assertEquals("Filtered by: First Time,Long Running", text(list, R.id.reqsFilterPanelLabel));
		// An empty result hides the list and shows the empty label instead.
		assertEquals(View.VISIBLE, list.findViewById(R.id.reqsListEmptyResultLabel).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.reqsResultList).getVisibility());

		// Closed is clicked before Reset. The checks below show that Reset leaves Closed ticked
		// while it clears both order checkboxes and the days text.
		click(list, R.id.reqsFilterPanel, R.id.reqsFilterStatusClosedValue, R.id.resetButton);
		assertFalse(((CheckBox) list.findViewById(R.id.firstTimeOrderCheck)).isChecked());
		assertFalse(((CheckBox) list.findViewById(R.id.longOrderCheck)).isChecked());
		assertTrue(((CheckBox) list.findViewById(R.id.reqsFilterStatusClosedValue)).isChecked());
		assertEquals("", text(list, R.id.longOrderDaysText));

		click(list, R.id.reqsFilterOKButton);
		loaded();
		// With nothing filtered, the label reads None and the first page of 20 rows returns.
		assertEquals("Filtered by: None", text(list, R.id.reqsFilterPanelLabel));
		assertEquals(20, numbers(list).size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.reqsResultList).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.reqsListEmptyResultLabel).getVisibility());
	}

	@Test
	public void aFailedFilterReloadPagesNoRowsOfTheNewFilterOntoTheOldOnes() {
		RequisitionListActivity list = open(Screens.ACCOUNT);
		List<String> shown = numbers(list);
		String url = Config.getServerUrl();
		// An address on port 1 of localhost makes the filter reload fail. The original URL is
		// restored right after the error dialog is answered, so the later page request reaches the
		// server again.
		Config.setServerUrl("http://localhost:1/webi");
		click(list, R.id.reqsFilterPanel, R.id.reqsFilterProductProstateValue, R.id.reqsFilterOKButton);
		Screens.answer(Screens.dialog("We are experiencing problems with our backend systems. Please try again later."), null);
		Config.setServerUrl(url);
		((ListView) list.findViewById(R.id.reqsResultList)).setSelection(19);
		Screens.waitUntil(() -> true);
		loaded();
		// After scrolling to row 19, the list must equal the numbers captured before the failed
		// filter, with no rows of the Prostate filter appended.
		assertEquals(shown, numbers(list));
	}

	@Test
	public void savedFiltersAreSavedOpenedAndDeleted() {
		RequisitionListActivity list = open(Screens.ACCOUNT);
		// Closed is unticked before saving, and the filter is named "Not closed". The confirming
		// toast is waited for, not read at once.
		click(list, R.id.reqsFilterPanel, R.id.reqsFilterStatusClosedValue, R.id.reqsFilterSaveButton);
		Screens.answer(Screens.dialog("Name the filter to save"), "Not closed");
		Screens.waitUntil(() -> "Filter is saved.".equals(Screens.toast()));

		click(list, R.id.resetButton, R.id.reqsFilterOpenButton);
		AlertDialog filters = Screens.dialog("Select/delete filter");
		ListView names = filters.getListView();
		// Three saved filters are listed: the new one and two others, with Dr. Alvarez at position
		// 1.
		assertEquals(3, names.getCount());
		View alvarez = names.getAdapter().getView(1, null, names);
		assertEquals("Dr. Alvarez", ((TextView) alvarez.findViewById(R.id.nameValue)).getText().toString());
		// The delete icon inside the row view built by getView removes that filter, and the
		// dialog's list drops to two entries.
		alvarez.findViewById(R.id.deleteIcon).performClick();
		Screens.waitUntil(() -> names.getCount() == 2);
		assertEquals("Deleted the filter: Dr. Alvarez", Screens.toast());

		// Picking item 1 copies that filter's saved settings into the panel: Closed unticked and
		// On Hold ticked. Applying them with OK gives 12 rows.
		shadowOf(filters).clickOnItem(1);
		assertFalse(((CheckBox) list.findViewById(R.id.reqsFilterStatusClosedValue)).isChecked());
		assertTrue(((CheckBox) list.findViewById(R.id.reqsFilterStatusOnHoldValue)).isChecked());
		click(list, R.id.reqsFilterOKButton);
		loaded();
		assertEquals("Filtered by: Status", text(list, R.id.reqsFilterPanelLabel));
		assertEquals(12, numbers(list).size());
	}

	@Test
	public void sortsByEachCriterionAndSavesTheDefault() {
		ROLMenuActivity menu = Screens.open(ROLMenuActivity.class, login("rep2@example.com"));
		menu.findViewById(R.id.menuMyReqButton).performClick();
		RequisitionListActivity list = Jobs.open(Screens.nextStarted(menu));
		// The three arrays are parallel: index i pairs a sort title, its radio button and the
		// requisition expected first. For example, i = 1 sorts by Requisition Number and expects
		// RQ-1012 first.
		String[] titles = {"Received Date", "Requisition Number", "Requisition Status", "Order Type", "Physician Name", "Practice Name"};
		int[] radios = {R.id.reqsSortCritRecvDate, R.id.reqsSortCritReqNum, R.id.reqsSortCritReqStatus, R.id.reqsSortCritTestType,
				R.id.reqsSortCritPhysName, R.id.reqsSortCritPracName};
		String[] firsts = {"RQ-1029", "RQ-1012", "RQ-1032", "RQ-1012", "RQ-1029", "RQ-1039"};
		for (int i = 0; i < radios.length; i++) {
			click(list, R.id.reqsSortPanel, radios[i], R.id.reqsSortOKButton);
			loaded();
			assertEquals("Sorted by: " + titles[i], text(list, R.id.reqsSortPanelLabel));
			// The title is passed as the assertion message, so a failure names its criterion.
			assertEquals(titles[i], firsts[i], numbers(list).get(0));
		}
		// Requisition Number is chosen, its toggle makes the order descending and default is
		// ticked; RQ-1040 then comes first instead of RQ-1012.
		click(list, R.id.reqsSortPanel, R.id.reqsSortCritReqNum, R.id.reqsSortCritReqNumToggle, R.id.defaultCheck, R.id.reqsSortOKButton);
		loaded();
		assertEquals("RQ-1040", numbers(list).get(0));
		// Each new login reads the saved default back from the profile in the reply: sort id 2
		// with order "dsc".
		assertEquals(2, login("rep2@example.com").getUserProfile().getSortCriteria().getSortId());
		assertEquals("dsc", login("rep2@example.com").getUserProfile().getSortCriteria().getOrder());
		// My requisitions again from the menu the list was opened from
		menu.findViewById(R.id.menuMyReqButton).performClick();
		// A new list opened from the same menu starts in the saved descending order.
		assertEquals("RQ-1040", numbers(Screens.open(Screens.nextStarted(menu))).get(0));
	}

	@Test
	public void aRowOpensTheDetailsAndItsNamesTheSummaries() {
		RequisitionListActivity list = open(Screens.ACCOUNT);
		// A tap on a name inside a row opens that physician's or practice's summary, while a tap
		// elsewhere on the row opens the requisition details.
		row(list, "RQ-1004").findViewById(R.id.reqListPhysicianNameValue).performClick();
		assertEquals("C102", ((Session) Screens.nextStarted(list).getSerializableExtra("session")).getPhysician().getContactId());
		row(list, "RQ-1002").performClick();
		RequisitionDetailsActivity details = Screens.open(Screens.nextStarted(list));
		assertEquals("Requisition #: RQ-1002", ((TextView) details.findViewById(R.id.recDetailRecNumValue)).getText().toString());
		details.findViewById(R.id.recDetailPasButton).performClick();
		assertEquals("http://pas.example.com/report?req=RQ-1002", Screens.nextStarted(details).getStringExtra("pasUrl"));
		details.findViewById(R.id.recDetailContactSupportButton).performClick();
		assertEquals(Intent.ACTION_DIAL, Screens.nextStarted(details).getAction());
		details.findViewById(R.id.recDetailPhysicianValue).performClick();
		Intent physician = Screens.nextStarted(details);
		assertEquals(PhysicianSummaryActivity.class.getName(), physician.getComponent().getClassName());
		assertEquals("C101", ((Session) physician.getSerializableExtra("session")).getPhysician().getContactId());

		row(list, "RQ-1001").findViewById(R.id.reqListPhysicianNameValue).performClick();
		assertEquals("Maria", ((Session) Screens.nextStarted(list).getSerializableExtra("session")).getPhysician().getFirstName());
		row(list, "RQ-1013").findViewById(R.id.reqListPracticeNameValue).performClick();
		Intent practice = Screens.nextStarted(list);
		assertEquals(PracticeSummaryActivity.class.getName(), practice.getComponent().getClassName());
		assertEquals("Capital Surgical Group", ((Session) practice.getSerializableExtra("session")).getPractice().getName());
	}

	@Test
	public void aPhysicianWhosePracticeIsNotFoundSaysSo() {
		RequisitionListActivity list = open(Screens.ACCOUNT);
		ListView rows = (ListView) list.findViewById(R.id.reqsResultList);
		((Requisition) rows.getAdapter().getItem(numbers(list).indexOf("RQ-1004"))).setPracticeId("P9999");
		row(list, "RQ-1004").findViewById(R.id.reqListPhysicianNameValue).performClick();
		Screens.dialog("No practice found.");
	}

	@Test
	public void anEmptyEntryIsAHiddenRow() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		List<Requisition> data = new ArrayList<Requisition>();
		data.add(null);
		// As with practices, a null entry gives a row view that is GONE.
		assertEquals(View.GONE, new RequisitionListAdapter(act, data, new Session()).getView(0, null, null).getVisibility());
	}

	@Test
	public void infoMenuShowsTheIconLegend() {
		RequisitionListActivity list = open(Screens.ACCOUNT);
		shadowOf(list).clickMenuItem(R.id.opMenuInfo);
		// The title is read from the dialog's shadow and converted with String.valueOf, since it
		// comes back as a CharSequence.
		assertEquals("What do the icons mean?", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
	}
}
