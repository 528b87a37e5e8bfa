/*
 * Checks that a too-short CA postal code is rejected, 13:30 keeps 24-hour form in the display
 * date, and a backslash escapes to %5C.
 */
package com.norlanex.mobile.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void shortPostalCodesAfternoonTimesAndBackslashes() {
		assertFalse(StringUtil.isPostalCode("K1A 0B", "CA"));
		assertEquals("05/01/2024 13:30:00", StringUtil.formatDateTimeForDisplay("2024-05-01 13:30:00"));
		assertEquals("docs%5Cletter.pdf", StringUtil.escapeURI("docs\\letter.pdf"));
	}
}
