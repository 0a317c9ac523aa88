/*
 * Lets a user ask for a password reset by email. A click on the reset button reads the email field
 * and checks it on the device. Only an email that passes is sent in a POST request through
 * OkHttpListener. A progress dialog opens before the check and is closed on the validation-error,
 * success and failure paths. On success the server's message is shown, and pressing the alert
 * closes the screen; on failure the error body is parsed and turned into an alert.
 */
package com.braravia.inti.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.braravia.inti.R;
import com.braravia.inti.model.ForgetPassword;
import com.braravia.inti.model.MessageResponse;
import com.braravia.inti.model.Response;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.util.StringUtil;
import com.google.gson.Gson;

public class ForgotPasswordActivity extends BaseActivity {

    private EditText emailET;
    private Button resetBt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        mFirebaseAnalytics.setCurrentScreen(this, "Forgot Password", this.getClass().getSimpleName());

        // The toolbar is given an empty title so that only the transparent back menu set up next
        // shows on it.
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setupTransparentBackMenu();

        // This must run before any click, because emailET and the button listener are only
        // assigned inside initializeComponent.
        initializeComponent();
    }

    private void validateEmail(){
        // The dialog opens before validation, so a path that sends no request must close it
        // itself, as the error branch below does.
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_authenticating_user));

        //Gets the email field value and insert into the forgot password data model
        ForgetPassword forgetPasswordData = getLoginData();

        //Gets the validation message for the email field
        String validationMsg = getValidationMsg(forgetPasswordData);

        //Displays the error message
        if (!StringUtil.isNullOrEmpty(validationMsg)) {

            // The error branch sends no request, so no callback would close the progress dialog;
            // without this call it would stay open behind the alert.
            dismissProgressDialog();

            createAlertDialog(validationMsg);
        } else {

            requestResetPassword(forgetPasswordData);
        }
    }

    /**
     * Gets the email field value
     * @return forgot password data model
     */
    private ForgetPassword getLoginData(){

        String emailValue = emailET.getText().toString();

        ForgetPassword loginData = new ForgetPassword(emailValue);

        return loginData;
    }

    /**
     * Validate records to get the error message
     * @param loginData
     * @return error message
     */
    private String getValidationMsg(ForgetPassword loginData){

        // An empty string means the input is valid, since validateEmail only shows an alert for a
        // non-empty result. Because of the else-if, at most one message is added: an empty field
        // gets the email title, and an input such as "abc" gets the format message.
        String errorMsg = "";

        //Validate email field and format
        if(StringUtil.isNullOrEmpty(loginData.getEmail())) {

            errorMsg += getString(R.string.title_email) + "\n";

        } else if (!StringUtil.isValidEmail(loginData.getEmail())) {

            errorMsg += getString(R.string.validation_email_format_invalid) + "\n";
        }

        return errorMsg;
    }

    /**
     * Performs POST request to reset the user's password
     * @param forgetPassword
     */
    private void requestResetPassword(ForgetPassword forgetPassword){

        // Each success and failure callback closes the progress dialog first; onLoading does
        // nothing because the dialog is already showing.
        new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(String response) {

                dismissProgressDialog();

                trackEventWithParams("Forgot_password_success", null);

                //Gets success response
                MessageResponse successResponse = new Gson().fromJson(response, MessageResponse.class);

                // Pressing the alert's button calls finish(), so this screen closes once the user
                // has read the server's message.
                createAlertDialog(successResponse.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String response) {

                dismissProgressDialog();

                trackEventWithParams("Forgot_password_failure", null);


                //Gets failed response
                Response errorResponse = new Gson().fromJson(response, Response.class);
                String message = errorResponse.getMessage();
                Response.ErrorDetails mErrorDetails = errorResponse.getErrorDetails();
                // An empty alert is shown only when neither a message nor error details came.
                if(message == null && mErrorDetails == null){

                    createAlertDialog("");
                }
                else if(mErrorDetails != null)
                {
                    // Error details, when present, win over the plain message and give the alert
                    // its title and text.
                    createAlertDialog(mErrorDetails.getTitle(), mErrorDetails.getMessage());

                }
                else if(message.equals(getString(R.string.no_network))) {

                    createNetworkAlertDialog(message, ForgotPasswordActivity.this);

                }else {

                    //Custom error message
                    if (errorResponse.getMessage().toLowerCase().contains("invalid_credentials")) {

                        message = "Please try again or use NRIC/Passport to sign in.";

                    } else if (errorResponse.getMessage().toLowerCase().contains("token_not_provided") || errorResponse.getMessage().toLowerCase().contains("token_expired")) {

                        message = "Please Login again";
                    }

                    //Display error message
                    createAlertDialog(message);

                }
            }

        }).callApiRequest(ForgotPasswordActivity.this,
                    RequestUtil.POSTRequest(getString(R.string.api_forgot_password, getString(R.string.server_url)), forgetPassword));
    }

    private void initializeComponent(){
        emailET = findViewById(R.id.edit_text_email);
        resetBt = (Button) findViewById(R.id.btn_reset_password);

        resetBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validateEmail();
            }
        });
    }
}
