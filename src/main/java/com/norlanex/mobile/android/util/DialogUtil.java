/*
 * Builds and shows the app's toasts, alert dialogs, input prompts and one blocking progress
 * dialog. The progress dialog is shared static state guarded by the class lock. showProgressDialog
 * creates a dialog only when none is showing and arms an auto-dismiss task on a lazily made
 * Handler. hideProgressDialog dismisses the dialog and removes that pending task. One Toast
 * instance is also shared and updated in place for every icon message, and input dialogs report
 * back through a caller's Handler.
 */
package com.norlanex.mobile.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.mobile.android.GHIApplicationContext;
import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.webi.common.UserProfile;

import java.util.List;

/**
 * Utility class that contains methods for creating and displaying different stuff (messages, dialogs, etc.)
 */
public class DialogUtil {

	/**
	 * Replaced only inside blocks synchronized on DialogUtil.class and never reset to null, so a
	 * dismissed dialog stays referenced until the next show replaces it; volatile lets the dismiss
	 * task read the latest instance without taking the lock.
	 */
	private static volatile ProgressDialog progressDialog;

	/**
	 * Created on the first call and reused afterwards, so it keeps the first caller's context
	 * and layout.
	 */
	private static Toast toast = null;
	
	/**
	 * Milliseconds, as passed to Handler.postDelayed.
	 */
	private static final int PROGRESS_TIMEOUT = 30000;
	
	/**
	 * Created by the first setProgressDismissTimer call and bound to the Looper of the thread
	 * making it, so the dismiss task runs on that thread.
	 */
	private static Handler progressDismissTimer;
	
	// dismiss blocking progress dialog in 30 seconds
	private static Runnable progressDismissTask = new Runnable() {
		public void run() {
			// Dismisses whichever dialog the field holds when the delay expires, without taking
			// the class lock.
			progressDialog.dismiss();
		}
	};

	/**
	 * Displays error message
	 *
	 * @param ctx The context.
	 * @param msg The message.
	 */
	public static void showErrorMessage(Context ctx, String msg) {
		// Goes through the shared icon toast, so the error icon replaces any icon a previous call
		// left on it.
		showToast(ctx, msg, Toast.LENGTH_LONG,  R.drawable.error);
	}

	/**
	 * Displays warning message
	 *
	 * @param ctx The context.
	 * @param msg The message.
	 */
	public static void showWarningMessage(Context ctx, String msg) {
		showToast(ctx, msg, Toast.LENGTH_LONG,  R.drawable.warning);
	}


	/**
	 * Displays progress dialog. Please note that only once instance of progress dialog is displayed.
	 * If it is already displayed, call to this method has no effect.
	 *
	 * @param context Context in which to display the progress dialog.
	 */

	public static void showProgressDialog(Context context) {
		// Delegates with a default title; the one-dialog-at-a-time check lives in the two-argument
		// overload.
		showProgressDialog(context, "Loading...");
	}

    /**
     * Shows a centred toast with an icon to the left of the text. Only the first call builds the
     * view; later calls change its text, duration and icon.
     */
    public static void showToast(Context ctx, String msg, int lengthConstant, int iconResource) {
        // On the first call the default toast view is cast to a LinearLayout and the icon is
        // inserted at index 0, to the left of the text; the else branch depends on child 0 still
        // being that ImageView.
        if (toast == null) {
            toast = Toast.makeText(ctx, msg, lengthConstant);
            toast.setGravity(Gravity.CENTER, 0, 0);
                
            // Customizable toast message
            LinearLayout toastView = (LinearLayout) toast.getView();
            toastView.setOrientation(LinearLayout.HORIZONTAL);
            toastView.setGravity(Gravity.CENTER);
            // Padding is in pixels, in the order left, top, right, bottom.
            toastView.setPadding(18, 14, 18, 22);
                
            Bitmap iconImage = BitmapFactory.decodeResource(ctx.getResources(), iconResource);
            ImageView iconView = new ImageView(ctx);
            iconView.setImageBitmap(iconImage);
            // The 6 px right padding separates the icon from the message text.
            iconView.setPadding(0, 0, 6, 0);
            toastView.addView(iconView, 0);
        }
        else {
            // Later calls reuse the view, and the icon bitmap is decoded again on every call, even
            // when it is the same drawable.
            toast.setText(msg);
            toast.setDuration(lengthConstant);
            ((ImageView) ((LinearLayout) toast.getView()).getChildAt(0)).setImageBitmap(
                    BitmapFactory.decodeResource(ctx.getResources(), iconResource));
        }
        toast.show();
    }

    public static void showProgressDialog(Context context, String message) {
		// The class lock makes the check and the create one step, so two callers cannot both build
		// a dialog.
		synchronized(DialogUtil.class) {
			// A new dialog is built only if none exists yet or the last one was dismissed; while
			// one is visible the call does nothing, so its title stays and the timer is not
			// re-armed.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle(message);
				// The back key cannot close it, so it ends through hideProgressDialog or the
				// auto-dismiss task.
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Armed only when a new dialog is shown, so the 30 s count starts at the first
				// show: a show at 0 s and another call at 20 s still dismiss at 30 s.
				setProgressDismissTimer();
			}
		}
	}

	private static void setProgressDismissTimer() {
		// The no-argument Handler constructor needs a Looper on the calling thread, which is
		// normally the UI thread here.
		if (progressDismissTimer == null) {
			progressDismissTimer = new Handler();
		}
		// Each newly shown dialog posts the same Runnable again.
		progressDismissTimer.postDelayed(progressDismissTask, PROGRESS_TIMEOUT);
	}

	private static void cancelProgressDismissTimer() {
		// progressDismissTimer is non-null here because this is called only when progressDialog is
		// set, and every assignment of progressDialog is followed by setProgressDismissTimer in
		// the same locked block; removeCallbacks drops every pending post of the task.
		progressDismissTimer.removeCallbacks(progressDismissTask);
    }

	/**
	 * Hides previously shown progress dialog.
	 *
	 * @see #showProgressDialog(android.content.Context)
	 */
	public static void hideProgressDialog() {
		synchronized(DialogUtil.class) {
			if (progressDialog != null) {
				// Runs whether or not the dialog is still showing; the field keeps its reference.
				progressDialog.dismiss();
				cancelProgressDismissTimer();
			}
		}
	}

	public static void showErrors(Context ctx, List<String> errors) {
		// A null or empty list shows nothing.
		if (errors == null || errors.isEmpty()) {
			return;
		}
		StringBuilder errorMsg = new StringBuilder();
		errorMsg.append("Errors :");
		for (String error : errors) {
			// The header makes the length positive, so every item starts on a new line: ["A", "B"]
			// becomes "Errors :\n- A\n- B".
			if (errorMsg.length() > 0) {
				errorMsg.append("\n");
			}
			errorMsg.append("- ");
			errorMsg.append(error);
		}
		showErrorMessage(ctx, errorMsg.toString());
	}


	public static void showProgressDialog(Context ctx, String msg, long timeout, final Runnable timeoutAction) {
		// Follows the one-instance rule, so an already visible dialog keeps its own title.
		showProgressDialog(ctx, msg);
		Handler timeoutHandler = new Handler();
		// timeoutAction runs timeout milliseconds later on the calling thread's Looper, apart from
		// the 30 s auto-dismiss, and it is scheduled even when no new dialog was created.
		timeoutHandler.postDelayed(timeoutAction, timeout);
	}

	public static void showSingleChoiceDialog(Context ctx, String title, String[] choices, DialogInterface.OnClickListener choiceListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// A null title leaves the dialog without one.
		if (title != null) {
			builder.setTitle(title);
		}
		// Tapping an item calls choiceListener with that item's index in choices as which.
		builder.setItems(choices, choiceListener);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static void showMultiChoiceDialog(Context ctx, String title, String[] choices, boolean[] checkedItems, View additionalView,
											 DialogInterface.OnClickListener okListener, DialogInterface.OnMultiChoiceClickListener choiceListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		// okListener receives the dialog and the positive button id.
		builder.setPositiveButton("OK", okListener);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		if (additionalView != null) {
			builder.setView(additionalView);
		}
		// Without a choiceListener the choices and checkedItems are not shown at all, leaving only
		// additionalView and the buttons.
		if (choiceListener != null) {
			builder.setMultiChoiceItems(choices, checkedItems, choiceListener);
		}
		builder.show();
	}

	public static void showInfoMessage(Context ctx, String message) {
		showInfoMessage(ctx, message, Toast.LENGTH_LONG);
	}

	public static void showInfoMessage(Context ctx, String message, int displayTime) {
		// A plain toast without an icon that does not touch the shared toast instance; displayTime
		// is a Toast length constant.
		Toast.makeText(ctx, message, displayTime).show();
	}

	/**
	 * Returns an unshown builder so that callers can add a view or replace the OK button before
	 * showing it.
	 */
	public static AlertDialog.Builder createDialog(final Activity act, String title, int iconId, String message, final boolean finishContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(message);
		builder.setTitle(title);
		// -1 means no icon, as the legend dialogs pass.
		if (iconId != -1) {
			builder.setIcon(iconId);
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// With finishContext false, OK only closes the dialog; with true, it also finishes
				// act.
				if (finishContext) {
					act.finish();
				}
			}
		});
		return builder;
	}

	public static AlertDialog.Builder createInfoDialog(Activity act, String message, boolean finishContext) {
		return createDialog(act, "Information", R.drawable.info, message, finishContext);
	}

	public static AlertDialog.Builder createWarningDialog(Activity act, String message, boolean finishContext) {
		return createDialog(act, "Warning", R.drawable.warning, message, finishContext);
	}

	public static AlertDialog.Builder createErrorDialog(Activity act, String message, boolean finishContext) {
		return createDialog(act, "Error", R.drawable.error, message, finishContext);
	}

	public static void showInfoDialog(Activity act, String message, boolean finishContext) {
		// Any blocking progress dialog is dismissed before the message appears.
		hideProgressDialog();
		AlertDialog.Builder dialog = createInfoDialog(act, message, finishContext);
		dialog.show();
	}

	public static void showWarningDialog(Activity act, String message, boolean finishContext) {
		hideProgressDialog();
		AlertDialog.Builder dialog = createDialog(act, "Warning", R.drawable.warning, message, finishContext);
		dialog.show();
	}

	public static void showErrorDialog(Activity act, String message, boolean finishContext) {
		hideProgressDialog();
		AlertDialog.Builder dialog = createDialog(act, "Error", R.drawable.error, message, finishContext);
		dialog.show();
	}

	public static void showInfoDialog(Activity act, String message) {
		// finishContext false: OK closes only the dialog and leaves the activity running.
		showInfoDialog(act, message, false);
	}

	public static void showWarningDialog(Activity act, String message) {
		showWarningDialog(act, message, false);
	}

	public static void showErrorDialog(Activity act, String message) {
		showErrorDialog(act, message, false);
	}

	public static AlertDialog showPinDialog(final Activity act, final Session session, final Handler successCallback) {
		AlertDialog.Builder builder = createPinDialog(act, session, successCallback);
		// create() and then show() come before getButton, which is why the positive button can be
		// reached on the next line.
		AlertDialog dialog = builder.create();
		dialog.show();
		Button defaultButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The keyboard request is posted on the button's message queue to run 200 ms after the
		// dialog is shown.
		defaultButton.postDelayed(new Runnable() {
			public void run() {
				KeyboardUtil.showKeyboard(act);
			}
		}, 200);
		return dialog;
	}

	public static AlertDialog.Builder createPinDialog(final Activity act, final Session session, final Handler successCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("Enter Your GHI PIN");
		
		final EditText pinTextField = createInputTextField(act, true);
        builder.setView(pinTextField);
		// The back key does not close it and OK is its only button, so each exit goes through the
		// PIN check.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				String pin = pinTextField.getText().toString();
				// A changed-PIN profile held by the application context is put into session before
				// authenticatePin runs; with no session or no such profile, the session is left as
				// it was.
				UserProfile changed = ((GHIApplicationContext) act.getApplicationContext()).getChangedPinProfile();
				if (changed != null && session != null) {
					session.setUserProfile(changed);
				}
				if (!AuthenticationUtil.authenticatePin(pin, session)) {
					// Wrong PIN: an error dialog whose OK finishes act and opens the main menu.
					showErrorDialogAndGoToMainMenu(act, session, "Entered PIN is incorrect");
				}
				else {
					// dispatchMessage runs the handler's handleMessage at once on the current
					// thread instead of queuing it; the message carries only default fields.
					successCallback.dispatchMessage(successCallback.obtainMessage());
				}
				// Runs after either branch.
				KeyboardUtil.hideKeyboard(act, pinTextField);
			}
		});
		return builder;
	}

	public static AlertDialog showInputDialog(Activity act, Session session, String title, String message, boolean hideText, final Handler callback) {
		AlertDialog.Builder builder = createInputDialog(act, session, title, message, hideText, callback);
		// builder.show() creates the dialog, shows it and returns it in one step.
		return builder.show();
	}

	public static AlertDialog.Builder createInputDialog(final Activity act, final Session session, String title, String message, boolean hideText, final Handler callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		if (message != null) {
            builder.setMessage(message);
		}

        final EditText textField = createInputTextField(act, hideText);
		builder.setView(textField);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				String input = textField.getText().toString();
				// Delivered synchronously with what = 1 and obj = the entered text, which is ""
				// for an empty field; Cancel sends no message.
				callback.dispatchMessage(callback.obtainMessage(1, input));
				KeyboardUtil.hideKeyboard(act, textField);
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		return builder;
	}

	private static EditText createInputTextField(Activity act, boolean password) {
		EditText textField = new EditText(act);
		textField.setSingleLine(true);
		if (password) {
			// Masks the characters on screen only; getText still returns the typed text.
			textField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		textField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		return textField;
	}

	public static void showErrorDialogAndGoToMainMenu(final Activity act, final Session session, String message) {
		// Built directly instead of through createDialog because its OK always finishes act and
		// navigates; unlike showErrorDialog, it does not hide the progress dialog first.
		AlertDialog.Builder builder = new AlertDialog.Builder(act).
				setMessage(message).
				setTitle("Error").
				setIcon(R.drawable.error).
				setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// The activity is finished first, then act is still used as the context
						// for the navigation call.
						act.finish();
						NavigationHelper.toMainMenu(act, session, true);
					}
				});
		builder.show();
	}

	public static void showAirplaneModeMessage(Activity act, DialogInterface.OnClickListener handler) {
		// setPositiveButton replaces the OK listener that createWarningDialog installed, so
		// handler alone decides what OK does.
		AlertDialog.Builder builder = createWarningDialog(act, "Airplane mode is turned on. Some features may not be available due to no Internet connection.", false);
		builder.setPositiveButton("OK", handler);
		builder.show();
	}

	public static void showNoNetworkMessage(Activity act, DialogInterface.OnClickListener handler) {
		AlertDialog.Builder builder = createWarningDialog(act, "No Internet connection found. Some features may not be available.", false);
		// The same replacement as in the airplane-mode message: handler replaces the default OK
		// action.
		builder.setPositiveButton("OK", handler);
		builder.show();
	}

	public static void showReqFlagLegends(Activity act) {
		// An icon id of -1 and a null message give a titled dialog whose OK only closes it; the
		// table is its entire content.
		AlertDialog.Builder builder = createDialog(act, "What do the icons mean?", -1, null, false);
		TableLayout table = new TableLayout(act);
		table.setPadding(10, 10, 10, 10);
		
		TableRow row1 = new TableRow(act);
		row1.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView greenIcon = new ImageView(act);
		greenIcon.setPadding(2, 2, 5, 2);
		greenIcon.setImageResource(R.drawable.green_circle);
		
		TextView greenText = new TextView(act);
		greenText.setTextColor(act.getResources().getColorStateList(R.color.white));
		greenText.setText("# of open reqs");
        
		// In each row the icon takes column 0 and the label column 1.
		row1.addView(greenIcon, 0);
		row1.addView(greenText, 1);
        table.addView(row1, 0);
		
		TableRow row2 = new TableRow(act);
		row2.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView redIcon = new ImageView(act);
		redIcon.setPadding(2, 2, 5, 2);
		redIcon.setImageResource(R.drawable.red_circle);
		
		TextView redText = new TextView(act);
		redText.setTextColor(act.getResources().getColorStateList(R.color.white));
		redText.setText("# of reqs with \"On Hold\" status");
        
		row2.addView(redIcon, 0);
		row2.addView(redText, 1);
        table.addView(row2, 1);
        
		TableRow row3 = new TableRow(act);
		row3.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView yellowIcon = new ImageView(act);
		yellowIcon.setPadding(2, 2, 5, 2);
		yellowIcon.setImageResource(R.drawable.yellow_triangle);
		
		TextView yellowText = new TextView(act);
		yellowText.setTextColor(act.getResources().getColorStateList(R.color.white));
		yellowText.setText("# of reqs with \"Missing Data\" status");
        
		row3.addView(yellowIcon, 0);
		row3.addView(yellowText, 1);
        table.addView(row3, 2);
        
        builder.setView(table);
        builder.show();
	}

	public static void showReqIconLegends(Activity act) {
		// Same layout as showReqFlagLegends with two rows; the labels are built as TextViews
		// because the message is null.
		AlertDialog.Builder builder = createDialog(act, "What do the icons mean?", -1, null, false);
		TableLayout table = new TableLayout(act);
		table.setPadding(10, 10, 10, 10);
		
		TableRow row1 = new TableRow(act);
		row1.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView redIcon = new ImageView(act);
		redIcon.setPadding(2, 2, 5, 2);
		redIcon.setImageResource(R.drawable.onhold);
		
		TextView redText = new TextView(act);
		redText.setTextColor(act.getResources().getColorStateList(R.color.white));
		redText.setText("Req has \"On Hold\" status");
        
		row1.addView(redIcon, 0);
		row1.addView(redText, 1);
        table.addView(row1, 0);
		
		TableRow row2 = new TableRow(act);
		row2.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView yellowIcon = new ImageView(act);
		yellowIcon.setPadding(2, 2, 5, 2);
		yellowIcon.setImageResource(R.drawable.warning);
		
		TextView yellowText = new TextView(act);
		yellowText.setTextColor(act.getResources().getColorStateList(R.color.white));
		yellowText.setText("Req has \"Missing Data\" status");
        
		row2.addView(yellowIcon, 0);
		row2.addView(yellowText, 1);
        table.addView(row2, 1);
        
        builder.setView(table);
        builder.show();
	}
	
	public static void showReqStatusLegends(Activity act) {
		// Same layout with four rows, one icon for each request status.
		AlertDialog.Builder builder = createDialog(act, "What do the icons mean?", -1, null, false);
		TableLayout table = new TableLayout(act);
		table.setPadding(10, 10, 10, 10);
		
		TableRow row1 = new TableRow(act);
		row1.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView redIcon = new ImageView(act);
		redIcon.setPadding(2, 2, 5, 2);
		redIcon.setImageResource(R.drawable.red_baloon);
		
		TextView redText = new TextView(act);
		redText.setTextColor(act.getResources().getColorStateList(R.color.white));
		redText.setText("Req has \"On Hold\" status");
        
		row1.addView(redIcon, 0);
		row1.addView(redText, 1);
        table.addView(row1, 0);
		
		TableRow row2 = new TableRow(act);
		row2.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView yellowIcon = new ImageView(act);
		yellowIcon.setPadding(2, 2, 5, 2);
		yellowIcon.setImageResource(R.drawable.yellow_baloon);
		
		TextView yellowText = new TextView(act);
		yellowText.setTextColor(act.getResources().getColorStateList(R.color.white));
		yellowText.setText("Req has \"Missing Data\" status");
        
		row2.addView(yellowIcon, 0);
		row2.addView(yellowText, 1);
        table.addView(row2, 1);
        
        TableRow row3 = new TableRow(act);
		row3.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView greenIcon = new ImageView(act);
		greenIcon.setPadding(2, 2, 5, 2);
		greenIcon.setImageResource(R.drawable.green_baloon);
		
		TextView greenText = new TextView(act);
		greenText.setTextColor(act.getResources().getColorStateList(R.color.white));
		greenText.setText("Req has \"In Progress\" status");
        
		row3.addView(greenIcon, 0);
		row3.addView(greenText, 1);
        table.addView(row3, 2);
        
        TableRow row4 = new TableRow(act);
		row4.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView grayIcon = new ImageView(act);
		grayIcon.setPadding(2, 2, 5, 2);
		grayIcon.setImageResource(R.drawable.grey_baloon);
		
		TextView grayText = new TextView(act);
		grayText.setTextColor(act.getResources().getColorStateList(R.color.white));
		grayText.setText("Req has \"Closed\" status");
        
		row4.addView(grayIcon, 0);
		row4.addView(grayText, 1);
        table.addView(row4, 3);
        
        builder.setView(table);
        builder.show();
	}

	public static void showLoginDialog(Context ctx, String title, String usernamePrompt, String passwordPrompt, final Handler callback) {
		AlertDialog.Builder loginDialog = new AlertDialog.Builder(ctx);
		loginDialog.setTitle(title);
		TableLayout fieldPanel = new TableLayout(ctx);
        // Column 1 holds the edit fields and stretches to use the width the labels leave.
        fieldPanel.setColumnStretchable(1, true);
        
        TableRow row1 = new TableRow(ctx);
        TextView nameLabel = new TextView(ctx);
        nameLabel.setTextColor(ctx.getResources().getColorStateList(R.color.white));
        nameLabel.setText(usernamePrompt);
        
        final EditText nameField = new EditText(ctx);
        nameField.setSingleLine(true);
        nameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        row1.addView(nameLabel);
        // The field's layout width is set to 120 px; the stretchable column can still widen it.
        row1.addView(nameField, 120, LayoutParams.WRAP_CONTENT);
        
        TableRow row2 = new TableRow(ctx);
        TextView passLabel = new TextView(ctx);
        passLabel.setTextColor(ctx.getResources().getColorStateList(R.color.white));
        passLabel.setText(passwordPrompt);
        
        final EditText passField = new EditText(ctx);
        passField.setSingleLine(true);
        passField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // A fresh PasswordTransformationMethod masks the password as it is typed.
        passField.setTransformationMethod(new PasswordTransformationMethod());
        row2.addView(passLabel);
        row2.addView(passField, 120, LayoutParams.WRAP_CONTENT);
        
        fieldPanel.addView(row1);
        fieldPanel.addView(row2);
        
        loginDialog.setView(fieldPanel);
		loginDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String[] login = new String[] { 
					nameField.getText().toString(), passField.getText().toString() 
				};
				// sendMessage queues the message on the handler's Looper with what = 1 and obj =
				// String[]{username, password}, in that order.
				callback.sendMessage(callback.obtainMessage(1, login));
			}
		});

		loginDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel queues what = 2 with no obj, unlike the input dialog, whose Cancel sends
				// nothing.
				callback.sendMessage(callback.obtainMessage(2));
			}
		});

		loginDialog.show();
	}


	public static void showViewInDialog(Context ctx, View view, String title, String message, final Handler onClose) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// Title and message are both optional; the view is always set.
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		builder.setView(view);

		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// onClose may be null; when given it receives what = 1 after Close is pressed.
				if (onClose != null) {
					onClose.sendMessage(onClose.obtainMessage(1));
				}
			}
		});
        
		// The window attributes are read after show(), once the dialog window exists.
		AlertDialog dialog = builder.show();
		// autoresize dialog box to fill available area
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes first means only the width and height change when they
		// are written back.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;		
		dialog.getWindow().setAttributes(lp);
		
	}
}
