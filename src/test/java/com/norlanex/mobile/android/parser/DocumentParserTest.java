/*
 * Checks the parsers for document replies: shared-document listings, the email-send result,
 * company document directories and files, and medical-letter lists and files. Each parser is fed a
 * literal XML reply. File contents come back as decoded bytes, and Error elements become the
 * response's error list.
 */
package com.norlanex.mobile.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlanex.mobile.android.data.DocumentListResponse;
import com.norlanex.mobile.android.data.DocumentResponse;
import com.norlanex.webi.common.MedicalLetterListResponse;
import com.norlanex.webi.common.MedicalLetterResponse;
import com.norlanex.webi.common.SharePointDocument;
import com.norlanex.webi.common.SharedDocumentListResponse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared documents (/spdocs, /emailspdoc), company documents (/docs, /doc), medical letters. */
@RunWith(RobolectricTestRunner.class)
public class DocumentParserTest {

	@Test
	public void sharedDocumentListing() {
		// A folder entry and a file entry both land in the list; the folder carries no fileRef or
		// modified time.
		SharedDocumentListResponse r = new SharedDocumentListParser().parse(Reply.of("<Response><Documents>"
				+ "<Document><id>F1</id><fileName>Reports</fileName><fileType>folder</fileType></Document>"
				+ "<Document><id>D2</id><fileName>Plan.pdf</fileName><fileRef>Docs/Plan.pdf</fileRef>"
				+ "<fileType>pdf</fileType><modified>2012-03-02 11:30:00</modified></Document></Documents></Response>"));
		assertTrue(r.getErrors().isEmpty());
		assertEquals(2, r.getDocs().size());
		SharePointDocument d = r.getDocs().get(1);
		assertEquals("D2", d.getId());
		assertEquals("Plan.pdf", d.getFileTitle());
		// fileRef, a relative path, becomes the file URL unchanged.
		assertEquals("Docs/Plan.pdf", d.getFileURL());
		assertEquals("pdf", d.getFileType());
		assertEquals("2012-03-02 11:30:00", d.getFileModified());

		// An error reply leaves the document list null rather than empty.
		SharedDocumentListResponse denied = new SharedDocumentListParser().parse(Reply.of(
				"<Response><Error text=\"Access denied\"/></Response>"));
		assertEquals(Arrays.asList("Access denied"), denied.getErrors());
		assertNull(denied.getDocs());
	}

	@Test
	public void emailSentOnlyOnSuccessTrue() {
		// parseSend gives Boolean.TRUE only for success true; for false it gives null, not
		// Boolean.FALSE.
		assertEquals(Boolean.TRUE, new EmailParser().parseSend(Reply.of("<Response><success>true</success></Response>")));
		assertNull(new EmailParser().parseSend(Reply.of("<Response><success>false</success></Response>")));
	}

	@Test
	public void documentDirectoryAndFile() {
		// Entries are kept verbatim and in reply order, including the parent entry and the
		// trailing slash.
		DocumentListResponse dir = new DocumentListParser().parse(Reply.of(
				"<DocumentList><File>..</File><File>Forms/</File><File>a.pdf</File></DocumentList>"));
		assertEquals(Arrays.asList("..", "Forms/", "a.pdf"), dir.getFiles());

		// The line break inside the Base64 text is skipped when decoding, and the result must be
		// the bytes of hello.
		DocumentResponse doc = new DocumentParser().parse(Reply.of("<Document><fileData>aGVs\nbG8=</fileData></Document>"));
		assertEquals("hello", new String(doc.getFileData(), StandardCharsets.UTF_8));

		// A missing file gives the error text and null file data.
		DocumentResponse missing = new DocumentParser().parse(Reply.of("<Document><Error text=\"No such file\"/></Document>"));
		assertEquals(Arrays.asList("No such file"), missing.getErrors());
		assertNull(missing.getFileData());
	}

	@Test
	public void medicalLetterNamesAndFiles() {
		MedicalLetterListResponse list = new MedicalLetterListParser().parse(Reply.of(
				"<MedicalLetters><MedicalLetter>a.pdf</MedicalLetter><MedicalLetter>b.pdf</MedicalLetter></MedicalLetters>"));
		assertEquals(Arrays.asList("a.pdf", "b.pdf"), list.getFiles());

		// A file entry and an Error can share one reply: the file is kept and the error is listed
		// beside it.
		MedicalLetterResponse files = new MedicalLetterFileParser().parse(Reply.of("<Response>"
				+ "<MedicalLetterFile><fileName>a.pdf</fileName><fileData>JVBERg==</fileData></MedicalLetterFile>"
				+ "<Error text=\"b.pdf missing\"/></Response>"));
		assertEquals("a.pdf", files.getFiles().get(0).getFileName());
		assertEquals("%PDF", new String(files.getFiles().get(0).getFileData(), StandardCharsets.US_ASCII));
		assertEquals(Arrays.asList("b.pdf missing"), files.getErrors());
	}
}
