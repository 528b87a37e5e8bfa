package com.norlanex.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.host.DeviceShadows;
import com.norlanex.mobile.android.service.HttpConnectionManager;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.webi.common.LoginResponse;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the screens as a user does: the device's account, the next started screen, dialogs.
 */
public final class Screens {
	/** The stand-in's active sales account and its PIN. */
	public static final String ACCOUNT = "rep@example.com";
	public static final String PIN = "1357";

	private Screens() {
	}

	public static void addDeviceAccount(String name) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
	}

	/** Runs the main looper until the condition holds (the server's replies arrive on workers). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The next screen the activity starts, once it has started one. */
	public static Intent nextStarted(Activity act) {
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * Opens the screen an intent names, as the device would, and lets the requests it starts finish
	 * (the app drops a request while another runs; a user taps once the screen has loaded).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T screen = Robolectric.buildActivity(cls, intent).setup().get();
			waitUntil(() -> !HttpConnectionManager.get().isExecuting());
			return screen;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a screen with the session extra, as NavigationHelper does. */
	public static <T extends Activity> T open(Class<T> cls, Session session) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("session", session);
		return open(intent);
	}

	/** The session of the account after ROL login. */
	public static Session login() {
		LoginResponse response = (LoginResponse) StubServer.reply(h -> WebGatewayService.get().login(ACCOUNT, h));
		Session session = new Session();
		session.setUserProfile(response.getUser());
		return session;
	}

	/** The newest dialog once one with this title or message text is showing. */
	public static AlertDialog dialog(String text) {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& text.equals(String.valueOf(textOf((AlertDialog) ShadowDialog.getLatestDialog()))));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static CharSequence textOf(AlertDialog dialog) {
		CharSequence message = shadowOf(dialog).getMessage();
		return message != null && message.length() > 0 ? message : shadowOf(dialog).getTitle();
	}

	/** Types into the dialog's first field and presses its OK button. */
	public static void answer(Dialog dialog, String text) {
		if (text != null) {
			first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		}
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the toast last shown, or null. */
	public static String toast() {
		Toast toast = DeviceShadows.ToastShadow.getLatestToast();
		return toast == null ? null : first(toast.getView(), TextView.class).getText().toString();
	}

	public static <V extends View> V first(View root, Class<V> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = first(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
