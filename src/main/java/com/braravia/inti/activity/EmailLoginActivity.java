/*
 * Runs the sign-in screen, with three ways in: email and password, Facebook, and a fingerprint
 * re-login that replays cached credentials. Input goes through executeLoginEvent for validation
 * and then requestLogin, which POSTs to the server. A successful login caches the User, may offer
 * fingerprint enrolment, registers the push token in startAuthenticatedScreen, and then fetches
 * the user detail through userDetailRequestion. That detail listener stores the profile in the
 * application and opens the dashboard. Facebook login goes through a Graph profile request and
 * backend token validation; facebookLoginPending and callbackManager tie the launched login to the
 * result forwarded in onActivityResult.
 */
package com.braravia.inti.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.biometric.BiometricCallback;
import com.braravia.inti.biometric.BiometricManager;
import com.braravia.inti.biometric.BiometricUtils;
import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.model.FacebookLogin;
import com.braravia.inti.model.Response;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserDetail;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginActivity extends BaseActivity implements BiometricCallback {
    /**
     * Marks the sign-up screen's result so onActivityResult can tell it apart from every other
     * result, which may be passed to the Facebook callback manager instead.
     */
    private static final int SIGN_UP_REQUEST_CODE = 200;

    private TextView showPasswordTV;
    private EditText emailEditText;
    private EditText passwordEditText;
    private Button signInBtn;
    private TextView forgotPasswordTV;
    private TextView signUpTextView;
    private TextView icPassportLoginTV;
    private ImageView touchIV;

    /**
     * Whether the password is shown as plain text. It starts false, so the field is masked, and
     * each tap on showPasswordTV flips it.
     */
    private Boolean isPwdShow = false;

    /**
     * A new instance is created for each Facebook login attempt in onFblogin. It stays null until
     * the first attempt, which is why onActivityResult only touches it while facebookLoginPending
     * is true.
     */
    CallbackManager callbackManager;
    /**
     * Set when a Facebook login is launched and cleared on the first non-sign-up activity result,
     * so that result is forwarded to callbackManager only once.
     */
    private Boolean facebookLoginPending = false;
    /**
     * facebookEmail defaults to an empty string so that a Graph profile without an email still
     * sends a value to analytics and sign-up; facebookName is set only from the Graph response.
     */
    private String facebookEmail = "", facebookName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_login_activity);

        // mFirebaseAnalytics comes from BaseActivity; the screen is reported under the name
        // "Login".
        mFirebaseAnalytics.setCurrentScreen(this, "Login", getClass().getSimpleName());

        // Must run before clearEditTextViewFocusOnScroll, because that touch listener reads
        // emailEditText, which is assigned here.
        initializeComponents();
        clearEditTextViewFocusOnScroll();

        TextView btnFBNormalLogin = findViewById(R.id.txt_sign_up_facebook);
        btnFBNormalLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFblogin();
            }
        });


    }

    /**
     * Starts a Facebook login: it sets the pending flag, creates a fresh callback manager,
     * launches the permission request and registers the callback. Registering after the launch
     * still works because the result only arrives later, through onActivityResult.
     */
    private void onFblogin() {

        facebookLoginPending = true;
        callbackManager = CallbackManager.Factory.create();


        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Declared final so the Graph callback below can pass this token's string to the
                // backend validation.
                final AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        try {

                            // Email is read only when the profile contains it. getString on a
                            // missing "name" throws JSONException, which is caught below, so in
                            // that case requestValidateFBUser is never called.
                            if (object.has("email"))
                                facebookEmail = object.getString("email");

                            facebookName = object.getString("name");
                            requestValidateFBUser(accessToken.getToken());


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Limits the Graph "me" request to the id, name, link and email fields.
                parameters.putString("fields", "id,name,link,email");

                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancelling the Facebook dialog launches the same permission request again.
                LoginManager.getInstance().logInWithReadPermissions(EmailLoginActivity.this, Arrays.asList("email", "public_profile")); // -> your predefined list of permissions
            }

            @Override
            public void onError(FacebookException e) {
                createAlertDialog(getString(R.string.msg_error_generic));
            }
        });
    }

    /**
     * A touch anywhere on the scroll view drops focus from the email field. Returning false lets
     * the ScrollView still receive and handle the touch, so scrolling keeps working.
     */
    private void clearEditTextViewFocusOnScroll() {
        ScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emailEditText.hasFocus()) {
                    emailEditText.clearFocus();
                }
                return false;
            }
        });
    }

    private void initializeComponents() {
        icPassportLoginTV = (TextView) findViewById(R.id.txt_ic_passport_login);
        emailEditText = (EditText) findViewById(R.id.edit_text_email);
        passwordEditText = (EditText) findViewById(R.id.edit_text_password);
        showPasswordTV = (TextView) findViewById(R.id.txt_show_password);
        forgotPasswordTV = (TextView) findViewById(R.id.txt_forgot_password);
        touchIV = (ImageView) findViewById(R.id.touchIV);

        signUpTextView = (TextView) findViewById(R.id.txt_sign_up);
        signUpTextView.setPaintFlags(signUpTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        signInBtn = (Button) findViewById(R.id.btn_sign_in);

        // init variable
        if (LocalCacheManager.getEmailLogin(this) == null){
            LocalCacheManager.saveIsTouchIdAllowed(this, false);
        }

        // touch img icon visibility
        touchIV.setVisibility(LocalCacheManager.getIsTouchIdAllowed(this) ? View.VISIBLE : View.GONE);
        touchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the biometric prompt with this activity as the BiometricCallback, so the
                // outcome arrives in the callback methods further down.
                new BiometricManager.BiometricBuilder(EmailLoginActivity.this)
                        .setTitle(getString(R.string.biometric_title))
                        .setSubtitle(getString(R.string.biometric_subtitle))
                        .setDescription(getString(R.string.biometric_description))
                        .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                        .build()
                        .authenticate(EmailLoginActivity.this);
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Triggers on a hardware Enter key or the IME Done action. The listener returns
                // false either way, so the event is not reported as consumed.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    executeLoginEvent();
                    handled = false;
                }
                return handled;
            }
        });

        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Enter or Done in the email field moves focus to the password field instead
                    // of submitting.
                    passwordEditText.requestFocus();
                    handled = false;
                }
                return handled;
            }
        });

        showPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPwdShow = !isPwdShow;

                // HideReturnsTransformationMethod shows the text plainly, while
                // PasswordTransformationMethod masks it, following the toggled isPwdShow.
                passwordEditText.setTransformationMethod(isPwdShow ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                showPasswordTV.setText(Html.fromHtml(isPwdShow ? getString(R.string.hide_password) : getString(R.string.show_password)));
                showPasswordTV.setPaintFlags(showPasswordTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            }
        });

        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignUpActivity();
            }
        });

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the progress dialog appears. getCurrentFocus can be
                // null when no view has focus, and then there is no window token to pass.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                executeLoginEvent();
            }
        });

        icPassportLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EmailLoginActivity.this, MigrationLoginActivity.class);
                startActivity(intent);
            }
        });

        forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EmailLoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Every successful login path calls this before userDetailRequestion: it caches the user and
     * then registers the push token through BaseActivity.
     */
    private void startAuthenticatedScreen(User user) {
        LocalCacheManager.saveUser(EmailLoginActivity.this, user);
        registerPushTokenRequest();
    }

    private void startSignUpActivity() {
        Intent signUpIntent = new Intent(this, SignUpActivity.class);
        // The result comes back to onActivityResult under SIGN_UP_REQUEST_CODE, where RESULT_OK
        // shows the success dialog.
        startActivityForResult(signUpIntent, SIGN_UP_REQUEST_CODE);

        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void executeLoginEvent() {
        // The progress dialog opens before validation. It is closed here when validation fails, or
        // by the request callbacks otherwise.
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_authenticating_user));

        EmailLogin emailLogin = getLoginData();
        String validationMsg = getValidationMsg(emailLogin);

        if (StringUtil.isNullOrEmpty(validationMsg)) {
            requestLogin(emailLogin);
        } else {
            dismissProgressDialog();
            createAlertDialog(validationMsg);
        }
    }

    /**
     * Collects every problem as newline-terminated lines, and an empty result means valid. For
     * example, an empty email with password "abc" yields the title_email text plus "\n", followed
     * by the password message plus "\n", because the password is shorter than 8 characters.
     */
    private String getValidationMsg(EmailLogin emailLogin) {
        String message = "";

        if (StringUtil.isNullOrEmpty(emailLogin.getEmail())) {
            // For an empty email the title string is appended; the format check runs only on a
            // non-empty email.
            message += getString(R.string.title_email) + "\n";
        } else {
            if (!StringUtil.isValidEmail(emailLogin.getEmail())) {
                message += getString(R.string.validation_email_format_invalid) + "\n";
            }
        }

        // The null-or-empty check comes first, so length() is called only on a non-null password.
        if (StringUtil.isNullOrEmpty(emailLogin.getPassword()) || emailLogin.getPassword().length() < 8) {
            message += getString(R.string.validation_password_format_invalid) + "\n";
        }

        return message;
    }

    /**
     * Takes the raw field text without trimming, so surrounding spaces reach both validation and
     * the server.
     */
    private EmailLogin getLoginData() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        return new EmailLogin(email, password);
    }

    /**
     * POSTs the EmailLogin to the api_email_login URL, which is formatted with server_url. Either
     * callback closes the progress dialog opened in executeLoginEvent.
     */
    private void requestLogin(final EmailLogin emailLogin) {
        new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String resString) {
                dismissProgressDialog();
                // The User is cached right away, before the fingerprint decision, so it is stored
                // in every success branch.
                final User user = new Gson().fromJson(resString, User.class);
                LocalCacheManager.saveUser(EmailLoginActivity.this, user);

                // The enrolment dialog is offered only when all four device checks pass and
                // fingerprint login is not already allowed. Yes saves the current field values and
                // sets the flag; No goes on without saving. Both buttons then run the same two
                // steps.
                if (BiometricUtils.isPermissionGranted(EmailLoginActivity.this) && BiometricUtils.isFingerprintAvailable(EmailLoginActivity.this) && BiometricUtils.isHardwareSupported(EmailLoginActivity.this) && BiometricUtils.isSdkVersionSupported() && !LocalCacheManager.getIsTouchIdAllowed(EmailLoginActivity.this)) {
                    createTouchIdDialog(getString(R.string.touchid_dialog), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LocalCacheManager.saveEmailLogin(EmailLoginActivity.this, getLoginData());
                            LocalCacheManager.saveIsTouchIdAllowed(EmailLoginActivity.this, true);

                            startAuthenticatedScreen(user);
                            userDetailRequestion();

                        }

                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAuthenticatedScreen(user);
                            userDetailRequestion();
                        }
                    });
                } else {
                    // When fingerprint login is already allowed, the cached pair is overwritten
                    // with the credentials that just succeeded, so it matches the last successful
                    // login.
                    if (LocalCacheManager.getIsTouchIdAllowed(EmailLoginActivity.this)) {
                        LocalCacheManager.saveEmailLogin(EmailLoginActivity.this, emailLogin);
                    }

                    startAuthenticatedScreen(user);
                    // The Facebook sign-in event is logged on this branch only, not after the
                    // enrolment dialog.
                    LogFacebookEvent(getString(R.string.log_sign_in), false);

                    userDetailRequestion();

                }
            }

            @Override
            public void onFailure(String resError) {
                dismissProgressDialog();
                trackEventWithParams("Login_normal_login_failure",null);
                // Parses the error body as Response. A message equal to the no_network string gets
                // the network dialog. Otherwise, case-insensitive substrings map server codes to
                // readable text; for example, "INVALID_CREDENTIALS" becomes the NRIC/Passport
                // hint.
                Response responseObj = new Gson().fromJson(resError, Response.class);
                String message = responseObj.getError();

                if (message.equals(getString(R.string.no_network))) {
                    createNetworkAlertDialog(message, EmailLoginActivity.this);
                } else {
                    if (message.toLowerCase().contains("invalid_credentials")) {
                        message = "Please try again or use NRIC/Passport to sign in.";
                    } else if (message.toLowerCase().contains("token_not_provided") || message.toLowerCase().contains("token_expired")) {
                        message = "Please Login again";
                    }
                    createAlertDialog(message);
                }
            }
        }).callApiRequest(this, RequestUtil.POSTRequest(
                getString(R.string.api_email_login, getString(R.string.server_url)), emailLogin));
    }

    /**
     * Sign-up results show a success dialog only on RESULT_OK. Any other result reaches the
     * Facebook callback manager only while a login is pending, and the flag is cleared first so
     * later results are not forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SIGN_UP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                createAlertDialog(getString(R.string.msg_sign_up_successful));
            }
        } else {
            if (facebookLoginPending.equals(true)) {
                facebookLoginPending = false;
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Fetches the user detail through the spice manager. A null cache key with ALWAYS_EXPIRED
     * keeps a cached response from being reused, and the retry policy comes from AppUtil.
     */
    private void userDetailRequestion() {
        UserDetailRequest request = new UserDetailRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());

    }

    /**
     * Final step after every successful login. Failure reports the error and leaves the user on
     * this screen; success records analytics, stores the profile in the application and moves to
     * the dashboard.
     */
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            trackEventWithParams("Login_normal_login_failure",null);
            // The exception is turned into a message and compared against no_network, the same way
            // the OkHttp failures are handled.
            String errorMsg = AppUtil.getSpiceRequestExceptionMsg(EmailLoginActivity.this, spiceException);

            if (errorMsg.equals(getString(R.string.no_network))) {
                createNetworkAlertDialog(errorMsg, EmailLoginActivity.this);
            } else {
                createAlertDialog(errorMsg);
            }
        }

        @Override
        public void onRequestSuccess(UserGetDetail userGetDetailObj) {
            UserDetail userDetailObj = userGetDetailObj.getUserDetail();

            Bundle params = new Bundle();
            // International value "0" reports the IC number under "ic"; any other value puts the
            // passport number under the same key.
            if (userDetailObj.getInternational().equals("0")) {
                params.putString("ic", userDetailObj.getIc_number());
                params.putString("name", userDetailObj.getName());
                params.putString("email", userDetailObj.getEmail());
            } else {
                params.putString("ic", userDetailObj.getPassport_number());
                params.putString("name", userDetailObj.getName());
                params.putString("email", userDetailObj.getEmail());
            }
            trackEventWithParams("Login_normal_login_success", params);

            // Store user profile in the application
            DataController application = (DataController) getApplicationContext();
            // Saves the detail on the DataController application object, so it is in place before
            // the dashboard starts.
            application.saveUserProfile(userGetDetailObj);

            // Start Dashboard
            Intent dashboardIntent = new Intent(EmailLoginActivity.this, DashboardActivity.class);
            // CLEAR_TOP removes any activities above an existing dashboard in the task, and
            // finish() below takes this login screen off the back stack.
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashboardIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);

            dismissProgressDialog();
            finish();
        }
    }

    /**
     * Each unsupported or unavailable biometric case shows a long toast with its own string
     * resource.
     */
    @Override
    public void onSdkVersionNotSupported() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationInternalError(String s) {
        // Internal errors show the message exactly as the biometric layer supplies it.
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * A failed fingerprint match leaves the screen unchanged.
     */
    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationCancelled() {
    }

    /**
     * Fills both fields from the cached EmailLogin and runs the normal login, so fingerprint
     * sign-in goes through the same validation and request. With nothing cached, nothing happens.
     */
    @Override
    public void onAuthenticationSuccessful() {
        if (LocalCacheManager.getEmailLogin(this) != null) {
            emailEditText.setText(LocalCacheManager.getEmailLogin(this).getEmail());
            passwordEditText.setText(LocalCacheManager.getEmailLogin(this).getPassword());
            executeLoginEvent();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {

    }

    /**
     * Sends the Facebook token to the backend. A non-null token in the returned User follows the
     * email path. A null token opens SignUpActivity prefilled with the Facebook name, email and
     * token, and this screen stays open.
     */
    private void requestValidateFBUser(final String token) {

        new OkHttpListener(new OkHttpListener.onResponseListener() {

            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String resString) {
                dismissProgressDialog();

                Bundle params = new Bundle();
                params.putString("name", facebookName);
                params.putString("facebook_email", facebookEmail);
                // Success analytics is recorded before the response is parsed, so it is logged
                // both for existing accounts and for users sent to sign-up.
                trackEventWithParams("Login_facebook_login_success", params);

                User user = new Gson().fromJson(resString, User.class);
                LocalCacheManager.saveUser(EmailLoginActivity.this, user);

                // Logged whether or not the backend returned a token.
                LogFacebookEvent(getString(R.string.log_sign_in), false);

                if (user.getToken() != null) {

                    startAuthenticatedScreen(user);
                    userDetailRequestion();

                } else {
                    Intent sign_up = SignUpActivity.newInstance(EmailLoginActivity.this, facebookName, facebookEmail, token);
                    startActivity(sign_up);

                }
            }

            @Override
            public void onFailure(String resError) {
                dismissProgressDialog();
                trackEventWithParams("Login_facebook_login_failure",null);
                // Same error mapping as the email login, except that invalid credentials produce a
                // plain "Login credentials are invalid" message.
                Response responseObj = new Gson().fromJson(resError, Response.class);
                String message = responseObj.getError();

                if (message.equals(getString(R.string.no_network))) {
                    createNetworkAlertDialog(message, EmailLoginActivity.this);
                } else {
                    if (message.toLowerCase().contains("invalid_credentials")) {
                        message = "Login credentials are invalid";
                    } else if (message.toLowerCase().contains("token_not_provided") || message.toLowerCase().contains("token_expired")) {
                        message = "Please Login again";
                    }
                    createAlertDialog(message);
                }
            }
        }).callApiRequest(this, RequestUtil.POSTRequest(getString(R.string.api_validate_facebook, getString(R.string.server_url)), new FacebookLogin(token)));
    }


}
