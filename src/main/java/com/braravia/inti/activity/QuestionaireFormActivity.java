/*
 * Shows a registration form for the questionnaire and, after validating it, sends it to the server
 * and opens the first question. onCreate binds the views and then fires a user-detail request
 * whose success fills the name, email and mobile fields. btnStartTest checks the input, stores it
 * in the newQuestionaireForm field and sends it through the spice manager. On success the listener
 * opens QuestionaireActivity with the returned URL and reads that field back for analytics. Each
 * request shows a progress dialog that both of its listener callbacks dismiss, while the "take
 * next time" link goes straight to the dashboard.
 */
package com.braravia.inti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braravia.inti.R;
import com.braravia.inti.model.NewQuestionaireForm;
import com.braravia.inti.model.QuestionaireForm;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.request.CreateNewQuestionaireFormRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.StringUtil;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class QuestionaireFormActivity extends BaseActivity {

    private TextView nextTimeTextView, emailFormEdit, nameFormEdit;
    private Spinner iAmSpinner;
    private TextView  mobileFormEdit;
    /**
     * Built anew by btnStartTest on every valid submit, and read by the create listener's success
     * callback, so it has to be assigned before createQuestionaireForm is called.
     */
    private NewQuestionaireForm newQuestionaireForm;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionaire_form);

        mFirebaseAnalytics.setCurrentScreen(this, "Questionaire registration", this.getClass().getSimpleName());

        initializeComponents();
        // Runs after initializeComponents because its success listener writes into the edit fields
        // that are looked up there.
        userDetailRequestion();

    }

    private void initializeComponents(){
        nextTimeTextView = (TextView) findViewById(R.id.txt_take_next_time);
        // These views are cast to EditText but held in TextView fields, which still offer the
        // getText and setText calls used in this class.
        nameFormEdit = (EditText) findViewById(R.id.edit_name_form);
        emailFormEdit = (EditText) findViewById(R.id.edit_email_form);
        mobileFormEdit = (EditText) findViewById(R.id.edit_mobile_form);
        iAmSpinner = (Spinner) findViewById(R.id.spinner_i_am);

        // The list order sets the spinner positions: "Student" sits at position 0 and is the
        // default selection, so it becomes the preference unless the user picks "Parent".
        List<String> options = new ArrayList<>();
        options.add("Student");
        options.add("Parent");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_text, options);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.notifyDataSetChanged();

        iAmSpinner.setPrompt("Please select ");
        iAmSpinner.setAdapter(dataAdapter);


        nextTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEventWithParams("Questionaire_skip_test", null);
                Intent intent = new Intent(QuestionaireFormActivity.this, DashboardActivity.class);
                // CLEAR_TOP together with NEW_TASK removes any activities stacked above an
                // existing dashboard, and finish() then closes this form, so Back does not return
                // to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            }
        });
    }

    /**
     * Its single View parameter matches the signature Android requires for a click handler set
     * through the layout's onClick attribute.
     */
    public void btnStartTest(View v) {

        // With no network, only a dialog is shown and nothing is read or sent.
        if (!isConnected()) {
            createAlertDialog(getString(R.string.no_network));
        } else {

            final String name, email, mobile, preference;
            name = String.valueOf(nameFormEdit.getText());
            email = String.valueOf(emailFormEdit.getText());
            mobile = String.valueOf(mobileFormEdit.getText());
            preference = iAmSpinner.getSelectedItem().toString();

            // The checks run in order and stop at the first failure, so only one toast appears;
            // for example, an empty name with a malformed email reports only the name. The format
            // check runs only once the email is known to be non-empty.
            if (StringUtil.isNullOrEmpty(name)) {
                Toast.makeText(this, "Please fill up the Name", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.isNullOrEmpty(email)) {
                Toast.makeText(this, "Please fill up the Email", Toast.LENGTH_SHORT).show();
            } else if (!StringUtil.isValidEmail(email)) {
                Toast.makeText(this, getString(R.string.validation_email_format_invalid), Toast.LENGTH_SHORT).show();
            } else if (StringUtil.isNullOrEmpty(mobile)) {
                Toast.makeText(this, "Please fill up the Mobile", Toast.LENGTH_SHORT).show();
            } else {

                newQuestionaireForm = new NewQuestionaireForm();
                newQuestionaireForm.setName(name);
                newQuestionaireForm.setEmail(email);
                newQuestionaireForm.setMobile(mobile);
                newQuestionaireForm.setPreference(preference);

                // The form is passed in as an argument, but the success listener still reads the
                // field, which holds the same object.
                createQuestionaireForm(newQuestionaireForm);
            }
        }

    }


    /**
     * Handles the reply to the form submission on behalf of the activity, whose dialogs, toasts
     * and analytics it uses.
     */
    private class createQuestionaireRequestListener implements RequestListener<QuestionaireForm> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            dismissProgressDialog();
            String errorMsg = AppUtil.getSpiceRequestExceptionMsg(QuestionaireFormActivity.this, spiceException);
            Toast.makeText(QuestionaireFormActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            Log.d("errormsg", errorMsg);
            // On failure the form stays filled in, so the user can press the button again.
            trackEventWithParams("Questionaire_registration_failure", null);
        }

        @Override
        public void onRequestSuccess(final QuestionaireForm questionaireForm) {
            dismissProgressDialog();

            Intent intent = new Intent(QuestionaireFormActivity.this, QuestionaireActivity.class);
            // The same URL goes out as both NextLink and FirstLink, and CurrentQuestion is the
            // string "1" rather than a number.
            intent.putExtra("NextLink", questionaireForm.getUrl());
            intent.putExtra("FirstLink", questionaireForm.getUrl());
            intent.putExtra("TotalQuestion", questionaireForm.getTotalQuestionNo());
            intent.putExtra("CurrentQuestion", "1");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);

            // The analytics values come from the submitted form, not from the server reply.
            Bundle bundle = new Bundle();
            bundle.putString("name", newQuestionaireForm.getName());
            bundle.putString("email", newQuestionaireForm.getEmail());
            bundle.putString("mobile", newQuestionaireForm.getMobile());
            bundle.putString("preference", newQuestionaireForm.getPreference());

            trackEventWithParams("Questionaire_registration_success", bundle);
            trackEventWithParams("Questionaire_start_test", null);

        }
    }

    private void createQuestionaireForm(NewQuestionaireForm newQuestionaireForm) {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_loading_please_wait));
        final CreateNewQuestionaireFormRequest createNewQuestionaireFormRequest = new CreateNewQuestionaireFormRequest(this, newQuestionaireForm);
        createNewQuestionaireFormRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // A null cache key together with ALWAYS_EXPIRED makes the request go to the network
        // instead of reusing a cached reply.
        getSpiceManager().execute(createNewQuestionaireFormRequest, null, DurationInMillis.ALWAYS_EXPIRED, new createQuestionaireRequestListener());
    }

    //******************User Detail Request******************//

    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestSuccess(UserGetDetail userGetDetail) {

            dismissProgressDialog();
            // Only a non-null reply fills the fields; otherwise they stay as they are and the user
            // types them in.
            if (userGetDetail != null) {
                nameFormEdit.setText(userGetDetail.getUserDetail().getName());
                emailFormEdit.setText(userGetDetail.getUserDetail().getEmail());
                mobileFormEdit.setText(userGetDetail.getUserDetail().getMobilePhone());
            }

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errorMsg = AppUtil.getSpiceRequestExceptionMsg(QuestionaireFormActivity.this, spiceException);
            // A failure shows a dialog instead of a toast, and the form remains empty but usable.
            createAlertDialog(errorMsg);
        }
    }


    private void userDetailRequestion() {
        showProgressDialog();
        UserDetailRequest userDetailRequest = new UserDetailRequest(this);
        userDetailRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(userDetailRequest, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }


}
