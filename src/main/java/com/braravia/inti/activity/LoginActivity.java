/*
 * Signs a local user in by IC number or through Facebook and, once a token is issued, caches the
 * user, registers a push token, loads the profile and opens the dashboard. The IC path checks the
 * field and sends LoginRequest through the spice manager; LoginRequestListener then starts
 * userDetailRequestion, whose listener stores the profile, sends a login analytics event and opens
 * DashboardActivity. The Facebook path launches LoginManager, routes the result through
 * onActivityResult into callbackManager, reads name and email from a Graph "me" request, and posts
 * the token with OkHttpListener, parsing the reply with Gson. A reply without a token sends the
 * user to SignUpActivity with the Facebook details, and a link opens InternationalLoginActivity on
 * top of this screen.
 */
package com.braravia.inti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.model.FacebookLogin;
import com.braravia.inti.model.Login;
import com.braravia.inti.model.Response;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.request.LoginRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.CustomAnalytics;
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

/**
 * Relies on BaseActivity for mFirebaseAnalytics, getSpiceManager, the dialogs,
 * registerPushTokenRequest and LogFacebookEvent.
 */
public class LoginActivity extends BaseActivity {

    private EditText icNoEditText;
    private TextView internationalLoginTextView;
    private TextView signUpTextView;
    private Button signInBtn;
    /**
     * Lets onActivityResult tell the SignUpActivity result apart from a Facebook login result.
     */
    private static final int SIGN_UP_REQUEST_CODE = 200;

    /**
     * Recreated on each Facebook button press and null before the first, so it is only used while
     * a login is pending.
     */
    CallbackManager callbackManager;
    private String facebookName;
    /**
     * Starts as "" so that a Graph reply without an email still gives the sign-up screen a
     * non-null value.
     */
    private String facebookEmail = "";
    /**
     * Set before a Facebook login is launched; onActivityResult forwards a non-sign-up result to
     * callbackManager only while this is true, clearing it first so a login reopened on cancel is
     * forwarded too.
     */
    private Boolean facebookLoginPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_login_activity);

        // Reports this screen to Firebase Analytics as "Login" under the class's simple name.
        mFirebaseAnalytics.setCurrentScreen(this, "Login", this.getClass().getSimpleName());

        initializeComponents();
        clearEditTextViewFocusOnScroll();


        TextView btnSignUpFacebook = (TextView) findViewById(R.id.txt_sign_up_facebook);
        btnSignUpFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFblogin();

            }
        });


    }

    /**
     * Unlike the international screen, the pending flag is set before the login is launched; a new
     * CallbackManager is built and the callback is registered on it each time.
     */
    private void onFblogin() {

        facebookLoginPending = true;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance()
                .logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                final AccessToken accessToken = loginResult.getAccessToken();
                // A missing "name" throws JSONException, which is only printed, so no validation
                // request is sent.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        try {

                            // Email is optional in the reply; when absent, facebookEmail keeps its
                            // earlier value, "" on first use.
                            if (object.has("email")) {
                                facebookEmail = object.getString("email");
                            }
                            facebookName = object.getString("name");

                            Log.i("###", "facebook access token received");
                            requestValidateFBUser(accessToken.getToken());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                Bundle parameters = new Bundle();
                // The fields parameter limits the reply to id, name, link and email.
                parameters.putString("fields", "id,name,link,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Reopens the login with the same two permissions instead of leaving the user on
                // this screen.
                LoginManager.getInstance()
                        .logInWithReadPermissions(LoginActivity.this, Arrays.asList("email", "public_profile"));
            }

            @Override
            public void onError(FacebookException exception) {
                // Any Facebook SDK error gets the same generic alert.
                createAlertDialog(getString(R.string.msg_error_generic));
            }

        });



    }

    /**
     * Clear focus of culprit edit text field if user clicks somewhere else
     */
    private void clearEditTextViewFocusOnScroll() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Returns false so scrolling still works; it only moves focus off the IC field.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (icNoEditText.hasFocus()) {
                    icNoEditText.clearFocus();
                }
                return false;
            }
        });
    }

    private void initializeComponents() {
        internationalLoginTextView = (TextView) findViewById(R.id.txt_international_login);
        icNoEditText = (EditText) findViewById(R.id.edit_text_passport_no);
        signUpTextView = (TextView) findViewById(R.id.txt_sign_up);
        signUpTextView.setPaintFlags(signUpTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signInBtn = (Button) findViewById(R.id.btn_sign_in);

        // EditText Keyboard Listener
        icNoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts a hardware Enter key event or the soft keyboard's Done action; returning
                // false keeps the default editor handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    executeLoginEvent();
                }
                return false;
            }
        });

        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignUpActivity();
            }
        });

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard upon sign in
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when nothing has focus, so the keyboard is hidden only
                // when a window token exists.
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                executeLoginEvent();
            }
        });

        internationalLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the international login on top of this screen; its own link returns here
                // with onBackPressed.
                Intent intent = new Intent(LoginActivity.this, InternationalLoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens nothing: it saves the user again and registers the push token, while the dashboard is
     * opened by userDetailRequestListener.
     */
    private void startAuthenticatedScreen(User user) {
        System.out.println("##Token present: " + (user.getToken() != null));
        LocalCacheManager.saveUser(this, user);
        registerPushTokenRequest();
    }

    private void startSignUpActivity() {
        Intent i = new Intent(this, SignUpActivity.class);
        startActivityForResult(i, SIGN_UP_REQUEST_CODE);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The dialog is shown before validation, so the failure branch dismisses it; on success it
     * stays up until a listener closes it.
     */
    private void executeLoginEvent() {

        showProgressDialogWithCustomizedMsg(getString(R.string.msg_authenticating_user));
        // Get login info
        Login login = getLoginData();
        String validMsg = getValidationMsg(login);

        if (!StringUtil.isNullOrEmpty(validMsg)) {
            dismissProgressDialog();
            createAlertDialog(validMsg);

        } else {
            authenticateLoginCredentials(login);
        }

    }

    /**
     * Return validation error msg if there is any missing input
     */
    private String getValidationMsg(Login login) {
        // An empty IC gives the fill-up prompt plus the IC title and "\n", then the substring
        // removes that final newline; a filled field returns "".
        String msg = "";
        String tmpMsg = "";

        if (StringUtil.isNullOrEmpty(login.getIcNo()))
            tmpMsg += getString(R.string.title_ic) + "\n";

        if (!StringUtil.isNullOrEmpty(tmpMsg)) {
            msg = getString(R.string.msg_pls_fill_up) + tmpMsg;
            msg = msg.substring(0, msg.length() - 1);
        }

        return msg;
    }

    /**
     * Return the user login data
     */
    private Login getLoginData() {

        // The IC number is sent as typed, without trimming.
        String icNo = icNoEditText.getText().toString();

        Login login = new Login(icNo);
        return login;
    }

    private void authenticateLoginCredentials(Login login) {
        LoginRequest loginRequest = new LoginRequest(this, login);
        loginRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // A null cache key with ALWAYS_EXPIRED makes each login reach the server instead of
        // reusing a cached result.
        getSpiceManager().execute(loginRequest, null, DurationInMillis.ALWAYS_EXPIRED, new LoginRequestListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful sign-up only shows an alert; other request codes reach callbackManager only
        // while a Facebook login is pending.
        if (requestCode == SIGN_UP_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                createAlertDialog(getString(R.string.msg_sign_up_successful));

            }

        } else if (facebookLoginPending.equals(true) ){
            facebookLoginPending = false;
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * On failure it dismisses the dialog and shows the mapped spice error; on success it keeps the
     * dialog up for the profile fetch.
     */
    private class LoginRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {

            dismissProgressDialog();

            final String msg = AppUtil.getSpiceRequestExceptionMsg(LoginActivity.this, spiceException);
            createAlertDialog(msg);
        }

        @Override
        public void onRequestSuccess(final User user) {
            // Saves the user, then startAuthenticatedScreen saves it again and registers the push
            // token before the profile is requested.
            LocalCacheManager.saveUser(LoginActivity.this, user);

            Log.i("###", "has token = " + (user.getToken() != null));

            startAuthenticatedScreen(user);
            LogFacebookEvent(getString(R.string.log_sign_in), false);

            // Retrieve user profile after login
            userDetailRequestion();

        }
    }

    private void userDetailRequestion() {
        UserDetailRequest userDetailRequest = new UserDetailRequest(this);
        userDetailRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(userDetailRequest, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }

    /**
     * Ends the login flow: a "no network" failure gets the network dialog and any other failure a
     * plain alert, while success stores the profile app-wide, sends analytics and opens the
     * dashboard.
     */
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {

            dismissProgressDialog();

            final String msg = AppUtil.getSpiceRequestExceptionMsg(LoginActivity.this, spiceException);

            if (msg.equals(getString(R.string.no_network))) {
                createNetworkAlertDialog(msg, LoginActivity.this);
            } else {
                createAlertDialog(msg);
            }
        }

        @Override
        public void onRequestSuccess(final UserGetDetail userGetDetail) {

            DataController dataController = (DataController) getApplicationContext();
            dataController.saveUserProfile(userGetDetail);

            CustomAnalytics.sendAnalytics(LoginActivity.this, "event", "login", "", "");

            Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
            // Uses CLEAR_TOP with NEW_TASK but not CLEAR_TASK; finish then removes this screen
            // from the back stack.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            dismissProgressDialog();
            finish();
        }
    }

    /**
     * POSTs a FacebookLogin body with the token to the api_validate_facebook URL, built from
     * server_url, and handles the reply in the OkHttpListener callbacks; the parameter is kept for
     * the sign-up hand-off.
     */
    private void requestValidateFBUser(String facebookAccessToken) {
        new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                // The reply body is parsed as a User; a null token means no account exists for
                // this Facebook user, so SignUpActivity.newInstance gets the name, email and
                // token.
                User user = new Gson().fromJson(result, User.class);
                LocalCacheManager.saveUser(LoginActivity.this, user);
                Log.i("###", "has token = " + (user.getToken() != null));
                // The sign-in event is logged before the token is checked, so it also fires on the
                // sign-up branch.
                LogFacebookEvent(getString(R.string.log_sign_in), false);

                if (user.getToken() != null) {
                    startAuthenticatedScreen(user);
                    userDetailRequestion();
                } else {
                    startActivity(SignUpActivity.newInstance(LoginActivity.this, facebookName, facebookEmail, facebookAccessToken));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissProgressDialog();
                // The failure text is parsed as a Response JSON, and its error field replaces the
                // message before the checks below.
                Response response = new Gson().fromJson(errorMessage, Response.class);
                errorMessage = response.getError();
                if (errorMessage.equals(getString(R.string.no_network))) {
                    createNetworkAlertDialog(errorMessage, LoginActivity.this);
                } else {
                    // Matching is on the lowercased text, so an error such as "TOKEN_EXPIRED"
                    // becomes "Please Login again"; unmatched errors are shown unchanged.
                    if (errorMessage.toLowerCase().contains("invalid_credentials")) {
                        errorMessage = "Login credentials are invalid";
                    } else if (errorMessage.toLowerCase().contains("token_not_provided") || errorMessage.toLowerCase().contains("token_expired")) {
                        errorMessage = "Please Login again";
                    }
                    createAlertDialog(errorMessage);
                }
            }

            // Loading state is ignored here, since the progress dialog is handled elsewhere.
            @Override
            public void onLoading() {
            }
        }).callApiRequest(this, RequestUtil.POSTRequest(getString(R.string.api_validate_facebook, getString(R.string.server_url)), new FacebookLogin(facebookAccessToken)));
    }
}
