/*
 * Checks the practice summary screen when reached two ways. One path goes from My Practices
 * through a practice's requisition summary and its practice-name link; the other goes from the
 * practice name in a My Requisitions row. The first test adds an email activity to Robolectric's
 * package manager before the email tap. It reads the notes list, switches to the physicians tab,
 * and returns to tab 0 to press the requisition summary button.
 */
package com.norlanex.mobile.android;

import static com.norlanex.mobile.android.PracticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.webi.common.Physician;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The practice summary, opened from a requisition row and from the requisition summary's link.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeSummaryTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void summaryLinkShowsContactPhysiciansNotesAndTheRequisitionSummaryButton() throws Exception {
		PracticeListActivity list = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuMyPracticeButton);
		((ListView) list.findViewById(R.id.pracsResultList)).getChildAt(2).performClick();
		RequisitionSummaryActivity reqSum = Screens.open(Screens.nextStarted(list));
		PracticeSummaryActivity summary = PracticeScreens.click(reqSum, R.id.reqSumPracticeName);

		assertEquals("Lakeside Oncology Associates", text(summary.getWindow().getDecorView(), R.id.pracSumNameValue));
		assertEquals("1200 Lakeshore Blvd\nAustin, TX 78701", text(summary.getWindow().getDecorView(), R.id.pracSumAddressValue));
		assertEquals("512-555-0101", text(summary.getWindow().getDecorView(), R.id.pracSumPhoneNum1Value));
		// The component is added with a SENDTO filter in the DEFAULT category. After the email
		// tap, the started intent targets that component and carries the address in the
		// "email_address" extra.
		ComponentName good = new ComponentName("com.good.android.gfe", "com.good.android.ui.LaunchEmailEditActivity");
		android.content.IntentFilter sendTo = new android.content.IntentFilter("android.intent.action.SENDTO");
		sendTo.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(good);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(good, sendTo);
		summary.findViewById(R.id.pracSumEmail1Value).performClick();
		Intent email = Screens.nextStarted(summary);
		assertEquals(good, email.getComponent());
		assertEquals("office@lakeside-onc.example", email.getStringExtra("email_address"));

		ListView notes = summary.findViewById(R.id.pracSumNoteList);
		// Notes arrive after the screen opens, so the wait ends once the list has an adapter; two
		// notes are then expected.
		Screens.waitUntil(() -> notes.getAdapter() != null);
		assertEquals(2, notes.getAdapter().getCount());
		// The physicians list is on tab 1 and the requisition summary button is on tab 0, so the
		// tab is switched before each lookup.
		summary.getTabHost().setCurrentTab(1);
		ListView physicians = summary.findViewById(R.id.pracSumPhysicianList);
		assertEquals("Alvarez", ((Physician) physicians.getAdapter().getItem(0)).getLastName());
		assertEquals("Chen", ((Physician) physicians.getAdapter().getItem(1)).getLastName());

		summary.getTabHost().setCurrentTab(0);
		summary.findViewById(R.id.pracSumReqSummaryButton).performClick();
		// The button leads to Lakeside's own requisition summary, account P1001.
		PracticeListTest.assertRequisitionSummaryOf("P1001", Screens.nextStarted(summary));
	}

	@Test
	public void requisitionRowOpensItsPracticeSummary() throws Exception {
		RequisitionListActivity reqs = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuMyReqButton);
		ListView rows = reqs.findViewById(R.id.reqsResultList);
		// The first row's practice name is read before the tap, so the summary's name can be
		// compared with it.
		String practice = text(rows.getChildAt(0), R.id.reqListPracticeNameValue);
		rows.getChildAt(0).findViewById(R.id.reqListPracticeNameValue).performClick();
		PracticeSummaryActivity summary = Screens.open(Screens.nextStarted(reqs));
		assertEquals(practice, text(summary.getWindow().getDecorView(), R.id.pracSumNameValue));
		Button reqSummary = summary.findViewById(R.id.pracSumReqSummaryButton);
		assertEquals(true, reqSummary.isEnabled());
	}
}
