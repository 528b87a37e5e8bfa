/*
 * Drives WebGatewayService against the local server that the StubServer rule starts fresh for each
 * test from its data directory, one group of endpoints per test. Most gateway calls take a Handler
 * last and answer asynchronously. Each of these goes through StubServer.reply, which idles the
 * main looper until the message arrives and returns its obj, cast here to the expected response
 * type. Some tests change server state, such as the PIN, filters and notes, then read it back in
 * the same test, so their steps must run in the order written.
 */
package com.norlanex.mobile.android.service;

import static com.norlanex.mobile.android.service.StubServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.norlanex.mobile.android.data.DocumentListResponse;
import com.norlanex.mobile.android.data.DocumentResponse;
import com.norlanex.mobile.android.data.RequisitionSortCriteria;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.util.AuthenticationUtil;
import com.norlanex.mobile.android.util.RequisitionFilter;
import com.norlanex.webi.common.DailySale;
import com.norlanex.webi.common.FilterResponse;
import com.norlanex.webi.common.LoginResponse;
import com.norlanex.webi.common.MedicalLetterListResponse;
import com.norlanex.webi.common.MedicalLetterResponse;
import com.norlanex.webi.common.Note;
import com.norlanex.webi.common.NoteResponse;
import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.Requisition;
import com.norlanex.webi.common.RequisitionResponse;
import com.norlanex.webi.common.RequisitionSummary;
import com.norlanex.webi.common.RequisitionSummaryResponse;
import com.norlanex.webi.common.SalesPlan;
import com.norlanex.webi.common.SalesStatistics;
import com.norlanex.webi.common.SalesStatisticsResponse;
import com.norlanex.webi.common.SharePointDocument;
import com.norlanex.webi.common.SharedDocumentListResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The gateway's calls against the stand-in back-end, one group of endpoints a test. */
@RunWith(RobolectricTestRunner.class)
public class WebGatewayServiceTest {

	/**
	 * Requesting account passed to every call. checkAccount reports ROL R100 for it.
	 */
	private static final String REP = "rep@example.com";

	@Rule
	public StubServer server = new StubServer();

	private final WebGatewayService wgs = WebGatewayService.get();

	/**
	 * Puts the profile a login reply carries into a new Session and checks the PIN against it, so
	 * a test can tell which PIN the server currently stores.
	 */
	private static boolean pinAccepted(String pin, LoginResponse login) {
		Session session = new Session();
		session.setUserProfile(login.getUser());
		return AuthenticationUtil.authenticatePin(pin, session);
	}

	@Test
	public void accountLoginAndNewPin() {
		LoginResponse check = (LoginResponse) reply(h -> wgs.checkAccount(REP, h));
		assertEquals("R100", check.getUser().getRolId());
		assertTrue(check.getUser().isActive());
		// An unknown account is not an error: the reply has no user and an empty error list.
		LoginResponse unknown = (LoginResponse) reply(h -> wgs.checkAccount("nobody@example.com", h));
		assertNull(unknown.getUser());
		assertTrue(unknown.getErrors().isEmpty());

		LoginResponse login = (LoginResponse) reply(h -> wgs.login(REP, h));
		assertTrue(login.isAuthenticated());
		assertTrue(pinAccepted("1357", login));
		assertFalse(((LoginResponse) reply(h -> wgs.login("old@example.com", h))).isAuthenticated());

		// updatePin changes the stored PIN. The next login returns a profile that accepts the new
		// PIN and rejects the old one.
		LoginResponse updated = (LoginResponse) reply(h -> wgs.updatePin(REP, "2580", h));
		assertTrue(pinAccepted("2580", updated));
		LoginResponse again = (LoginResponse) reply(h -> wgs.login(REP, h));
		assertTrue(pinAccepted("2580", again));
		assertFalse(pinAccepted("1357", again));
	}

	@Test
	public void practicesNearByNameAndById() {
		// The four practices come back in the server's order, not sorted by id, and distance is a
		// string.
		List<Practice> near = ((PracticeResponse) reply(h -> wgs.findPracticeByLocation(REP, "R100", 30.27, -97.74, h))).getPractices();
		assertEquals(Arrays.asList("P1001", "P1003", "P1002", "P1004"), ids(near));
		assertEquals("0.5", near.get(0).getDistance());
		// The second term narrows the match: country with park finds one practice, while country
		// with chen finds none and gives an empty list.
		List<Practice> named = ((PracticeResponse) reply(h -> wgs.findPracticeByName(REP, "R100", "country", "park", h))).getPractices();
		assertEquals(Arrays.asList("P1002"), ids(named));
		assertTrue(((PracticeResponse) reply(h -> wgs.findPracticeByName(REP, "R100", "country", "chen", h))).getPractices().isEmpty());
		Practice p = ((PracticeResponse) reply(h -> wgs.getPracticeById(REP, "P1003", h))).getPractices().get(0);
		assertEquals("Capital Surgical Group", p.getName());
		assertEquals(5, p.getReqCount());
		assertEquals(2, p.getOpenReqCount());
		assertEquals(1, p.getOnHoldReqCount());
		assertTrue(p.isAllowFax());
		assertFalse(p.isAllowPhone());
		// A territory the account cannot see answers with an error message in the list, not an
		// exception.
		PracticeResponse other = (PracticeResponse) reply(h -> wgs.findPracticeByRolId(REP, "R200", h));
		assertEquals("No access to territory R200.", other.getErrors().get(0));
	}

	/**
	 * Collects account ids in list order, so the comparisons also check ordering.
	 */
	private static List<String> ids(List<Practice> practices) {
		List<String> ids = new ArrayList<String>();
		for (Practice p : practices) {
			ids.add(p.getAccountId());
		}
		return ids;
	}

	@Test
	public void physicians() {
		List<Physician> atPractice = ((PhysicianResponse) reply(h -> wgs.findPhysicianByPracticeId(REP, "P1002", h))).getPhysicians();
		assertEquals(2, atPractice.size());
		// A physician's practice list covers every practice they belong to, not only the one
		// searched. Here the second physician's second practice is the one returned for P1003.
		assertEquals("Capital Surgical Group", atPractice.get(1).getPractices().get(1).getName());
		Physician park = ((PhysicianResponse) reply(h -> wgs.getPhysicianById(REP, "C103", h))).getPhysicians().get(0);
		assertEquals("Park", park.getLastName());
		assertEquals(1, park.getMissingDataCount());
		assertEquals(2, park.getOpenReqCount());
		assertTrue(park.isAllowEmail());
		// Searching by ROL returns seven physicians for this territory.
		assertEquals(7, ((PhysicianResponse) reply(h -> wgs.findPhysicianByRolId(REP, "R100", h))).getPhysicians().size());
	}

	@Test
	public void requisitionsFilteredSortedAndPaged() {
		// Each value holds comma-separated choices for its key.
		final RequisitionFilter filter = new RequisitionFilter();
		filter.addValue("Product", "Breast,DCIS");
		filter.addValue("Status", "InProcess,OnHold");
		final RequisitionSortCriteria newestFirst = new RequisitionSortCriteria(RequisitionSortCriteria.RECEIVED_DATE, "dsc");
		// Pages are numbered from 1 with three per page. The five matches, newest received first,
		// fill page 1 with three and page 2 with two, and page 3 is empty rather than an error.
		List<Requisition> page1 = ((RequisitionResponse) reply(h -> wgs.getRequisitionsByRolId(REP, "R100", 1, 3, filter, newestFirst, h))).getRequisitions();
		List<Requisition> page2 = ((RequisitionResponse) reply(h -> wgs.getRequisitionsByRolId(REP, "R100", 2, 3, filter, newestFirst, h))).getRequisitions();
		List<Requisition> page3 = ((RequisitionResponse) reply(h -> wgs.getRequisitionsByRolId(REP, "R100", 3, 3, filter, newestFirst, h))).getRequisitions();
		assertEquals(Arrays.asList("RQ-1007", "RQ-1001", "RQ-1023"), numbers(page1));
		assertEquals(Arrays.asList("RQ-1024", "RQ-1004"), numbers(page2));
		assertTrue(page3.isEmpty());
		// Each record carries the practice name and pathology address alongside the ids.
		assertEquals("Hill Country Breast Center", page1.get(0).getPracticeName());
		assertEquals("500 E 7th St, Austin TX 78701", page1.get(0).getPathologyAddress());

		final RequisitionFilter firstOrders = new RequisitionFilter();
		firstOrders.addValue("Practice", "Capital Surgical Group");
		firstOrders.addValue("FirstTime", "true");
		// Sorting by physician name ascending puts RQ-1017 before RQ-1015, so the order is not by
		// requisition number.
		final RequisitionSortCriteria byPhysician = new RequisitionSortCriteria(RequisitionSortCriteria.PHYSICIAN_NAME, "asc");
		List<Requisition> first = ((RequisitionResponse) reply(h -> wgs.getRequisitionsByRolId(REP, "R100", 1, 20, firstOrders, byPhysician, h))).getRequisitions();
		assertEquals(Arrays.asList("RQ-1017", "RQ-1015"), numbers(first));
	}

	private static List<String> numbers(List<Requisition> reqs) {
		List<String> numbers = new ArrayList<String>();
		for (Requisition r : reqs) {
			numbers.add(r.getRequisitionNumber());
		}
		return numbers;
	}

	@Test
	public void summaryOfAPracticeAndOfAPhysician() {
		// A null physician id asks for the whole practice. Summaries come one per product and are
		// picked out by name with the product helper.
		List<RequisitionSummary> practice = ((RequisitionSummaryResponse) reply(h -> wgs.getRequisitionSummary(REP, "P1002", null, h))).getRequisitionSummaries();
		RequisitionSummary breast = product(practice, "Breast");
		// RQ-1012 of the other territory counts too
		assertEquals(5, breast.getLtdCount());
		assertEquals(2, breast.getOpenRequisitions().size());
		// The expected first order date is 55 days before today, in ISO form, so the server data
		// is dated relative to the current day.
		assertEquals(LocalDate.now().minusDays(55).toString(), breast.getFirstOrderDate());
		assertEquals(1, product(practice, "DCIS").getLtdCount());
		// Passing physician C104 narrows the counts to that physician's requisitions.
		List<RequisitionSummary> hale = ((RequisitionSummaryResponse) reply(h -> wgs.getRequisitionSummary(REP, "P1002", "C104", h))).getRequisitionSummaries();
		assertEquals(1, product(hale, "Breast").getLtdCount());
		assertEquals(1, product(hale, "DCIS").getLtdCount());
	}

	private static RequisitionSummary product(List<RequisitionSummary> summaries, String product) {
		for (RequisitionSummary s : summaries) {
			if (s.getProduct().equals(product)) {
				return s;
			}
		}
		// A missing product fails the test instead of returning null.
		throw new AssertionError("no " + product);
	}

	@Test
	public void savedFilters() {
		final RequisitionFilter filter = new RequisitionFilter();
		filter.setName("Closed colon");
		filter.addValue("Product", "Colon");
		filter.addValue("Status", "Closed");
		// saveFilter hands back the new filter's id as a String.
		final String id = (String) reply(h -> wgs.saveFilter(REP, "R100", filter, h));
		List<RequisitionFilter> saved = ((FilterResponse) reply(h -> wgs.findFilters(REP, "R100", h))).getFilters();
		// Two filters exist before the save. The new one comes last, with its name and values
		// kept.
		assertEquals(3, saved.size());
		assertEquals(id, saved.get(2).getId());
		assertEquals("Closed colon", saved.get(2).getName());
		assertEquals("Colon", saved.get(2).getValues().get("Product"));
		// deleteFilter answers with the id when it removed a filter, and with null when the id no
		// longer exists.
		assertEquals(id, reply(h -> wgs.deleteFilter(REP, id, h)));
		assertNull(reply(h -> wgs.deleteFilter(REP, id, h)));
		assertEquals(2, ((FilterResponse) reply(h -> wgs.findFilters(REP, "R100", h))).getFilters().size());
	}

	@Test
	public void notesSavedWithAudioUpdatedAndDeleted() throws Exception {
		File audio = File.createTempFile("note", ".3gp");
		// saveNote sends the bytes of the file at the note's audio path, and findNotes returns
		// those five bytes as the note's audio data.
		Files.write(audio.toPath(), new byte[] {1, 2, 3, 4, 5});
		final Note note = new Note();
		note.setContactId("C101");
		note.setText("Asked for samples");
		note.setDate("Dec 01, 2026");
		note.setTime("10:00 AM");
		note.setAudioFile(audio.getPath());
		final String id = (String) reply(h -> wgs.saveNote(REP, note, h));
		Note found = notesOf("C101").get(0);
		assertEquals("Asked for samples", found.getText());
		assertTrue(Arrays.equals(new byte[] {1, 2, 3, 4, 5}, found.getAudioData()));

		// Setting the returned id makes the second save update that note. The id is unchanged, the
		// text is replaced, and a null audio file leaves no audio data.
		note.setNoteId(id);
		note.setText("Samples sent");
		note.setAudioFile(null);
		assertEquals(id, reply(h -> wgs.saveNote(REP, note, h)));
		found = notesOf("C101").get(0);
		assertEquals("Samples sent", found.getText());
		assertNull(found.getAudioData());

		// deleteNote answers directly, without a Handler: the id when it deleted the note, and
		// null once it is gone.
		assertEquals(id, wgs.deleteNote(REP, note));
		assertTrue(notesOf("C101").isEmpty());
		assertNull(wgs.deleteNote(REP, note));
	}

	private List<Note> notesOf(final String contactId) {
		// Lists a contact's notes; the second argument is passed as null.
		return ((NoteResponse) reply(h -> wgs.findNotes(REP, null, contactId, h))).getNotes();
	}

	@Test
	public void salesStatistics() {
		SalesStatistics stats = ((SalesStatisticsResponse) reply(h -> wgs.getSalesStatistics(REP, "R100", 1, h))).getStatistics();
		assertEquals(1, stats.getSalesPlans().size());
		SalesPlan plan = stats.getSalesPlans().get(0);
		LocalDate today = LocalDate.now();
		// Start of the current calendar quarter. For August, month 8 gives (8 - 1) / 3 * 3 + 1 =
		// 7, so July 1, and the term is Q((8 - 1) / 3 + 1) = Q3.
		LocalDate quarterStart = LocalDate.of(today.getYear(), (today.getMonthValue() - 1) / 3 * 3 + 1, 1);
		assertEquals("Q" + ((today.getMonthValue() - 1) / 3 + 1), plan.getTerm());
		assertEquals(String.valueOf(today.getYear()), plan.getYear());
		assertEquals(20, plan.getBreastPlan());
		// the quarter to date is the sum of the quarter's daily breast and DCIS sales
		int qtd = 0;
		for (DailySale sale : stats.getDailySales()) {
			if (("Breast".equals(sale.getProduct()) || "DCIS".equals(sale.getProduct()))
					&& !LocalDate.parse(sale.getReqDate()).isBefore(quarterStart)) {
				qtd += sale.getReqCount();
			}
		}
		// A positive sum makes sure the data holds sales this quarter, so the equality below
		// checks something. The projection may not fall below the quarter to date.
		assertTrue(qtd > 0);
		assertEquals(qtd, plan.getBreastQtd());
		assertTrue(plan.getBreastProjected() >= qtd);
	}

	@Test
	public void sharedDocumentsListedDownloadedAndMailed() throws Exception {
		// A list id and folder of * list the top-level lists, whose first entry has type list.
		// Listing inside it with * gives a folder first and then the xls document used below.
		// Naming the Brochures folder lists its three documents.
		List<SharePointDocument> lists = ((SharedDocumentListResponse) reply(h -> wgs.getSharedDocumentList(REP, "jrep", null, "*", "*", h))).getDocs();
		assertEquals("list", lists.get(0).getFileType());
		final String listId = lists.get(0).getId();
		List<SharePointDocument> top = ((SharedDocumentListResponse) reply(h -> wgs.getSharedDocumentList(REP, "jrep", null, listId, "*", h))).getDocs();
		assertEquals("folder", top.get(0).getFileType());
		final SharePointDocument prices = top.get(1);
		assertEquals("xls", prices.getFileType());
		List<SharePointDocument> brochures = ((SharedDocumentListResponse) reply(h -> wgs.getSharedDocumentList(REP, "jrep", null, listId, "Brochures", h))).getDocs();
		assertEquals(3, brochures.size());
		// An unknown user name gets the credentials error text instead of documents.
		SharedDocumentListResponse denied = (SharedDocumentListResponse) reply(h -> wgs.getSharedDocumentList(REP, "someone", null, listId, "*", h));
		assertEquals("Invalid user name or password.", denied.getErrors().get(0));

		// Downloading needs mounted external storage and an Activity. The reply is the file's path
		// relative to the external storage directory, and the file must start with a
		// semicolon-separated header.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String path = (String) reply(h -> wgs.getSharedDocument(activity, REP, "jrep", null, prices, h));
		File file = new File(Environment.getExternalStorageDirectory(), path);
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("Product;List price"));

		// Mailing answers TRUE on success and null when the recipient is empty.
		assertEquals(Boolean.TRUE, reply(h -> wgs.emailSharedDocument(REP, "jrep", null, "dr.park@example.com", "Prices", "Attached.", prices.getFileURL(), h)));
		assertNull(reply(h -> wgs.emailSharedDocument(REP, "jrep", null, "", "Prices", "Attached.", prices.getFileURL(), h)));
	}

	@Test
	public void medicalLettersAndCompanyDocuments() {
		List<String> letters = ((MedicalLetterListResponse) reply(h -> wgs.getMedicalLetterList(REP, h))).getFiles();
		assertEquals(3, letters.size());
		// Letters are fetched by a set of file names, and each comes back with its bytes.
		MedicalLetterResponse files = (MedicalLetterResponse) reply(h -> wgs.getMedicalLetters(REP, Collections.singleton("Appeal Template.doc"), h));
		assertTrue(new String(files.getFiles().get(0).getFileData(), StandardCharsets.UTF_8).startsWith("Re: Appeal"));

		// Document paths use | as separator. This listing holds .. for the parent, a folder with a
		// trailing slash and a file, and getDocument takes a path in the same form.
		DocumentListResponse forms = (DocumentListResponse) reply(h -> wgs.getDocumentList(REP, 1, "*|Forms|", h));
		assertEquals(Arrays.asList("..", "Billing/", "Requisition Form.pdf"), forms.getFiles());
		DocumentResponse doc = (DocumentResponse) reply(h -> wgs.getDocument(REP, 1, "*|Forms|Requisition Form.pdf", h));
		assertTrue(new String(doc.getFileData(), StandardCharsets.UTF_8).startsWith("Requisition form"));
	}
}
