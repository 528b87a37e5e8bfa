package com.norlanex.mobile.android;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the start-up, menu and options jobs: the stored state the launcher sets up, idle
 * time, intents crossing the system as on a device, options menus, shown texts.
 */
final class Jobs {
	private Jobs() {
	}

	/** The stored application state, created as the launcher does when there is none. */
	static ApplicationState state() {
		ApplicationState state = ApplicationStateDAO.get().find(RuntimeEnvironment.getApplication());
		if (state == null) {
			ApplicationStateDAO.get().insert(RuntimeEnvironment.getApplication());
			state = ApplicationStateDAO.get().find(RuntimeEnvironment.getApplication());
		}
		return state;
	}

	/** Makes the last stop of a ROL screen lie this many minutes back. */
	static void idle(int minutes) {
		ApplicationState state = state();
		state.setLastOnStopTime(System.currentTimeMillis() - minutes * 60000L);
		ApplicationStateDAO.get().update(RuntimeEnvironment.getApplication(), state);
	}

	/** The intent as the started screen gets it on a device: its extras are copies. */
	static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/** The screen's options menu as the device builds it. */
	static Menu menu(Activity act) {
		Menu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Opens the screen an intent names and checks that it came up without a fatal error. */
	static <T extends Activity> T open(Intent intent) {
		T act = Screens.open(delivered(intent));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertFalse(act.getClass().getSimpleName() + " failed",
				shown != null && shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("Fatal error"));
		return act;
	}

	/** Every text the view shows, one a line. */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
