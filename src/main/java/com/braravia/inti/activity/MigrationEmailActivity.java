/*
 * Lets a signed-in user set an email and password for their account, then signs them in with those
 * credentials and opens the dashboard. The user arrives as JSON in the launching intent and is
 * parsed in onCreate; that user's token authorises the migrate request. When the create-account
 * button is pressed, the fields are checked locally and posted to the migrate endpoint. Success
 * leads to an email login, caching of the returned user, an optional fingerprint prompt and push
 * registration. A spice profile request then runs, and its success opens the dashboard and
 * finishes this screen. The progress dialog is shown before each network step and dismissed in the
 * success and failure callbacks.
 */
package com.braravia.inti.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.biometric.BiometricUtils;
import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.model.Migrate;
import com.braravia.inti.model.Response;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.google.gson.Gson;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import okhttp3.Request;

public class MigrationEmailActivity extends BaseActivity {

    /**
     * Extra key that newInstance writes and onCreate reads, so both sides must use it for the JSON
     * user string.
     */
    private static final String USER = "USER";

    private EditText mEmailET, mPasswordET, mConfirmET;
    private ImageView mConfirmIV, mPasswordIV;
    private Button mCreateAccBTN;

    /**
     * Replaced in onCreate by the user parsed from the intent; requestMigration reads its token,
     * so it must be set before the button can trigger a request.
     */
    private User user = new User();

    /**
     * Current reveal state of each password field, flipped by its eye icon.
     */
    private boolean isPwdShow = false, isConfirmShow = false;

    /**
     * Expects the user already serialized to JSON, because onCreate parses the extra back with
     * Gson into a User.
     */
    public static Intent newInstance(Context context, String mUser) {
        Intent intent = new Intent(context, MigrationEmailActivity.class);
        intent.putExtra(USER, mUser);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_email_activity);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setupTransparentBackMenu();

        Gson gson = new Gson();
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry the USER extra, as built by newInstance.
        String loggedInUser = bundle.getString(USER);
        user = gson.fromJson(loggedInUser, User.class);

        initializeComponent();
        // Prefills the email field only when the passed user already has one; otherwise the field
        // keeps its layout default.
        if (!StringUtil.isNullOrEmpty(user.getEmail())) {
            mEmailET.setText(user.getEmail());
        }
    }

    /**
     * The progress dialog appears before validation, so on invalid input it is dismissed again
     * before the alert lists the problems; an empty message means the input passed.
     */
    private void executeLoginEvent() {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_authenticating_user));
        Migrate migrate = getMigrateData();
        String msg = getValidationMsg(migrate);
        if (StringUtil.isNullOrEmpty(msg)) {
            requestMigration(migrate);
        } else {
            dismissProgressDialog();
            createAlertDialog(msg);
        }
    }

    private Migrate getMigrateData() {
        String email = mEmailET.getText().toString();
        String password = mPasswordET.getText().toString();
        String confirm = mConfirmET.getText().toString();
        Migrate migrate = new Migrate(email, password, confirm);
        return migrate;
    }

    /**
     * Appends one newline-terminated line per problem, so several problems show together. For
     * example, an empty email plus password "abc" yields the title_email text and the
     * password-format text. An empty email adds the title string rather than the format message.
     */
    private String getValidationMsg(Migrate mMigrate) {
        String msg = "";

        if (StringUtil.isNullOrEmpty(mMigrate.getEmail())) {
            msg += getString(R.string.title_email) + "\n";
        } else {
            if (!StringUtil.isValidEmail(mMigrate.getEmail())) {
                msg += getString(R.string.validation_email_format_invalid) + "\n";
            }
        }

        // Both fields need at least 8 characters before they are compared. Password "abcdefgh"
        // with confirm "abcdefgi" passes the length check and then gets the not-same message;
        // "abc" with "abc" fails on length alone.
        if (StringUtil.isNullOrEmpty(mMigrate.getPassword()) || mMigrate
                .getPassword().length() < 8 || StringUtil.isNullOrEmpty
                (mMigrate.getConfirm()) || mMigrate.getConfirm().length() < 8) {
            msg += getString(R.string.validation_password_format_invalid) + "\n";
        } else {
            if (!mMigrate.getConfirm().equals(mMigrate.getPassword())) {
                msg += getString(R.string.validation_password_not_same) + "\n";
            }
        }
        return msg;
    }

    /**
     * Posts the email, password and confirmation with the user's token; success chains into
     * requestLogin through the alert's button.
     */
    private void requestMigration(Migrate mMigrate) {
        OkHttpListener okHttpListener = new OkHttpListener(new OkHttpListener
                .onResponseListener() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                createAlertDialog("Your account has been successfully created. You can now use " +
                        "your email and password for future sign in.", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialogWithCustomizedMsg(getString(R.string
                                .msg_authenticating_user));
                        // Rebuilds the login from the current field text when the alert is tapped,
                        // not from mMigrate, so edits made after submitting would be used.
                        EmailLogin mEmailLogin = new EmailLogin(mEmailET.getText().toString(),
                                mPasswordET.getText().toString());
                        requestLogin(mEmailLogin);
                    }
                });
            }

            @Override
            public void onFailure(String result) {
                dismissProgressDialog();

                Gson gson = new Gson();
                // The failure body is parsed as a Response and its message field is shown; a
                // message equal to the no_network resource gets the network dialog instead.
                Response response = gson.fromJson(result, Response.class);
                String msg = response.getMessage();

                if (msg.equals(getString(R.string.no_network))) {
                    createNetworkAlertDialog(msg, MigrationEmailActivity.this);
                } else {
                    // Turns known server error codes into readable text by case-insensitive
                    // substring match; any other message is shown unchanged.
                    if (msg.toLowerCase().contains("invalid_credentials")) {
                        msg = "Login credentials are invalid";
                    } else if (msg.toLowerCase().contains("token_not_provided") || msg
                            .toLowerCase().contains("token_expired")) {
                        msg = "Please Login again";
                    }
                    createAlertDialog(msg);
                }
            }

            @Override
            public void onLoading() {

            }
        });

        // The URL comes from formatting the api_migrate resource with server_url.
        Request request = RequestUtil.POSTRequestWithToken(getString(R.string
                .api_migrate, getString(R.string.server_url)), mMigrate, user.getToken());
        okHttpListener.callApiRequest(MigrationEmailActivity.this, request);
    }

    /**
     * Signs in with the new credentials; on success it caches the user and then runs
     * startAuthenticatedScreen and userDetailRequestion, with or without the fingerprint prompt
     * first.
     */
    private void requestLogin(EmailLogin mEmailLogin) {
        OkHttpListener httpListener = new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();

                Gson gson = new Gson();
                final User loggedInUser = gson.fromJson(result, User.class);
                LocalCacheManager.saveUser(MigrationEmailActivity.this, loggedInUser);
                // Offers fingerprint sign-in only when permission, enrolled fingerprint, hardware
                // and SDK checks all pass and it has not already been enabled. Either button still
                // continues to push registration and the profile fetch; only the positive one
                // stores the credentials and the enabled flag.
                if (BiometricUtils.isPermissionGranted(MigrationEmailActivity.this) && BiometricUtils.isFingerprintAvailable(MigrationEmailActivity
                        .this) && BiometricUtils.isHardwareSupported(MigrationEmailActivity
                        .this) && BiometricUtils.isSdkVersionSupported()
                        && !LocalCacheManager.getIsTouchIdAllowed(MigrationEmailActivity.this)) {
                    createTouchIdDialog(getString(R.string.touchid_dialog), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LocalCacheManager.saveEmailLogin(MigrationEmailActivity
                                    .this, mEmailLogin);
                            LocalCacheManager.saveIsTouchIdAllowed(MigrationEmailActivity.this,
                                    true);
                            startAuthenticatedScreen(loggedInUser);
                            userDetailRequestion();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAuthenticatedScreen(loggedInUser);
                            userDetailRequestion();
                        }
                    });
                } else {
                    // When fingerprint sign-in was enabled earlier, overwrites the stored
                    // credentials with the ones just used.
                    if (LocalCacheManager.getIsTouchIdAllowed(MigrationEmailActivity.this)) {
                        LocalCacheManager.saveEmailLogin(MigrationEmailActivity.this, mEmailLogin);
                    }
                    startAuthenticatedScreen(loggedInUser);
                    LogFacebookEvent(getString(R.string.log_sign_in), false);
                    userDetailRequestion();
                }
            }

            @Override
            public void onFailure(String result) {
                dismissProgressDialog();

                Gson gson = new Gson();
                Response errorResponse = gson.fromJson(result, Response.class);
                // Unlike the migrate failure, this reads the error field of the Response, not the
                // message field.
                String msg = errorResponse.getError();

                if (msg.equals(getString(R.string.no_network))) {
                    createNetworkAlertDialog(msg, MigrationEmailActivity.this);
                } else {
                    if (msg.toLowerCase().contains("invalid_credentials")) {
                        msg = "Login credentials are invalid";
                    } else if (msg.toLowerCase().contains("token_not_provided") || msg
                            .toLowerCase().contains("token_expired")) {
                        msg = "Please Login again";
                    }
                    createAlertDialog(msg);
                }
            }

            @Override
            public void onLoading() {

            }
        });

        Request request = RequestUtil.POSTRequest(getString(R.string.api_email_login,
                getString(R.string.server_url)), mEmailLogin);
        httpListener.callApiRequest(MigrationEmailActivity.this, request);
    }

    /**
     * Saves the user again and registers the push token; the profile fetch is started separately
     * by the callers.
     */
    private void startAuthenticatedScreen(User loggedInUser) {
        LocalCacheManager.saveUser(MigrationEmailActivity.this, loggedInUser);
        registerPushTokenRequest();
    }

    private void userDetailRequestion() {
        UserDetailRequest request = new UserDetailRequest(MigrationEmailActivity.this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // Runs with a null cache key and ALWAYS_RETURNED duration; the outcome reaches
        // userDetailRequestListener, which handles the dashboard navigation.
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_RETURNED, new
                userDetailRequestListener());
    }

    private void initializeComponent() {
        mEmailET = (EditText) findViewById(R.id.edit_text_email);
        mPasswordET = (EditText) findViewById(R.id.edit_text_password);
        mConfirmET = (EditText) findViewById(R.id.edit_text_confirm);
        mCreateAccBTN = (Button) findViewById(R.id.btn_create_account);
        mConfirmIV = (ImageView) findViewById(R.id.img_show_confirm);
        mPasswordIV = (ImageView) findViewById(R.id.img_show_password);

        // Each eye icon toggles plain or masked text on its own field and swaps the icon to match.
        mPasswordIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPwdShow = !isPwdShow;
                mPasswordET.setTransformationMethod(isPwdShow ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod.getInstance());
                mPasswordIV.setImageDrawable(isPwdShow ? getResources().getDrawable(R.mipmap
                        .icon_reveal_on) : getResources().getDrawable(R.mipmap.icon_reveal_off));
            }
        });

        mConfirmIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isConfirmShow = !isConfirmShow;
                mConfirmET.setTransformationMethod(isConfirmShow ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod.getInstance());
                mConfirmIV.setImageDrawable(isConfirmShow ? getResources().getDrawable(R.mipmap
                        .icon_reveal_on) : getResources().getDrawable(R.mipmap.icon_reveal_off));
            }
        });

        mCreateAccBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeLoginEvent();
            }
        });
    }

    /**
     * Receives the profile fetch result; success is the only path from this screen to the
     * dashboard.
     */
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {
        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();
            // AppUtil turns the exception into a message; a no-network result gets the network
            // dialog, anything else a plain alert.
            String errorRes = AppUtil.getSpiceRequestExceptionMsg(MigrationEmailActivity.this, e);
            if (errorRes.equals(getString(R.string.no_network))) {
                createNetworkAlertDialog(errorRes, MigrationEmailActivity.this);
            } else {
                createAlertDialog(errorRes);
            }
        }

        @Override
        public void onRequestSuccess(UserGetDetail user) {
            // Casts the application context to DataController to keep the profile in app-wide
            // state before the dashboard opens.
            DataController dataController = (DataController) getApplicationContext();
            dataController.saveUserProfile(user);
            Intent intent = new Intent(MigrationEmailActivity.this, DashboardActivity.class);
            // NEW_TASK with CLEAR_TOP starts the dashboard and drops any copy of it and the
            // activities above it from the back stack; finish then removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            dismissProgressDialog();
            finish();
        }
    }
}
