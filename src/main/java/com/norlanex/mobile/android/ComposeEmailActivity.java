/*
 * Lets the user email a shared file. The launching intent supplies the file's type, name and path,
 * and the session supplies the sender's LDAP name and the decrypted LDAP password. onCreate fills
 * the screen (an icon chosen by file type, the file name, and a sender address built from the LDAP
 * name) and wires Send and Cancel. Send passes the recipient, subject and body, with the
 * credentials and file path, to the web gateway. The reply arrives on a Handler, where a true
 * Boolean means the email was sent, and the activity closes after showing the result.
 */
package com.norlanex.mobile.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.Encryption;
import com.norlanex.mobile.android.util.FileUtil;

public class ComposeEmailActivity extends BaseActivity {
    /**
     * User's name.
     */
    private String username;
    /**
     * User's email's password.
     */
    private String password;
    /**
     * File type.
     */
    private String fileType;
    /**
     * File name.
     */
    private String fileName;
    /**
     * Path to the file.
     */
    private String filePath;
    /**
     * File's type icon.
     */
    private ImageView fileIcon;
    /**
     * File's name value field.
     */
    private TextView fileValue;
    /**
     * Sender's data field.
     */
    private TextView fromValue;
    /**
     * Receiver's data field.
     */
    private EditText toValue;
    /**
     * Subject field.
     */
    private EditText subjectValue;
    /**
     * Optional message.
     */
    private EditText bodyValue;
    /**
     * Send button.
     */
    private Button sendButton;
    /**
     * Cancel button.
     */
    private Button cancelButton;
    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onCreate() {
        setContentView(R.layout.email);
        // getStringExtra returns null for any extra the caller did not set.
        fileType = getIntent().getStringExtra("fileType");
        fileName = getIntent().getStringExtra("fileName");
        filePath = getIntent().getStringExtra("filePath");
        // Needs a session with a user profile; the name is read once here and reused by sendEmail.
        username = session.getUserProfile().getLdapName();
        // Decrypted once at creation and kept in a field, so sendEmail can pass it without
        // touching the session again.
        password = Encryption.decrypt(session.getLdapPassword());
        fileIcon = (ImageView) findViewById(R.id.fileIcon);
        fileValue = (TextView) findViewById(R.id.fileValue);
        fromValue = (TextView) findViewById(R.id.fromValue);
        toValue = (EditText) findViewById(R.id.toValue);
        subjectValue = (EditText) findViewById(R.id.subjectValue);
        bodyValue = (EditText) findViewById(R.id.bodyValue);
        sendButton = (Button) findViewById(R.id.sendButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        // Hide keyboard on click on background
        findViewById(R.id.emailMainPanel).setOnClickListener(new View.OnClickListener() {

            // Tapping the panel background hides the soft keyboard; the token from toValue names
            // the window that all the fields share.
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(toValue.getWindowToken(), 0);
            }
        });

        fileIcon.setImageResource(FileUtil.findImageResourceByFileType(fileType));
        fileValue.setText(fileName);
        // Display only: sendEmail passes username, not this text.
        fromValue.setText(username + "@company.example");
        sendButton.setOnClickListener(new Button.OnClickListener() {


            public void onClick(View v) {
                sendEmail();
            }
        });
        cancelButton.setOnClickListener(new Button.OnClickListener() {


            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Sends email to the server.
     */
    protected void sendEmail() {
        // Fields are sent as typed, with no checks, so empty strings reach the gateway.
        String to = toValue.getText().toString();
        String subject = subjectValue.getText().toString();
        String body = bodyValue.getText().toString();
        // Shown before the asynchronous call and hidden in the handler once the reply arrives.
        DialogUtil.showProgressDialog(this, "Sending...");
        WebGatewayService.get().emailSharedDocument(session.getAccountName(), username, password, to,
                subject, body, filePath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The finally hides the dialog even if the cast or the message throws; on the
                // normal path it is hidden twice.
                try {
                    DialogUtil.hideProgressDialog();
                    // A null or false reply both produce the error message.
                    Boolean success = (Boolean) msg.obj;
                    DialogUtil.showInfoMessage(ComposeEmailActivity.this,
                            success != null && success.booleanValue() ? "Email sent"
                                    : "Email was not sent due to error");
                    // Closes after either outcome, so after a failed send the user reopens the
                    // screen and types the message again.
                    ComposeEmailActivity.this.finish();
                } finally {
                    DialogUtil.hideProgressDialog();
                }
            }
        });
    }
}
