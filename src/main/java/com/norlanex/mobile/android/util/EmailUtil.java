/*
 * Opens a compose screen in one specific external email component, addressed to the given
 * recipient, or warns when no installed component can handle that intent.
 */
package com.norlanex.mobile.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Simple email utility.
 */
public class EmailUtil {

	public static void composeGoodEmail(Context ctx, String recepient) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.good.android.gfe", "com.good.android.ui.LaunchEmailEditActivity"));
		intent.setAction("android.intent.action.SENDTO");
		intent.putExtra("email_address",recepient);
		// The warning branch casts ctx to Activity, so callers that might reach it must pass an
		// Activity.
		boolean goodAvailable = Config.isIntentAvailable(ctx, intent);
		if (goodAvailable) {
			ctx.startActivity(intent);
		}
		else {
			DialogUtil.showWarningDialog((Activity)ctx, "\"Good for Enterprise\" application is required for this feature.");
		}
	}
}
