/*
 * Shows the first error of a non-empty list in a dialog that finishes the activity on OK, and
 * reports whether it did.
 */
package com.norlanex.mobile.android.util;

import android.app.Activity;

import java.util.List;

public class ErrorUtil {

	public static boolean showResponseError(Activity act, List<String> errors) {
		boolean hasErrors = false;
		if (errors != null && !errors.isEmpty()) {
			DialogUtil.showErrorDialog(act, errors.get(0), true);
			hasErrors = true;
		}    	
		return hasErrors;
	}
}
