/*
 * Loads the signed-in user's details from the server into an edit-profile form, lets the user
 * change name, email and mobile number, and sends the changes back. onCreate binds the views and
 * starts the detail request. Its listener fills the fields, shows the form and sets the shared
 * backEnable flag, which decides whether back and close do anything. The submit button checks
 * connectivity, reads the fields and validates them before it sends the edit request. The edit
 * listener updates the cached email login and closes the screen, and a nested spinner adapter
 * draws a country list in the same font.
 */
package com.braravia.inti.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.braravia.inti.R;
import com.braravia.inti.model.Country;
import com.braravia.inti.model.EditAccount;
import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserDetail;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.request.EditAccountRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.braravia.inti.widget.MultiSpinnerSelect;
import com.google.gson.Gson;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class EditAccountInternationalActivity extends BaseActivity implements MultiSpinnerSelect.MultiSpinnerListener {

    private EditText mobileNoEditText;
    private EditText firstNameEditText;
    private EditText emailEditText;

    private LinearLayout layoutEditProfile;
    private Spinner countryListSpinner;
    private ProgressBar progressBarDialog;
    private Button editBtn;

    private String schoolListSelected;
    /**
     * Starts false, so the back key and the toolbar close icon do nothing until the user details
     * have loaded.
     */
    private Boolean backEnable = false;


    boolean[] selectedItems;
    private List<String> userStudyPreferences;
    /**
     * Set to true in onCreate; while it is true the spinner adapter's closed view shows the last
     * country's title instead of the one at the selected position.
     */
    private Boolean firstTime;
    /**
     * Loaded from assets at the end of onCreate and applied to every text view the spinner adapter
     * builds.
     */
    private Typeface RobotoMediumTypeFace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_account_activity);
        initializeComponents();
        clearEditTextViewFocusOnScroll();
        setupToolbar();
        // Starts the asynchronous detail fetch; the form fields are filled later by
        // userDetailRequestListener, not here.
        userDetailRequestion();
        firstTime = true;
        RobotoMediumTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

    }

    private void clearEditTextViewFocusOnScroll() {
        ScrollView scrollView = findViewById(R.id.scroll_view_content);
        // Any touch on the scroll view removes focus from the first-name field only; returning
        // false passes the touch on to the ScrollView, so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (firstNameEditText.hasFocus()) {
                    firstNameEditText.clearFocus();
                }
                return false;
            }
        });
    }

    @Override
    public void onItemsSelected(boolean[] selected) {

    }

    private void setupToolbar() {
        // Find the toolbar view inside the activity layout
        toolbar = findViewById(R.id.tool_bar);

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);

        // The built-in up arrow stays off; the navigation icon set below acts as the close button
        // instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        setTitle("Edit Profile");
        toolbar.setNavigationIcon(R.mipmap.img_icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so closing obeys the same backEnable
                // rule as the back key.
                EditAccountInternationalActivity.this.onBackPressed();

            }
        });
    }


    private void initializeComponents() {
        countryListSpinner = findViewById(R.id.spinner_study_preference);
        firstNameEditText = findViewById(R.id.edit_text_first_name);
        emailEditText = findViewById(R.id.edit_text_email);
        mobileNoEditText = findViewById(R.id.edit_text_mobile_no);
        editBtn = findViewById(R.id.btn_sign_up);
        layoutEditProfile = findViewById(R.id.linear_edit_profile);
        progressBarDialog = findViewById(R.id.progressBarDialog);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline the tap only shows an alert and no request is sent.
                if (!isConnected()) {
                    createAlertDialog(getString(R.string.no_network));
                } else {
                    executeEditAccountEvent();

                }
            }
        });

    }

    private void executeEditAccountEvent() {

        EditAccount editAccount = getEditAccountData();

        String validationMsg = getValidationMsg(editAccount);
        // An empty message means every field passed the checks in getValidationMsg.
        if (StringUtil.isNullOrEmpty(validationMsg)) {
            editAccountRequest(editAccount);

        } else {
            dismissProgressDialog();
            createAlertDialog(validationMsg);

        }
    }


    /**
     * Adds one line per failing field, and email gets either the missing or the bad-format line,
     * never both. With an empty first name, email "abc" and a filled mobile number, the result is
     * msg_pls_fill_up, then title_first_name, a newline, then validation_email_format_invalid.
     */
    private String getValidationMsg(EditAccount editAccount) {

        String validationMsg = "";

        if (StringUtil.isNullOrEmpty(editAccount.getFirstName())) {
            validationMsg += getString(R.string.title_first_name) + "\n";
        }
        if (StringUtil.isNullOrEmpty(editAccount.getEmail())) {
            validationMsg += getString(R.string.title_email) + "\n";
        } else if (!StringUtil.isValidEmail(editAccount.getEmail())) {
            validationMsg += getString(R.string.validation_email_format_invalid) + "\n";
        }
        if (StringUtil.isNullOrEmpty(editAccount.getMobileNo())) {
            validationMsg += getString(R.string.title_mobile_no) + "\n";
        }


        if (!StringUtil.isNullOrEmpty(validationMsg)) {
            validationMsg = getString(R.string.msg_pls_fill_up) + validationMsg;
            // Removes the newline after the last entry, so the alert does not end with an empty
            // line.
            validationMsg = validationMsg.substring(0, validationMsg.length() - 1);
        }
        return validationMsg;
    }


    private EditAccount getEditAccountData() {

        // Text is copied as typed; no trimming is done here, so the checks see exactly what the
        // fields contain.
        EditAccount editAccount = new EditAccount();
        editAccount.setFirstName(firstNameEditText.getText().toString());
        editAccount.setEmail(emailEditText.getText().toString());
        editAccount.setMobileNo(mobileNoEditText.getText().toString());
        return editAccount;
    }

    private void userDetailRequestion() {
        UserDetailRequest userDetailRequest = new UserDetailRequest(this);
        userDetailRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // With a null cache key and ALWAYS_EXPIRED, RoboSpice always fetches fresh details from
        // the network instead of reusing a cached copy.
        getSpiceManager().execute(userDetailRequest, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }

    private void editAccountRequest(EditAccount editAccount) {
        Log.i("###", "edit account = " + new Gson().toJson(editAccount));
        // The progress dialog is shown before the request starts, and both paths of
        // EditAccountRequestListener dismiss it.
        showProgressDialog();
        EditAccountRequest editAccountRequest = new EditAccountRequest(EditAccountInternationalActivity.this, editAccount);
        editAccountRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(editAccountRequest, null, DurationInMillis.ALWAYS_EXPIRED, new EditAccountRequestListener());

    }

    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String msg = AppUtil.getSpiceRequestExceptionMsg(EditAccountInternationalActivity.this, spiceException);
            createAlertDialog(msg);
        }

        @Override
        public void onRequestSuccess(UserGetDetail userGetDetail) {
            UserDetail userDetail = userGetDetail.getUserDetail();
            // Puts the server's name, email and mobile number into the fields, so a later submit
            // sends these values unless the user edits them.
            firstNameEditText.setText(userDetail.getName());
            emailEditText.setText(userDetail.getEmail());
            mobileNoEditText.setText(userDetail.getMobilePhone());
            userStudyPreferences = userDetail.getStudyPreferences();
            layoutEditProfile.setVisibility(View.VISIBLE);
            progressBarDialog.setVisibility(View.GONE);
            dismissProgressDialog();
            // Only a successful detail load sets this, so back and close stay inert until the form
            // has been filled.
            backEnable = true;

        }
    }

    private class EditAccountRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errorMsg = AppUtil.getSpiceRequestExceptionMsg(EditAccountInternationalActivity.this, spiceException);
            // An exact match on this message from AppUtil sends the user to the login-token
            // dialog; any other error shows a plain alert.
            if (errorMsg.equals("Please Login again")) {
                alertTokenDialog(EditAccountInternationalActivity.this, errorMsg);
            } else {
                createAlertDialog(errorMsg);
            }
        }

        @Override
        public void onRequestSuccess(User user) {
            EmailLogin emailLogin = LocalCacheManager.getEmailLogin(EditAccountInternationalActivity.this);
            // The cached login is updated only when one exists with a saved password, so the
            // stored credentials follow the email the server returns.
            if (emailLogin != null && !StringUtil.isNullOrEmpty(emailLogin.getPassword())) {
                emailLogin.setEmail(user.getEmail());
                LocalCacheManager.saveEmailLogin(EditAccountInternationalActivity.this, emailLogin);
            }
            Toast.makeText(EditAccountInternationalActivity.this, "Changed Sucessfully", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            // onBackPressed finishes only when backEnable is true; the finish call after it closes
            // the screen in either case.
            onBackPressed();
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        // When backEnable is false the press is ignored and the activity stays open.
        if (backEnable) {
            super.onBackPressed();
            finish();
        }


    }

    /**
     * Lists countries by title; the last entry in the list is kept out of the dropdown and used as
     * the closed spinner's label.
     */
    public class InternationalCreateAccountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context context;
        private List<Country> countries;

        public InternationalCreateAccountSpinnerAdapter(Context con, List<Country> countries) {
            this.countries = countries;
            this.context = con;
        }

        @Override
        public int getCount() {
            // Leaves out the final entry: with 5 countries the dropdown shows positions 0 to 3,
            // and entry 4 appears only as the closed-spinner label.
            return countries.size() - 1;
        }

        @Override
        public Object getItem(int i) {
            return countries.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is built on every call; the recycled view passed in is not reused.
            TextView txt = new TextView(EditAccountInternationalActivity.this);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(14);

            txt.setText(countries.get(i).getTitle());
            txt.setTypeface(RobotoMediumTypeFace);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setTextColor(Color.parseColor("#242424"));
            txt.setBackgroundColor(getResources().getColor(R.color.white));

            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            TextView mSpinText = new TextView(EditAccountInternationalActivity.this);
            mSpinText.setTypeface(RobotoMediumTypeFace);
            mSpinText.setGravity(Gravity.LEFT);
            mSpinText.setPadding(16, 32, 32, 32);
            mSpinText.setTextSize(14);
            mSpinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.img_icon_downarrow, 0);
            // While firstTime is true the closed spinner always shows the last country's title,
            // whatever position i is selected; otherwise it shows the title at i.
            if (firstTime) {
                mSpinText.setText(countries.get(countries.size() - 1).getTitle());
            } else {
                mSpinText.setText(countries.get(i).getTitle());
            }
            mSpinText.setTextColor(Color.parseColor("#242424"));

            return mSpinText;
        }


    }
}
