/*
 * Signs a user in by passport number or through Facebook, then caches the user, registers a push
 * token and loads the profile before opening the dashboard. The passport path checks the field,
 * sends LoginInternationalRequest through the spice manager, and LoginRequestListener then starts
 * userDetailRequestion, whose listener saves the profile and opens DashboardActivity in a cleared
 * task. The Facebook path launches LoginManager, gets its result through onActivityResult into
 * callbackManager, reads name and email with a Graph "me" request, and posts the access token with
 * ValidateFBUserRequest. A user with a token continues to the profile fetch; one without is sent
 * to InternationalCreateNewAccountActivity with the Facebook details held in the facebook fields.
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
import com.braravia.inti.model.Login;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.request.LoginInternationalRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.request.ValidateFBUserRequest;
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
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for getSpiceManager, the progress and alert dialogs,
 * registerPushTokenRequest and LogFacebookEvent.
 */
public class InternationalLoginActivity extends BaseActivity {

    private TextView changeLocalLoginTextView;
    private TextView signUpTextView;
    private Button signInBtn;
    private EditText passportNoEditText;

    /**
     * onActivityResult matches this code to tell the sign-up screen's result apart from a Facebook
     * login result.
     */
    private static final int SIGN_UP_REQUEST_CODE = 200;

    /**
     * Replaced on every Facebook button press and null before the first one, so onActivityResult
     * only touches it while facebookLoginPending is true.
     */
    CallbackManager callbackManager;
    private String facebookName;
    /**
     * Starts as "" so that a Graph response without an email still passes a non-null extra to the
     * account creation screen.
     */
    private String facebookEmail = "";
    private String facebookAccessToken;
    /**
     * Set once the Facebook login is launched; onActivityResult forwards one non-sign-up result to
     * callbackManager and then clears it.
     */
    private Boolean facebookLoginPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.international_login_activity);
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
     * Each press builds a fresh CallbackManager and registers the callback on it; the login result
     * arrives later through onActivityResult, which hands it to this manager so that the callback
     * below runs.
     */
    private void onFblogin() {

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance()
                .logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_likes"));
        facebookLoginPending = true;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                final AccessToken accessToken = loginResult.getAccessToken();
                // Runs after Facebook grants the token; a missing "name" throws JSONException,
                // which is only printed, so no validation request is sent and no dialog appears.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        try {

                            // Email is optional in the response; when absent, facebookEmail keeps
                            // its earlier value, which is "" on first use.
                            if (object.has("email")) {
                                facebookEmail = object.getString("email");
                            }
                            facebookName = object.getString("name");

                            Log.i("###", "facebook access token received");

                            // Shows the progress dialog, stores the token and sends it for server
                            // validation.
                            validateFbUserRequestion(accessToken.getToken());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                // The fields parameter limits the "me" response to id, name, link and email.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

                // Only logs; the pending flag was already cleared by onActivityResult, so the user
                // can press the button again.
                Log.v("LoginActivity", "cancel");


            }

            @Override
            public void onError(FacebookException exception) {
                Log.v("LoginActivity", String.valueOf(exception.getCause()));
                createAlertDialog(getString(R.string.msg_error_generic));
            }

        });



    }


    /**
     * Clear focus of culprit edit text field if user clicks somewhere else
     */
    private void clearEditTextViewFocusOnScroll() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Returns false so the scroll view still scrolls; the listener only drops focus from the
        // passport field.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (passportNoEditText.hasFocus()) {
                    passportNoEditText.clearFocus();
                }
                return false;
            }
        });
    }

    private void initializeComponents() {
        changeLocalLoginTextView = (TextView) findViewById(R.id.txt_change_local_login);
        passportNoEditText = (EditText) findViewById(R.id.edit_text_passport_no);
        signUpTextView = (TextView) findViewById(R.id.txt_sign_up);
        signUpTextView.setPaintFlags(signUpTextView.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        signInBtn = (Button) findViewById(R.id.btn_sign_in);

        // EditText Keyboard Listener
        passportNoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both a hardware Enter key event and the soft keyboard's Done action;
                // returning false lets the default editor handling continue.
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
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view has focus, so the keyboard is only hidden
                // when there is a window token to use.
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                executeLoginEvent();
            }
        });

        changeLocalLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever launched it.
                onBackPressed();
            }
        });
    }

    /**
     * Navigates nowhere: it saves the user again and registers the push token, while the dashboard
     * is opened by userDetailRequestListener.
     */
    private void startAuthenticatedScreen(User user) {
        System.out.println("##Token present: " + (user.getToken() != null));
        LocalCacheManager.saveUser(this, user);
        registerPushTokenRequest();
    }

    private void startSignUpActivity() {
        Intent i = new Intent(this, InternationalCreateNewAccountActivity.class);
        startActivityForResult(i, SIGN_UP_REQUEST_CODE);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The progress dialog is shown before validation, so the failure branch must dismiss it; on
     * success it stays up until a request listener closes it.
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

        // For an empty passport, tmpMsg becomes the passport title plus "\n", msg becomes the
        // fill-up prompt plus that text, and the substring drops the trailing newline; a filled
        // field returns "".
        String msg = "";
        String tmpMsg = "";

        if (StringUtil.isNullOrEmpty(login.getIcNo()))
            tmpMsg += getString(R.string.title_passport) + "\n";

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

        // The text is sent as typed, without trimming.
        String icNo = passportNoEditText.getText().toString();

        Login login = new Login(icNo);
        return login;
    }

    private void authenticateLoginCredentials(Login login) {
        LoginInternationalRequest loginInternationalRequest = new LoginInternationalRequest(this, login);
        loginInternationalRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // A null cache key with ALWAYS_EXPIRED makes every attempt go to the network rather than
        // reuse a cached response.
        getSpiceManager().execute(loginInternationalRequest, null, DurationInMillis.ALWAYS_EXPIRED, new LoginRequestListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sign-up results only raise a success alert on RESULT_OK; any other request code is
        // treated as a Facebook result, but only when a login is pending.
        if (requestCode == SIGN_UP_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                createAlertDialog(getString(R.string.msg_sign_up_successful));

            }

        }else if (facebookLoginPending.equals(true) ){
            // The result is forwarded before the flag is cleared.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            facebookLoginPending = false;
        }
    }

    /**
     * On failure it dismisses the dialog and shows the mapped spice error; on success it leaves
     * the dialog up while the profile is fetched.
     */
    private class LoginRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {

            dismissProgressDialog();

            final String msg = AppUtil.getSpiceRequestExceptionMsg(InternationalLoginActivity.this, spiceException);
            createAlertDialog(msg);
        }

        @Override
        public void onRequestSuccess(final User user) {
            LocalCacheManager.saveUser(InternationalLoginActivity.this, user);
            // Sends the profile request, logs the sign-in event, then saves the user again and
            // registers the push token.
            userDetailRequestion();
            LogFacebookEvent(getString(R.string.log_sign_in),false);
            startAuthenticatedScreen(user);
        }
    }

    private void userDetailRequestion() {
        UserDetailRequest userDetailRequest = new UserDetailRequest(this);
        userDetailRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(userDetailRequest, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }

    /**
     * Ends the login flow: on failure a "no network" message gets the network dialog and any other
     * message a plain alert, and on success the profile is stored app-wide before the dashboard
     * opens.
     */
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {

            dismissProgressDialog();

            final String msg = AppUtil.getSpiceRequestExceptionMsg(InternationalLoginActivity.this, spiceException);

            if(msg.equals(getString(R.string.no_network))){
                createNetworkAlertDialog(msg, InternationalLoginActivity.this);
            }else {
                createAlertDialog(msg);
            }
        }

        @Override
        public void onRequestSuccess(final UserGetDetail userGetDetail) {

            DataController dataController = (DataController) getApplicationContext();
            dataController.saveUserProfile(userGetDetail);


            Intent i = new Intent(InternationalLoginActivity.this, DashboardActivity.class);
            // NEW_TASK with CLEAR_TASK clears the whole task, so Back from the dashboard cannot
            // return to a login screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            dismissProgressDialog();
            finish();
        }
    }

    private void validateFbUserRequestion(String facebookAccessToken) {
        showProgressDialog();
        // Kept in a field so that a user without an account can be handed to the account creation
        // screen with this token.
        this.facebookAccessToken = facebookAccessToken;
        ValidateFBUserRequest validateFBUserRequest = new ValidateFBUserRequest(this, facebookAccessToken);
        validateFBUserRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(validateFBUserRequest, null, DurationInMillis.ALWAYS_EXPIRED, new validateFbUserRequestListener());
    }

    /**
     * A null token in the response means the Facebook user has no account yet, which selects the
     * account creation branch.
     */
    private class validateFbUserRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {

            dismissProgressDialog();

            final String msg = AppUtil.getSpiceRequestExceptionMsg(InternationalLoginActivity.this, spiceException);

            if(msg.equals(getString(R.string.no_network))){
                createNetworkAlertDialog(msg, InternationalLoginActivity.this);
            }else {
                createAlertDialog(msg);
            }
        }

        @Override
        public void onRequestSuccess(final User user) {

            // The dialog is dismissed first, so the profile fetch that follows runs without a
            // progress dialog.
            dismissProgressDialog();
            LocalCacheManager.saveUser(InternationalLoginActivity.this, user);
            if (user.getToken() != null){
                startAuthenticatedScreen(user);
                userDetailRequestion();
            }else {
                // The extra keys facebookName, facebookEmail and facebookToken carry the Graph
                // data and token to the account creation screen.
                Intent intent = new Intent(InternationalLoginActivity.this, InternationalCreateNewAccountActivity.class);
                intent.putExtra("facebookName", facebookName);
                intent.putExtra("facebookEmail", facebookEmail);
                intent.putExtra("facebookToken", facebookAccessToken);
                startActivity(intent);
            }


        }
    }

}
