/*
 * Opens the PAS screen from the ROL menu and plays the portal's finished login page into the
 * screen's WebViewClient, using a WebView whose title is fixed. The screen then either asks for a
 * login in a dialog or, once a login is saved, signs in at once by loading a javascript: URL that
 * fills and submits the page's form. The test checks that URL, the text keyboard on the dialog
 * fields, whether the login is saved, and that a saved login raises no new dialog.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.service.StubServer;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The PAS portal from the ROL menu: a web page whose login form the screen fills in.
 */
@RunWith(RobolectricTestRunner.class)
public class PASActivityTest {
	@Rule
	public StubServer server = new StubServer();

	/**
	 * The expected script: the user name and password go into the form's n and p fields, with the
	 * apostrophe escaped, then the form is submitted.
	 */
	private static final String SIGN_IN = "javascript:document.f.n.value='pat';document.f.p.value='it\\'s';document.f.submit();";

	/** The portal has served its login page. */
	private static void loginPageFinished(PASActivity act, WebView webView) {
		// Only the title is overridden; this page, not the screen's own WebView, is what the
		// client receives.
		WebView page = new WebView(act) {
			@Override
			public String getTitle() {
				return "Quadax Portal Login";
			}
		};
		// Calls the client directly, as the engine would when the page finishes loading.
		shadowOf(webView).getWebViewClient().onPageFinished(page, "http://www.quadax.com/user/");
	}

	private static void signIn(boolean remember) {
		AlertDialog dialog = Screens.dialog("Enter PAS login");
		List<EditText> fields = RolScreens.fields(dialog.getWindow().getDecorView());
		for (EditText field : fields) {
			EditorInfo keyboard = new EditorInfo();
			// Creating an input connection fills the EditorInfo with the field's input type.
			field.onCreateInputConnection(keyboard);
			assertEquals("the keyboard types text", InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
		}
		fields.get(0).setText("pat");
		fields.get(1).setText("it's");
		Screens.first(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(remember);
		Screens.answer(dialog, null);
	}

	@Test
	public void theLoginPageSignsInWithTheSavedLoginElseAsksForIt() {
		ROLMenuActivity menu = RolScreens.rolMenu();
		menu.findViewById(R.id.menuQuadaxButton).performClick();
		PASActivity act = Jobs.open(Screens.nextStarted(menu));
		WebView webView = act.findViewById(R.id.pasWebView);
		assertEquals("http://www.quadax.com/user/", shadowOf(webView).getLastLoadedUrl());

		loginPageFinished(act, webView);
		// Not remembered: the script is loaded, but no user name is stored.
		signIn(false);
		assertEquals(SIGN_IN, shadowOf(webView).getLastLoadedUrl());
		assertNull(ApplicationStateDAO.get().find(act).getPasUserName());

		loginPageFinished(act, webView);
		// Remembered: the user name and password are saved in the state as typed.
		signIn(true);
		ApplicationState saved = ApplicationStateDAO.get().find(act);
		assertEquals("pat", saved.getPasUserName());
		assertEquals("it's", saved.getPasPassword());

		int dialogs = ShadowDialog.getShownDialogs().size();
		// Loads another URL so the check below sees the script loaded anew, not left over from
		// before.
		webView.loadUrl("about:blank");
		loginPageFinished(act, webView);
		assertEquals(SIGN_IN, shadowOf(webView).getLastLoadedUrl());
		// The dialog count is unchanged, so the saved login was used without asking.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
