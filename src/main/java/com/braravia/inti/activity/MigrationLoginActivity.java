/*
 * Signs a user in either by an IC or passport number or through Facebook. The manual path runs
 * from the sign-in button or the keyboard's Done key into executeLoginEvent, which validates the
 * field, posts it to the identify endpoint and opens MigrationEmailActivity with the raw reply.
 * The Facebook path begins in onFblogin, which starts a read-permission login, reads the profile
 * with a Graph "me" request and posts the access token to the validate endpoint. A reply carrying
 * a token saves the user, loads user details and ends on the dashboard; a reply without one opens
 * sign-up prefilled. onActivityResult uses the request code and facebookLoginPending to decide
 * where each result goes.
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
import com.braravia.inti.model.Identifier;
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

public class MigrationLoginActivity extends BaseActivity {

    private TextView signUpTextView;
    private TextView changeLocalLoginTextView;
    private Button signInBtn;

    private EditText icPassportNoEditText;


    /**
     * Request code that onActivityResult matches to recognise a result from SignUpActivity; every
     * other code falls to the Facebook branch.
     */
    private static final int SIGN_UP_REQUEST_CODE = 200;



    //FACEBOOK PART
    CallbackManager callbackManager;
    /**
     * Set only while a Facebook login is in flight. It tells onActivityResult to forward a result
     * to callbackManager, and is cleared before each forward, so a login reopened on cancel sets it
     * again.
     */
    private Boolean facebookLoginPending=false;
    /**
     * Starts as an empty string, so a profile with no email still passes "" rather than null to
     * analytics and to sign-up.
     */
    private String facebookEmail="";
    /**
     * Set from the Graph reply before requestValidateFBUser runs, and read later in that request's
     * success callback.
     */
    private  String facebookName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_login_activity);

        // Must follow setContentView, because every findViewById in initializeComponents needs the
        // inflated layout.
        initializeComponents();
        clearEditTextViewFocusOnScroll();

        ((TextView) findViewById(R.id.txt_sign_up_facebook)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onFblogin();
            }
        });
    }

    /**
     * Each tap creates a new CallbackManager and registers a new callback on the shared
     * LoginManager. Registration happens in this same call, before the activity result can arrive,
     * so the callback is in place when onActivityResult forwards to it.
     */
    private void onFblogin() {
        facebookLoginPending=true;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("email", "public_profile"));


        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // On login success, a Graph "me" request asks for id, name, link and
                        // email, and its callback runs asynchronously.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(final JSONObject jsonObject, GraphResponse response) {

                                        try {

                                            // Email is optional in the profile; when it is absent,
                                            // facebookEmail keeps its earlier value, which starts
                                            // as "".
                                            if(jsonObject.has("email")) {
                                                facebookEmail = jsonObject.getString("email");
                                            }
                                            // getString throws JSONException when "name" is
                                            // missing. The catch below only prints it, so the flow
                                            // stops there: no validation request is sent and no
                                            // message is shown.
                                            facebookName = jsonObject.getString("name");
                                            Log.i("###", "facebook access token received");
                                            // The raw access token string is the credential sent
                                            // to the server for validation.
                                            requestValidateFBUser(loginResult.getAccessToken().getToken());
                                        } catch (final JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,link,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling starts the same permission login again, and the callback
                        // already registered on callbackManager handles it.
                        LoginManager.getInstance().logInWithReadPermissions(
                                MigrationLoginActivity.this,
                                Arrays.asList("email", "public_profile"));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Any Facebook error ends the flow with the generic error alert.
                        createAlertDialog(getString(R.string.msg_error_generic));
                    }
                });
    }


    private void clearEditTextViewFocusOnScroll() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching anywhere in the scroll view drops focus from the number field.
                if (icPassportNoEditText.hasFocus()) {
                    icPassportNoEditText.clearFocus();
                }

                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });

    }

    private void initializeComponents() {
        changeLocalLoginTextView = (TextView) findViewById(R.id.txt_change_local_login);
        icPassportNoEditText = (EditText) findViewById(R.id.edit_text_passport_no);
        signUpTextView = (TextView) findViewById(R.id.txt_sign_up);
        // OR-ing the underline flag into the current flags keeps the paint flags already set.
        signUpTextView.setPaintFlags(signUpTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signInBtn = (Button) findViewById(R.id.btn_sign_in);

        icPassportNoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Login runs on an Enter key event or on the IME Done action, so either the
                // hardware Enter key or the soft keyboard's Done key submits.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    executeLoginEvent();
                }
                // Returning false lets the editor's default handling of the action still run.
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

                // The keyboard is hidden through the focused view's window token, when a view holds
                // focus; login runs either way.
                if(getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                executeLoginEvent();
            }
        });

        changeLocalLoginTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This link returns to the previous screen through the normal back handling.
                onBackPressed();


            }
        });
    }

    /**
     * Starts no screen by itself: it caches the user and calls registerPushTokenRequest.
     * Navigation happens later, in userDetailRequestListener, after the caller runs
     * userDetailRequestion.
     */
    private void startAuthenticatedScreen(User user) {
        System.out.println("##Token received");
        LocalCacheManager.saveUser(this, user);
        registerPushTokenRequest();
    }

    /**
     * Opening sign-up for a result under SIGN_UP_REQUEST_CODE lets onActivityResult show the
     * success alert when RESULT_OK comes back.
     */
    private void startSignUpActivity() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivityForResult(intent, SIGN_UP_REQUEST_CODE);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The progress dialog is shown before validation. On a validation error it is dismissed here;
     * otherwise the request's callbacks dismiss it.
     */
    private void executeLoginEvent() {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_authenticating_user));
        Identifier identifier = getLoginData();
        String errorMsg = getValidationMsg(identifier);

        if(StringUtil.isNullOrEmpty(errorMsg)) {
            requestMigrationChecking(identifier);
        }
        else {
            dismissProgressDialog();
            createAlertDialog(errorMsg);
        }
    }

    /**
     * Builds msg_pls_fill_up followed by each missing field's title plus a newline, then removes
     * the last newline. An empty field gives msg_pls_fill_up + title; a filled field returns "",
     * which executeLoginEvent treats as valid.
     */
    private String getValidationMsg(Identifier identifier) {
        String errorMsg = "";

        if(StringUtil.isNullOrEmpty(identifier.getIdentifier())) {
                errorMsg += getString(R.string.title_login_ic_passport) + "\n";
        }

        if(!StringUtil.isNullOrEmpty(errorMsg)) {
            errorMsg = getString(R.string.msg_pls_fill_up) + errorMsg;
            // Only text ending in "\n" has been appended, so this cuts exactly that final newline.
            errorMsg = errorMsg.substring(0, errorMsg.length() - 1);
        }

        return errorMsg;
    }

    private Identifier getLoginData() {
        String passportNo = icPassportNoEditText.getText().toString();

        Identifier identifier = new Identifier(passportNo);
        return identifier;
    }

    /**
     * Posts the identifier to the identify endpoint. On success the raw reply body goes to
     * MigrationEmailActivity, and this activity stays on the back stack beneath it.
     */
    private void requestMigrationChecking(Identifier identifier) {
        OkHttpListener loginFormRequestOkHttpListener = new OkHttpListener(new OkHttpListener.onResponseListener() {

            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();

                startActivity(MigrationEmailActivity.newInstance(MigrationLoginActivity.this, response));
            }

            @Override
            public void onFailure(String response) {
                dismissProgressDialog();

                try {
                    Gson gson = new Gson();
                    // A non-null error string takes precedence over errorDetails. If both are
                    // null, nothing is shown. A reply that does not parse shows the generic error.
                    Response errorResponse = gson.fromJson(response, Response.class);

                    String errorMsg = errorResponse.getError();
                    Response.ErrorDetails errorDetails = errorResponse.getErrorDetails();

                    if(errorMsg != null) {
                        // A reply whose error equals the no_network string opens the network
                        // dialog instead of a plain alert.
                        if(errorMsg.equals(getString(R.string.no_network))) {
                            createNetworkAlertDialog(errorMsg, MigrationLoginActivity.this);
                        }
                        else {
                            // Matching is done on the lower-cased text, so "INVALID_CREDENTIALS"
                            // also matches. The credentials case is checked first, so text holding
                            // both keywords shows the credentials message. Any other text is shown
                            // as the server sent it.
                            if (errorMsg.toLowerCase().contains("invalid_credentials")) {
                                errorMsg = "Login credentials are invalid";
                            } else if (errorMsg.toLowerCase().contains("token_not_provided") || errorMsg.toLowerCase().contains("token_expired")) {
                                errorMsg = "Please Login again";
                            }
                            createAlertDialog(errorMsg);
                        }
                    }
                    else if(errorDetails != null) {
                        createAlertDialog(errorDetails.getTitle(), errorDetails.getMessage());
                    }
                }
                catch(Exception e) {
                    // This catch covers a reply that fails to parse as well as any exception
                    // thrown while building the dialogs above.
                    createAlertDialog(getString(R.string.msg_error_generic));
                }
            }

            @Override
            public void onLoading() {

            }
        });

        // The URL comes from formatting the api_identify string with server_url as its argument.
        loginFormRequestOkHttpListener.callApiRequest(this, RequestUtil.POSTRequest(getString(R.string.api_identify,getString(R.string.server_url)), identifier));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code other than sign-up is treated as a Facebook result, but only while
        // facebookLoginPending is set. callbackManager stays null until the first Facebook tap, so the flag
        // guards this call.
        if(requestCode == SIGN_UP_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                createAlertDialog(getString(R.string.msg_sign_up_successful));
            }
        }else{
            if(facebookLoginPending.equals(true)) {
                facebookLoginPending=false;
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Fetches the signed-in user's profile with ALWAYS_EXPIRED, so every call goes to the network
     * instead of the cache.
     */
    private void userDetailRequestion(){
        UserDetailRequest request = new UserDetailRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }
    /**
     * Handles the profile reply for the Facebook sign-in. Failure records an analytics event and
     * shows a message mapped from the exception; success records analytics, stores the profile and
     * moves to the dashboard.
     */
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();
            trackEventWithParams("Login_normal_login_failure",null);

            String toastMsg = AppUtil.getSpiceRequestExceptionMsg(MigrationLoginActivity.this, e);

            // The no_network message gets the network dialog, and every other message gets a plain
            // alert.
            if(toastMsg.equals(getString(R.string.no_network))) {
                createNetworkAlertDialog(toastMsg, MigrationLoginActivity.this);
            }
            else {
                createAlertDialog(toastMsg);
            }
        }

        @Override
        public void onRequestSuccess(UserGetDetail userDetail) {

            // An international value of "0" reports the IC number; any other value reports the
            // passport number.
            UserDetail detail =  userDetail.getUserDetail();

            Bundle bundle = new Bundle();
            if (detail.getInternational().equals("0")){
                bundle.putString("ic",detail.getIc_number());
                bundle.putString("name",detail.getName());
                bundle.putString("email",detail.getEmail());
            }else {
                bundle.putString("ic",detail.getPassport_number());
                bundle.putString("name",detail.getName());
                bundle.putString("email",detail.getEmail());
            }




            trackEventWithParams("Login_normal_login_success",bundle);

            // The application object must be a DataController, or this cast throws
            // ClassCastException.
            DataController dataController = (DataController) getApplicationContext();
            dataController.saveUserProfile(userDetail);


            Intent intent = new Intent(MigrationLoginActivity.this, DashboardActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back on the dashboard
            // cannot return to the login screens; finish also ends this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);

            dismissProgressDialog();
            finish();
        }
    }
    /**
     * Posts the Facebook token to the validate endpoint. A reply with a token leads to
     * startAuthenticatedScreen followed by userDetailRequestion; a reply without one opens
     * SignUpActivity with the Facebook name, email and token.
     */
    private void requestValidateFBUser(final String token) {
        OkHttpListener loginFormRequestOkHttpListener = new OkHttpListener(new OkHttpListener.onResponseListener() {

            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("name",facebookName);
                bundle.putString("facebook_email",facebookEmail);
                trackEventWithParams("Login_facebook_login_success",bundle);
                Gson gson = new Gson();
                User loginResult = gson.fromJson(response, User.class);

                // Save the user's current token
                LocalCacheManager.saveUser(MigrationLoginActivity.this, loginResult);
                Log.i("###", "token received");
                LogFacebookEvent(getString(R.string.log_sign_in),false);

                // A null token is handled as an unregistered account, which goes to sign-up
                // instead of into the app.
                if (loginResult.getToken() != null) {
                    startAuthenticatedScreen(loginResult);
                    userDetailRequestion();

                }
                else {
                    startActivity(SignUpActivity.newInstance(MigrationLoginActivity.this, facebookName, facebookEmail,token));
                }
            }

            @Override
            public void onFailure(String response) {
                dismissProgressDialog();
                trackEventWithParams("Login_facebook_login_failure",null);
                Gson gson = new Gson();
                Response loginResult = gson.fromJson(response, Response.class);

                String serverErrorMessage = loginResult.getError();
                // Failures use the same mapping as the identify path: the no_network text opens
                // the network dialog, and known keywords are rewritten before the alert.
                if (serverErrorMessage.equals(getString(R.string.no_network))) {
                    createNetworkAlertDialog(serverErrorMessage, MigrationLoginActivity.this);
                }
                else {
                    if (serverErrorMessage.toLowerCase().contains("invalid_credentials")) {
                        serverErrorMessage = "Login credentials are invalid";
                    } else if (serverErrorMessage.toLowerCase().contains("token_not_provided") || serverErrorMessage.toLowerCase().contains("token_expired")) {
                        serverErrorMessage = "Please Login again";
                    }
                    createAlertDialog(serverErrorMessage);
                }
            }

            @Override
            public void onLoading() {
            }
        });

        // Only the access token string is sent, wrapped in a FacebookLogin body.
        FacebookLogin facebookLogin = new FacebookLogin(token);


        loginFormRequestOkHttpListener.callApiRequest(this,RequestUtil.POSTRequest(getString(R.string.api_validate_facebook,getString(R.string.server_url)), facebookLogin));
    }
}
