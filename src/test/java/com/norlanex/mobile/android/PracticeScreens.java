package com.norlanex.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.util.LocationListenerManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Practice and physician screens' start: the device after login with GPS on, the ROL menu, fixes.
 */
final class PracticeScreens {
	private PracticeScreens() {
	}

	/** The ROL menu of the logged-in account, GPS on; the app keeps one location manager. */
	static ROLMenuActivity rolMenu() throws ReflectiveOperationException {
		Screens.addDeviceAccount(Screens.ACCOUNT);
		ApplicationStateDAO.get().insert(RuntimeEnvironment.getApplication());
		java.lang.reflect.Field instance = LocationListenerManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return Screens.open(ROLMenuActivity.class, Screens.login());
	}

	/** A new accurate GPS fix. */
	static void moveTo(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		shadowOf(locationManager()).simulateLocation(fix);
		Screens.waitUntil(() -> true);
	}

	/** Clicks a menu button and opens the screen it leads to. */
	static <T extends android.app.Activity> T click(android.app.Activity act, int button) {
		act.findViewById(button).performClick();
		return Screens.open(Screens.nextStarted(act));
	}

	static Session sessionOf(android.content.Intent intent) {
		return (Session) intent.getSerializableExtra("session");
	}

	static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}
}
