/*
 * Static helpers that validate and format text for display. They check for blank, numeric, email,
 * postal code, phone and pin input; format prices, names, addresses, dates and percentages; and do
 * small text cleanups. Several checks build on isSet, which treats null and whitespace-only text
 * alike. isPostalCode chooses between the Canadian and US checks by country id through the
 * null-safe equals. The only shared state is the fixed pin list read by isValidPin.
 */
package com.norlanex.mobile.android.util;

import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.Requisition;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final String POSTAL_CODE_SEPARATOR = "-";
	private static final String emailRegex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[a-z]{2,4}$";
	/**
	 * Exact pins that isValidPin rejects; the lookup uses List.contains, so it is case-sensitive.
	 */
	private static final List<String> pinDictionary;
	static{
		pinDictionary=new ArrayList<String>();
		pinDictionary.add("ghdx");
		
	}
	/**
	 * Whitespace-only text counts as unset, so "   " returns false just like null.
	 */
	public static boolean isSet(final String checkString) {
		boolean result = false;
		if (checkString != null && checkString.trim().length()>0) {
			result = true;
		}
		return result;
	}

	/**
	 * Null returns false but the empty string returns true, because the loop never runs. Signs and
	 * decimal points fail, so "-5" and "1.5" are rejected.
	 */
	public static boolean isNumeric(final String checkString) {
		boolean result = false;

		if (checkString != null) {
			result = true;
			for (int i = 0; i < checkString.length(); i++) {
				if (!Character.isDigit(checkString.charAt(i))) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * The pattern is compiled again on every call; null and blank input return false before it is
	 * used.
	 */
	public static boolean isEmail(final String checkString) {
		boolean result = false;

		if (isEmpty(checkString)) {
			result = false;
		} else {
			// Compile the regex
			Pattern pattern;
			Matcher matchedString;
			pattern = Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE);
			matchedString = pattern.matcher(checkString);

			if (checkString != null && matchedString.matches())
				result = true;
		}

		return result;
	}

	/**
	 * Empty input returns true because the loop never runs; null input throws a
	 * NullPointerException from length().
	 */
	public static boolean isAlphabet(String checkString) {
		boolean result = true;
		for (int i = 0; i < checkString.length(); i++) {
			if (!Character.isLetter(checkString.charAt(i))) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Expects letter, digit, letter, any character, digit, letter, digit. Index 3 is not checked.
	 * Input shorter than seven characters returns false.
	 */
	protected static boolean isCanadianPostalCode(String postalCode) {
		// The length bounds together require exactly seven characters, so "K1A 0B1" passes while
		// "K1A0B1" is too short.
		return postalCode != null && postalCode.length() >= 7
				&& Character.isLetter(postalCode.charAt(0))
				&& Character.isDigit(postalCode.charAt(1))
				&& Character.isLetter(postalCode.charAt(2))
				&& Character.isDigit(postalCode.charAt(4))
				&& Character.isLetter(postalCode.charAt(5))
				&& Character.isDigit(postalCode.charAt(6))
				&& postalCode.length() <= 7;
	}

	/**
	 * Accepts five digits, or ten characters with any hyphen at index 5, such as "12345-6789".
	 * Lengths are measured on the trimmed text, but the digit checks take substrings of the
	 * untrimmed input.
	 */
	protected static boolean isUSPostalCode(final String postalCode) {
		return postalCode != null && (postalCode.trim().length() == 5 || postalCode.trim().length() == 10)
				&& (postalCode.trim().indexOf(POSTAL_CODE_SEPARATOR) == -1 || postalCode.trim().indexOf(POSTAL_CODE_SEPARATOR) == 5)
				&& StringUtil.hasOnlyDigits(postalCode.substring(0, 5))
				&& (postalCode.trim().length() != 10 || StringUtil.hasOnlyDigits(postalCode.substring(6, 10)));
	}

	/**
	 * Returns true when no validation applies. That covers any country other than CA or US,
	 * including a null country. A blank code for CA or US returns false.
	 */
	public static boolean isPostalCode(final String postalCode, final String countryId) {
		// Holds the result despite its name: true means the code is accepted or needs no check.
		boolean postalCodeRequiresValidation = true;

		// If the postalcode is not specified and the country is the US/CA do
		// not execute the validation
		if (!StringUtil.isSet(postalCode)
				&& (StringUtil.equals("CA", countryId, true) || StringUtil.equals("US", countryId, true))) {
			postalCodeRequiresValidation = false;
		}

		if (postalCodeRequiresValidation) {
			if (StringUtil.equals("CA", countryId, true)) {
				postalCodeRequiresValidation = StringUtil.isCanadianPostalCode(postalCode);
			}
			if (StringUtil.equals("US", countryId, true)) {
				postalCodeRequiresValidation = StringUtil.isUSPostalCode(postalCode);
			}
		}
		return postalCodeRequiresValidation;
	}

	/**
	 * Compares two String values. Static utility method that compares String
	 * values. This is handy since a NullPointerException is avoided. The
	 * boolean flag ignoreCase determines whether the comparison is
	 * case-insensitive. The implementation relies on the String.equals() or
	 * String.equalsIgnoreCase() implementation and returns the corresponding
	 * value.
	 * 
	 * @param pValue1
	 * @param pValue2
	 * @param pIgnoreCase
	 * @return false if either value is null
	 */
	public static boolean equals(String pValue1, String pValue2, boolean pIgnoreCase) {
		// Two nulls give false, unlike String.equals on equal references; isPostalCode relies on
		// this to treat a null country as neither CA nor US.
		boolean result = true;
		if (pValue1 == null || pValue2 == null) {
			result = false;
		} else if (pIgnoreCase) {
			if (!pValue1.equalsIgnoreCase(pValue2)) {
				result = false;
			}
		} else if (!pValue1.equals(pValue2)) {
			result = false;
		}

		return result;
	}

	/**
	 * Null and empty input both return true, unlike isNumeric, which returns false for null.
	 */
	public static boolean hasOnlyDigits(String pValue) {
		boolean result = true;
		if (pValue != null) {
			char[] chars = pValue.toCharArray();
			for (char element : chars) {
				if (!Character.isDigit(element)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Performs a loose validation for phone numbers: any non-null value that
	 * contains no letters is accepted.
	 * 
	 * @param pValue
	 * @return
	 */
	public static boolean isPhoneNumber(String pValue) {
		// Empty input returns true; digits, spaces and punctuation such as "(555) 010-0199" all
		// pass, and any letter fails.
		boolean result = false;
		if (pValue != null) {
			result = true;
			char[] phoneNumberChars = pValue.toCharArray();
			for (char element : phoneNumberChars) {
				// if a letter is present the phone statement is false
				if (Character.isLetter(element)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public static String formatAsPrice(double number, String currencyCode) {
		// The currency code becomes a literal suffix of the DecimalFormat pattern. So 5 with "EUR"
		// gives "5.00 EUR", and with "USD" the prefix below makes it "$5.00 USD". The decimal
		// separator follows the default locale.
		String price = new DecimalFormat("#0.00 " + currencyCode).format(number);
		if ("USD".equals(currencyCode)) {
			price = "$" + price;
		}
		return price;
	}

	public static String formatAsUSD(int number, boolean trim) {
		// US dollars with US separators in any locale. With trim set, 5 becomes "$5.00" and then
		// "$5".
		final NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		// Locale.US gives grouping too, so 1234 becomes "$1,234.00", or "$1,234" when trimmed.
		String strValue = format.format(number);
		if (trim) {
			if (strValue.contains(".")) {
				String cents = strValue.substring(strValue.indexOf(".") + 1);
				if (cents.equals("00")) {
					strValue = strValue.substring(0, strValue.indexOf("."));
				}
			}
		}
		return strValue;
	}

	public static String formatAddress(Practice practice) {
		return formatAddress(practice, false);
	}

	/**
	 * Only the first address line gets the separator: a comma with no space on one line, otherwise
	 * a newline. City and state are added only when both are set. The postal code only follows
	 * them, so a practice with just a postal code yields "Address not available".
	 */
	public static String formatAddress(Practice practice, boolean isSingleLine) {
		StringBuilder address = new StringBuilder();
		if (StringUtil.isSet(practice.getAddressLine1())) {
			address.append(practice.getAddressLine1());
			if (isSingleLine) {
				address.append(",");
			} else {
				address.append("\n");
			}
		}
		if (StringUtil.isSet(practice.getCityName()) && StringUtil.isSet(practice.getStateCode())) {
			address.append(practice.getCityName());
			address.append(", ");
			address.append(practice.getStateCode());
			if (StringUtil.isSet(practice.getPostalCode())) {
				address.append(" ");
				address.append(practice.getPostalCode());
			}
		}
		if (address.length() == 0) {
			address.append("Address not available");
		}
		return address.toString();
	}

	/**
	 * Follows the multi-line layout of the Practice version, always breaking after the first
	 * address line.
	 */
	public static String formatAddress(Physician physician) {
		StringBuilder address = new StringBuilder();
		if (StringUtil.isSet(physician.getAddressLine1())) {
			address.append(physician.getAddressLine1());
			address.append("\n");
		}
		if (StringUtil.isSet(physician.getCityName()) && StringUtil.isSet(physician.getStateCode())) {
			address.append(physician.getCityName());
			address.append(", ");
			address.append(physician.getStateCode());
			if (StringUtil.isSet(physician.getPostalCode())) {
				address.append(" ");
				address.append(physician.getPostalCode());
			}
		}
		if (address.length() == 0) {
			address.append("Address not available");
		}
		return address.toString();
	}

	/**
	 * A space is always inserted, so both names unset give " " and a missing first name leaves a
	 * leading space.
	 */
	public static String formatName(String firstName, String lastName) {
		String formattedName = "";
		if (!StringUtil.isSet(firstName)) {
			firstName = "";
		}
		if (!StringUtil.isSet(lastName)) {
			lastName = "";
		}
		formattedName = firstName + " " + lastName;
		return formattedName;
	}

	/**
	 * A null physician gives "". A non-null salutation is added with a trailing space even when it
	 * is empty.
	 */
	public static String formatName(Physician physician) {
		String formattedName = "";
		if (physician == null) {
			
		} else {
			if (physician.getSalutation() != null) {
				formattedName += physician.getSalutation() + " ";
			}
			formattedName += StringUtil.formatName(physician.getFirstName(), physician.getLastName());
		}
		return formattedName;
	}

	/**
	 * Keeps everything before the last space, so only the final space-separated part is dropped;
	 * text without a space, or null, comes back unchanged.
	 */
	public static CharSequence removeTime(String date) {
		if (date != null && date.contains(" ")) {
			return date.substring(0, date.lastIndexOf(" "));
		} else {
			return date;
		}
	}

	/**
	 * Same layout as the Physician overload but read from the requisition's physician fields;
	 * RequisitionComparator sorts on this text.
	 */
	public static String formatName(Requisition req) {
		String formattedName = "";
		if (req == null) {
			
		} else {
			if (req.getPhysicianSalutaion() != null) {
				formattedName += req.getPhysicianSalutaion() + " ";
			}
			formattedName += StringUtil.formatName(req.getPhysicianFirstName(), req.getPhysicianLastName());
		}
		return formattedName;
	}

	public static String ensureNonNull(final String str) {
		return str == null ? "" : str ;
	}

	public static String ensureNonEmpty(final String str, final String replacement) {
		// Whitespace-only text also returns the replacement.
		return str == null || str.trim().length() <= 0 ? replacement : str;
	}

	public static boolean checkLength(final String str, final int length, final boolean optional) {
		// Measures the trimmed length; when optional is true, a blank or null value passes
		// regardless of length.
		return (optional && !isSet(str)) || (str != null && str.trim().length() >= length);
	}

	public static String formatNodalStatus(final String rawNodalStatus) {
		// Prefix matches are case-sensitive, so "negative (0/3)" stays "Unknown".
		String friendlyNodalStatus = "Unknown";
		if (rawNodalStatus == null) {
			// leave value
		} else if (rawNodalStatus.startsWith("Negative")) {
			friendlyNodalStatus = "Negative";
		} else if (rawNodalStatus.startsWith("Positive")) {
			friendlyNodalStatus = "Positive";
		} else if (rawNodalStatus.startsWith("Micromets")) {
			friendlyNodalStatus = "Micromets";
		}
		return friendlyNodalStatus;
	}

	public static String formatAsPercentage(final double percent) {
		// Expects a fraction: 0.256 becomes 25.6, rounds to 26 and prints "26%".
		return Math.round((percent) * 100) + "%";
	}

	/**
	 * Drops one leading newline, then removes each run from a '<' to the next '>'. So "a<b>c</b>"
	 * gives "ac", while "a<b" keeps "a<b" because the tag never closes. Blank input returns "".
	 */
	public static String removeHtml(final String str) {
		if (str == null || str.trim().length() == 0) {
			return "";
		}
		String text = str;
		if (text.startsWith("\n")) {
			text = text.substring(1);
		}
		StringBuilder buff = new StringBuilder();
		while (text.length() > 0) {
			int idx1 = text.indexOf("<");
			if (idx1 == -1) {
				buff.append(text);
				break;
			} else {
				buff.append(text.substring(0, idx1));
			}

			int idx2 = text.indexOf(">", idx1);
			if (idx2 == -1) {
				// unterminated tag: keep the remaining text as is
				buff.append(text.substring(idx1));
				break;
			}
			text = text.substring(idx2 + 1);
		}
		return buff.toString();
	}

	public static boolean isEmpty(String actual) {
		return !isSet(actual);
	}

	/**
	 * Escape reserved chars in the relative URI.
	 * Items needing escaped are:
	 * - %
	 * - #
	 * - \
	 * - ?
	 * 
	 * @param relativeURI
	 */
	public static String escapeURI(final String relativeURI) {
		// The percent sign is replaced first so the percent signs added by the later replacements
		// are not escaped a second time; null input throws a NullPointerException.
		return relativeURI.replace("%", "%25")
				.replace("#", "%23")
				.replace("\\", "%5C")
				.replace("?", "%3f");
	}

	/**
	 * Reads year-month-day text and writes month/day/year without leading zeros. Parse failures
	 * return "". DateFormat.parse may stop before the end of the text, so trailing characters such
	 * as a time are ignored.
	 */
	public static String formatDateForDisplay(String dateString) {
		String parsedDate = "";
		
		if (StringUtil.isSet(dateString)) {
			final SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
			final SimpleDateFormat df2 = new SimpleDateFormat("M/d/yyyy");
			Date date = null;
			try {
				date = df1.parse(dateString);
			} catch (ParseException pe) {
				return parsedDate;
			}

			if (date != null) {
				parsedDate = df2.format(date);
			}
		}
		return parsedDate;
	}

	/**
	 * Same flow as formatDateForDisplay but keeps the time. Input without a time part fails to
	 * parse and yields "".
	 */
	public static String formatDateTimeForDisplay(String dateString) {
		String parsedDate = "";
		
		if (StringUtil.isSet(dateString)) {
			// HH is the 24-hour field in both patterns.
			final SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			Date date = null;
			try {
				date = df1.parse(dateString);
			} catch (ParseException pe) {
				return parsedDate;
			}

			if (date != null) {
				parsedDate = df2.format(date);
			}
		}
		return parsedDate;
	}
	
	/**
	 * Checks run in order, and any failure returns false: no whitespace, at least four characters,
	 * not in pinDictionary, and no run of three identical characters at the start, so "aaab" fails
	 * but "abaaa" passes. Then an all-alphanumeric pin is rejected only if each char code is one
	 * above the previous, as in "1234" or "abcd". A pin with any other symbol skips that step and
	 * is valid.
	 */
	public static boolean isValidPin(String pin){
		boolean valid=false;
		if(pin != null){
			Pattern regex;
			Matcher matcher;
			regex = Pattern.compile(".*\\s+.*");
			 matcher = regex.matcher(pin);
			 if(!matcher.matches()){
				 regex=Pattern.compile("(.){4,}");
				 matcher=regex.matcher(pin);
				 if(matcher.matches()){
					 if(!pinDictionary.contains(pin)){
						 regex = Pattern.compile("(.)\\1{2,}.*");
						 matcher=regex.matcher(pin);
						 if(!matcher.matches()){
							 regex = Pattern.compile("\\p{Alnum}+");
							 matcher=regex.matcher(pin);
							 if(matcher.matches()){
								 // reject ascending sequences such as "1234" or "abcd"
								 boolean consecutive=true;
								 int lastCh=pin.charAt(0);
								 
								 for (int ii = 1; ii < pin.length(); ii++) {
									 int ch=pin.charAt(ii);
									 if(ch-lastCh !=1){
										 consecutive=false;
										 break;
									 }
									 lastCh=ch;
								 }
								 
								if(!consecutive)
									 valid=true;
							 } else
								 valid=true;
						 }
					 }
				 }
			 }
		}
		return valid;
		
	}
	
	/**
	 * Treats a trailing slash or backslash, "..", or the empty string as a directory; null input
	 * throws a NullPointerException.
	 */
	public static boolean isDir(String s) {
		return s.endsWith("/") || s.endsWith("\\") || "..".equals(s) || s.equals("");
	}

	/**
	 * Every single space becomes its own newline, so two spaces in a row produce a blank line.
	 */
	public static String insertLineBreaks(String lineStr) {
		if (lineStr == null) {
			return null;
		}
		return lineStr.replace(" ", "\n");
	}
}
