/*
 * Opens My Physicians from the ROL menu through PracticeScreens and checks the list's order and
 * name filter. It then checks what a row tap and a name tap open, and covers the physician
 * summary's fields, email dialog, notes and requisition summary link. The helpers read the list
 * through the adapter of the resultList ListView. The filter helper sets both name fields before
 * pressing the filter button, so each call replaces the earlier criteria rather than adding to
 * them.
 */
package com.norlanex.mobile.android;

import static com.norlanex.mobile.android.PracticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.webi.common.Physician;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * My physicians: the sorted, filtered list, its rows and names; the physician summary.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicianTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void myPhysiciansSortedByLastNameAndFilteredByNamePrefixes() throws Exception {
		PhysicianListActivity list = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuMyPhysicianButton);
		// Before any filter all seven physicians are listed, ordered by last name.
		assertEquals(Arrays.asList("Alvarez", "Brooks", "Chen", "Hale", "Okafor", "Park", "Reed"), lastNames(list));
		// The prefix match ignores case: "p" matches Park. With first name "t" and last name "R",
		// only Reed is left.
		filter(list, "", "p");
		assertEquals(Arrays.asList("Park"), lastNames(list));
		filter(list, "t", "R");
		assertEquals(Arrays.asList("Reed"), lastNames(list));
	}

	@Test
	public void rowOfAPhysicianAtTwoPracticesAsksWhichRequisitionSummary() throws Exception {
		PhysicianListActivity list = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuMyPhysicianButton);
		filter(list, "", "hale");
		rows(list).getChildAt(0).performClick();
		// The dialog appears only after the row click has been handled, so the test waits for it.
		// Item 1 then leads to the requisition summary of practice P1003.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent reqSum = Screens.nextStarted(list);
		PracticeListTest.assertRequisitionSummaryOf("P1003", reqSum);
		// The session passed on still holds the physician whose row was tapped, contact id C104.
		assertEquals("C104", PracticeScreens.sessionOf(reqSum).getPhysician().getContactId());
	}

	@Test
	public void nameOpensThePhysicianSummaryWithContactNotesAndRequisitionSummary() throws Exception {
		PhysicianListActivity list = PracticeScreens.click(PracticeScreens.rolMenu(), R.id.menuMyPhysicianButton);
		filter(list, "", "park");
		// A tap on the name view inside the row, rather than on the row itself, opens the
		// physician summary instead of the practice choice.
		rows(list).getChildAt(0).findViewById(R.id.physNameValue).performClick();
		PhysicianSummaryActivity summary = Screens.open(Screens.nextStarted(list));
		assertEquals("Dr. Susan Park", text(summary.getWindow().getDecorView(), R.id.physSumNameValue));
		assertEquals("4800 Bee Caves Rd\nAustin, TX 78746", text(summary.getWindow().getDecorView(), R.id.physSumAddressValue));
		assertEquals("512-555-1103", text(summary.getWindow().getDecorView(), R.id.physSumPhoneNum1Value));
		summary.findViewById(R.id.physSumEmail1Value).performClick();
		// No email activity is added to the package manager in this test, so the email tap shows
		// this dialog, which is dismissed with null.
		Screens.answer(Screens.dialog("\"Good for Enterprise\" application is required for this feature."), null);
		ListView notes = summary.findViewById(R.id.noteList);
		// Notes are filled in after the screen opens, so the test waits for an adapter before
		// counting them.
		Screens.waitUntil(() -> notes.getAdapter() != null);
		assertEquals(1, notes.getAdapter().getCount());

		summary.findViewById(R.id.reqSummaryButton).performClick();
		Intent reqSum = Screens.nextStarted(summary);
		PracticeListTest.assertRequisitionSummaryOf("P1002", reqSum);
		Session session = PracticeScreens.sessionOf(reqSum);
		assertEquals("C103", session.getPhysician().getContactId());
	}

	private static ListView rows(PhysicianListActivity list) {
		return list.findViewById(R.id.resultList);
	}

	private static void filter(PhysicianListActivity list, String first, String last) {
		((EditText) list.findViewById(R.id.firstNameValue)).setText(first);
		((EditText) list.findViewById(R.id.lastNameValue)).setText(last);
		list.findViewById(R.id.filterButton).performClick();
		Screens.waitUntil(() -> true);
	}

	private static List<String> lastNames(PhysicianListActivity list) {
		// Reads the adapter's items rather than child views, so rows that are not laid out are
		// counted too.
		ListAdapter adapter = rows(list).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Physician) adapter.getItem(i)).getLastName());
		}
		return names;
	}
}
