/*
 * Validation, the request and the reply handling run in sequence from one button press. The button
 * runs executeChangePassword, which checks the three fields with getValidationMsg and stops at an
 * alert when any rule fails. Otherwise it shows a progress dialog and requestChangePassword posts
 * the three values with the stored user's token. On success the stored email login, if it has a
 * password, takes the new password, and the screen finishes once the reply's message is dismissed.
 * On failure showFailure picks the message and sends token errors to the re-login dialog instead.
 */
package com.braravia.inti.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braravia.inti.R;
import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.model.MessageResponse;
import com.braravia.inti.model.Response;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Lets the signed-in user replace the password: the current one, the new one and its
 * confirmation are checked here and posted with the user's token. The screen closes once the user
 * has read the server's answer.
 */
public class ChangePasswordActivity extends BaseActivity {

    /**
     * Bound in initializeComponent from the activity's layout.
     */
    private EditText currentPasswordET, newPasswordET, confirmPasswordET;
    private Button changePasswordBt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeComponent, since findViewById only finds views
        // of the content already set.
        setContentView(R.layout.activity_change_password);

        initializeToolbar(getString(R.string.title_change_password));
        setupBackMenu();

        initializeComponent();
    }

    private void initializeComponent() {
        currentPasswordET = (EditText) findViewById(R.id.edit_text_current_password);
        newPasswordET = (EditText) findViewById(R.id.edit_text_new_password);
        confirmPasswordET = (EditText) findViewById(R.id.edit_text_confirm_password);
        changePasswordBt = (Button) findViewById(R.id.btn_change_password);

        changePasswordBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeChangePassword();
            }
        });
    }

    private void executeChangePassword() {
        // The text goes to validation and to the server as typed; nothing here trims it.
        String current = currentPasswordET.getText().toString();
        String password = newPasswordET.getText().toString();
        String confirm = confirmPasswordET.getText().toString();

        String msg = getValidationMsg(current, password, confirm);
        if (!StringUtil.isNullOrEmpty(msg)) {
            createAlertDialog(msg);
            return;
        }

        // Shown only after validation passes; both response callbacks dismiss it.
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_loading_please_wait));
        requestChangePassword(current, password, confirm);
    }

    /**
     * Returns an empty string when everything is filled in, the new password has at least 8
     * characters and the confirmation matches it. Empty fields are listed by title first.
     */
    private String getValidationMsg(String current, String password, String confirm) {
        // With the current field empty and the others filled, this becomes the fill-up text, then
        // the current-password title and one newline, and the trailing newline is then cut.
        String msg = "";

        if (StringUtil.isNullOrEmpty(current)) {
            msg += getString(R.string.title_current_password) + "\n";
        }
        if (StringUtil.isNullOrEmpty(password)) {
            msg += getString(R.string.title_new_password) + "\n";
        }
        if (StringUtil.isNullOrEmpty(confirm)) {
            msg += getString(R.string.title_confirm_password) + "\n";
        }

        if (!StringUtil.isNullOrEmpty(msg)) {
            msg = getString(R.string.msg_pls_fill_up) + msg;
        } else if (password.length() < 8) {
            msg = getString(R.string.validation_password_format_invalid) + "\n";
        } else if (!password.equals(confirm)) {
            msg = getString(R.string.validation_password_not_same) + "\n";
        }

        // Drops the last newline.
        if (!StringUtil.isNullOrEmpty(msg)) {
            // Every branch above ends msg with exactly one "\n", so cutting one character removes
            // just that newline.
            msg = msg.substring(0, msg.length() - 1);
        }
        return msg;
    }

    /**
     * password is final because the success callback reads it to update the stored login.
     */
    private void requestChangePassword(String current, final String password, String confirm) {
        JsonObject json = new JsonObject();
        json.addProperty("current_password", current);
        json.addProperty("password", password);
        // The confirmation is sent as well, though it was already matched to the new password
        // above.
        json.addProperty("password_confirmation", confirm);

        new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();

                // Fingerprint sign-in replays the stored credentials, so they get the new
                // password.
                EmailLogin emailLogin = LocalCacheManager.getEmailLogin(ChangePasswordActivity.this);
                // Credentials are rewritten only when a password was stored; the stored email is
                // kept.
                if (emailLogin != null && !StringUtil.isNullOrEmpty(emailLogin.getPassword())) {
                    LocalCacheManager.saveEmailLogin(ChangePasswordActivity.this,
                            new EmailLogin(emailLogin.getEmail(), password));
                }

                MessageResponse response = new Gson().fromJson(result, MessageResponse.class);
                createAlertDialog(response.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen stays open until the user acknowledges the server's message.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final String result) {
                // The dialog is built on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showFailure(result);
                    }
                });
            }
        }).callApiRequest(ChangePasswordActivity.this, RequestUtil.POSTRequestWithToken(
                getString(R.string.api_change_password, getString(R.string.server_url)), json,
                LocalCacheManager.getUser(this).getToken()));
    }

    /**
     * Shows the server's message, or its error code when it sends no message. A plain text
     * failure (no connection, server error) is shown as it is.
     */
    private void showFailure(String result) {
        // The raw result is the fallback when it is not JSON or carries neither field.
        String msg = result;
        try {
            Response response = new Gson().fromJson(result, Response.class);
            if (response != null && !StringUtil.isNullOrEmpty(response.getMessage())) {
                msg = response.getMessage();
            } else if (response != null && !StringUtil.isNullOrEmpty(response.getError())) {
                msg = response.getError();
            }
        } catch (Exception e) {
            // not JSON
        }

        // Matching ignores case and looks inside the message, so "TOKEN_EXPIRED" or a longer text
        // containing "token_not_provided" both lead to the re-login dialog.
        if (msg.toLowerCase().contains("token_not_provided") || msg.toLowerCase().contains("token_expired")) {
            alertTokenDialog(ChangePasswordActivity.this, "Please Login again");
        } else {
            createAlertDialog(msg);
        }
    }
}
