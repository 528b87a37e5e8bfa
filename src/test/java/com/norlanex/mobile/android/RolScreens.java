package com.norlanex.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;


import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Ways into the ROL screens as a user takes them: from the launcher through ROL login.
 */
final class RolScreens {
	private RolScreens() {
	}

	/** The ROL menu after start-up and ROL login with the account's PIN. */
	static ROLMenuActivity rolMenu() {
		Screens.addDeviceAccount(Screens.ACCOUNT);
		MainMenuActivity main = Jobs.open(Screens.nextStarted(Robolectric.buildActivity(BootstrapActivity.class).setup().get()));
		main.findViewById(R.id.menuRolLoginButton).performClick();
		Screens.answer(Screens.dialog("Enter Your GHI PIN"), Screens.PIN);
		return Jobs.open(Screens.nextStarted(main));
	}

	/** The screen an options menu item opens. */
	static <T extends Activity> T fromMenu(Activity act, int itemId) {
		shadowOf(act).clickMenuItem(itemId);
		return Jobs.open(Screens.nextStarted(act));
	}

	/** The text fields under a view, in order. */
	static List<EditText> fields(View root) {
		List<EditText> fields = new ArrayList<EditText>();
		if (root instanceof EditText) {
			fields.add((EditText) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				fields.addAll(fields(((ViewGroup) root).getChildAt(i)));
			}
		}
		return fields;
	}

	/** A list's row as the list shows it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
