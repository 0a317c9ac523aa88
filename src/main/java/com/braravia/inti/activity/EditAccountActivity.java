/*
 * Loads the signed-in user's profile, shows it in an editable form and submits the changes.
 * onCreate fires the user-detail request, and its callback fills the common fields and chooses a
 * branch on the international flag: local users chain a study-preference request and then a
 * school-suggestion request, while international users load the country list with their current
 * country preselected. The save button checks connectivity, reads the form for the active branch
 * into an EditAccount, turns missing fields into one alert message, and only sends the edit
 * request when that message is empty. The backEnable flag, set as the loading requests settle,
 * decides whether back or the close icon can leave the screen.
 */
package com.braravia.inti.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.braravia.inti.model.StudyPreference;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserDetail;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.request.CountryListRequest;
import com.braravia.inti.request.EditAccountRequest;
import com.braravia.inti.request.SchoolListRequest;
import com.braravia.inti.request.StudyPreferenceRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.braravia.inti.widget.MultiSpinnerSelect;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit Account Activity
 */
public class EditAccountActivity extends BaseActivity implements MultiSpinnerSelect.MultiSpinnerListener {

    /**
     * Picker fields: initializeComponents makes them non-editable, so their text only changes
     * through the selection dialogs.
     */
    private EditText genderEt, spmEt, uniPrefEt;
    private Spinner countryListSpinner;
    private ArrayAdapter<String> adapterSchoolList;
    private MultiSpinnerSelect studyPreferenceSpinner;
    private EditText firstNameEditText, emailEditText, mobileNoEditText, townEditText, schoolEditText;
    private TextView icNoTextView, countryNameTextView;
    private Button editBtn;
    private LinearLayout layoutEditProfile, forLocalStudentLayout, forInternationalStudentLayout;
    /**
     * countryName is first seeded from the user detail so the country spinner can preselect the
     * matching row; after that both fields are written only by the spinner's selection listener,
     * and countryId stays 0 until that listener runs.
     */
    private int countryId;
    private String countryName, schoolListSelected;

    /**
     * The user's saved study preferences from the detail response, handed to the spinner together
     * with the options once they arrive.
     */
    private List<String> userStudyPreferences;

    /**
     * Set by the user-detail response and read by getEditAccountData and getValidationMsg to
     * decide which fields are collected and required; it is false until that response arrives.
     */
    private boolean local;
    private ProgressBar progressBarDialog;
    private AutoCompleteTextView autoSchoolList;
    private Spinner schoolSpinner;
    private EditAccount editAccData;

    private Typeface RobotoMediumTypeFace;
    /**
     * Gate read by onBackPressed; it starts false and is set true by the list callbacks and by
     * every request failure except the edit request.
     */
    private Boolean backEnable = false;
    /**
     * True when the server returned no study preference options; the form then sends a null study
     * preference.
     */
    private boolean isPreferenceEmpty = false;
    private boolean firstTime;

    /**
     * Each list is replaced in initializeComponents, and each dialog callback indexes the same
     * list it passed to the dialog, so the chosen row's display text is what lands in the field.
     */
    private ArrayList<String> genderList = new ArrayList<>();
    private ArrayList<String> yearList = new ArrayList<>();
    private ArrayList<String> uniPrefList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_account_activity);

        // Reports this screen to analytics under a fixed name.
        mFirebaseAnalytics.setCurrentScreen(this, "Edit Profile", getClass()
                .getSimpleName());

        // Must run before the next calls, because the scroll listener and the request callbacks
        // write into the views looked up here.
        initializeComponents();

        clearEditTextViewFocusOnScroll();

        setupToolbar();
        // Starts the loading chain; the form stays hidden until this request's success callback
        // fills it.
        userDetailRequestion();

        firstTime = true;
        // The country spinner adapter reads this typeface, but that adapter is only built in a
        // request callback that comes after onCreate has returned.
        RobotoMediumTypeFace = Typeface.createFromAsset(this.getAssets(),
                "fonts/Roboto-Medium.ttf");

    }

    /**
     * Disable auto focus on edit text when scroll the view
     */
    private void clearEditTextViewFocusOnScroll() {
        ScrollView contentScrollView = (ScrollView) findViewById(R.id.scroll_view_content);
        // The touch only clears focus from the first name field; returning false leaves the scroll
        // itself to the ScrollView.
        contentScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (firstNameEditText.hasFocus()) {
                    firstNameEditText.clearFocus();
                }
                return false;
            }
        });
    }

    /**
     * Setup tool bar
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The default up arrow is turned off and replaced below by a close icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        setTitle("Edit Profile");

        toolbar.setNavigationIcon(R.mipmap.img_icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the close icon through onBackPressed so the backEnable gate applies to it
                // as well.
                onBackPressed();
                }
        });
    }

    /**
     * Initialise UI view and components
     */
    private void initializeComponents() {
        countryListSpinner = (Spinner) findViewById(R.id.spinner_country);
        studyPreferenceSpinner = (MultiSpinnerSelect) findViewById(R.id.spinner_study_preference);
        firstNameEditText = (EditText) findViewById(R.id.edit_text_first_name);
        emailEditText = (EditText) findViewById(R.id.edit_text_email);
        mobileNoEditText = (EditText) findViewById(R.id.edit_text_mobile_no);
        townEditText = (EditText) findViewById(R.id.edit_text_town);
        schoolEditText = (EditText) findViewById(R.id.edit_text_school);

        editBtn = (Button) findViewById(R.id.btn_sign_up);
        layoutEditProfile = (LinearLayout) findViewById(R.id.linear_edit_profile);
        forLocalStudentLayout = (LinearLayout) findViewById(R.id.local_student_info_layout);
        forInternationalStudentLayout = (LinearLayout) findViewById(R.id.international_student_info_layout);
        progressBarDialog = (ProgressBar) findViewById(R.id.progressBarDialog);
        schoolSpinner = (Spinner) findViewById(R.id.spinner_school_list);
        autoSchoolList = (AutoCompleteTextView) findViewById(R.id.auto_text_school);

        genderEt = (EditText) findViewById(R.id.edit_text_gender);
        spmEt = (EditText) findViewById(R.id.edit_text_spm);
        uniPrefEt = (EditText) findViewById(R.id.edit_text_uni_pref);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before anything is read or validated; when offline only
                // the alert is shown.
                if (!isConnected()) {
                    createAlertDialog(getString(R.string.no_network));
                } else {
                    executeEditAccountEvent();
                }
            }
        });

        // Removing the key listener and focus keeps the keyboard from opening; a click opens the
        // selection dialog instead.
        genderEt.setKeyListener(null);
        genderEt.setFocusable(false);

        spmEt.setKeyListener(null);
        spmEt.setFocusable(false);

        uniPrefEt.setKeyListener(null);
        uniPrefEt.setFocusable(false);

        genderList = AppUtil.getGenderList(this);
        uniPrefList = AppUtil.getUniPrefList(this);
        yearList = AppUtil.getSpmUecYearList();


        genderEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's which index is the row tapped, so genderList.get(which) is the text
                // shown on that row.
                AppUtil.setupDialog(v.getContext(), getString(R.string.title_select_gender),
                        genderList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        genderEt.setText(genderList.get(which));
                    }
                });
            }
        });

        spmEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setupDialog(v.getContext(), getString(R.string.title_select_exam_year),
                        yearList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                spmEt.setText(yearList.get(which));
                            }
                        });
            }
        });

        uniPrefEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setupDialog(v.getContext(), getString(R.string.title_select_uni_preference),
                        uniPrefList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                uniPrefEt.setText(uniPrefList.get(which));
                            }
                        });
            }
        });

    }

    /**
     * One flag per study preference option, recreated each time the options are populated.
     */
    boolean[] selectedItems;

    /**
     * Populate study preference options
     */
    private void populateStudyPreferenceOptions(StudyPreference[] studyPreferences, List<String> studentPre) {
        // A null or empty option array disables the spinner; for a local user getEditAccountData
        // then sends a null preference, which getValidationMsg reports as a missing study
        // preference.
        if (studyPreferences != null && studyPreferences.length > 0) {
            selectedItems = new boolean[studyPreferences.length];
            // The array is copied into a new list for the spinner; this activity is passed as its
            // listener and receives onItemsSelected.
            studyPreferenceSpinner.setItems(new ArrayList<StudyPreference>(Arrays.asList(studyPreferences)), "Select Preference", this, studentPre);

            studyPreferenceSpinner.setEnabled(true);
            isPreferenceEmpty = false;
        } else {
            studyPreferenceSpinner.setEnabled(false);
            isPreferenceEmpty = true;
        }

    }

    /**
     * Process edit account event
     */
    private void executeEditAccountEvent() {
        // The form is read at press time and kept in editAccData so the success callback can
        // report the submitted values to analytics.
        editAccData = getEditAccountData();
        String msg = getValidationMsg(editAccData);
        // An empty message means every check passed.
        if (StringUtil.isNullOrEmpty(msg)) {
            editAccountRequest(editAccData);
        } else {
            // Closes any progress dialog still showing before the validation alert appears.
            dismissProgressDialog();
            createAlertDialog(msg);
        }
    }

    /**
     * Validate edit account data
     *
     * @param editAccData
     * @return validation message, empty when valid
     */
    private String getValidationMsg(EditAccount editAccData) {
        // Each failed check appends one line, so every problem is reported together rather than
        // only the first.
        String ret = "";

        // check first name
        if (StringUtil.isNullOrEmpty(editAccData.getFirstName())) {
            ret += getString(R.string.title_first_name) + "\n";
        }

        //check gender
        if (StringUtil.isNullOrEmpty(editAccData.getGender())) {
            ret += getString(R.string.title_gender) + "\n";
        }

        // check email
        if (StringUtil.isNullOrEmpty(editAccData.getEmail())) {
            // An empty email and an invalid format are exclusive, so at most one email line is
            // added.
            ret += getString(R.string.title_email) + "\n";
        } else if (!StringUtil.isValidEmail(editAccData.getEmail())) {
            ret += getString(R.string.validation_email_format_invalid) + "\n";
        }

        // check phone number
        if (StringUtil.isNullOrEmpty(editAccData.getMobileNo())) {
            ret += getString(R.string.title_mobile_no) + "\n";
        }

        // These checks apply only to local users; international users need just name, gender,
        // email and mobile number.
        if (local) {
            // check school
            if (StringUtil.isNullOrEmpty(editAccData.getSchool())) {
                ret += getString(R.string.title_school) + "\n";
            }

            if (StringUtil.isNullOrEmpty(editAccData.getSpmUecYear())) {
                ret += getString(R.string.title_spm_uec) + "\n";
            }

            // check town
            if (StringUtil.isNullOrEmpty(editAccData.getTown())) {
                ret += getString(R.string.title_town) + "\n";
            }

            // The study preference is null when no option is selected or when the options list was
            // empty.
            if (editAccData.getStudyPreference() == null || editAccData.getStudyPreference().length == 0) {
                ret += getString(R.string.title_study_preference) + "\n";
            }

            if (StringUtil.isNullOrEmpty(editAccData.getUniPref())) {
                ret += getString(R.string.title_uni_preference) + "\n";
            }
        }

        // Example: with first name and town missing, ret is the first-name title, a newline, the
        // town title and a newline; the fill-up prefix is put in front and the final newline is
        // cut, leaving one title per line.
        if (!StringUtil.isNullOrEmpty(ret)) {
            ret = getString(R.string.msg_pls_fill_up) + ret;
            // remove the last new line
            ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }

    /**
     * Get edit account data
     *
     * @return edit account data from the form
     */
    private EditAccount getEditAccountData() {
        // Name, email and mobile number are taken as typed, while the picker values below are
        // trimmed.
        EditAccount edit = new EditAccount();
        edit.setFirstName(firstNameEditText.getText().toString());
        edit.setEmail(emailEditText.getText().toString());
        edit.setMobileNo(mobileNoEditText.getText().toString());

        if (local) {
            edit.setTown(townEditText.getText().toString());
            // The school is the auto-complete text itself, so a name not in the suggestion list is
            // also accepted.
            edit.setSchool(autoSchoolList.getText().toString());
            edit.setGender(genderEt.getText().toString().trim());
            edit.setSpmUecYear(spmEt.getText().toString().trim());
            edit.setUniPref(uniPrefEt.getText().toString().trim());

              // When options exist but none are selected, setStudyPreference is not called here,
              // and validation treats a null or empty value as missing.
              if (!isPreferenceEmpty) {
                  ArrayList<StudyPreference> studyPreferenceList = studyPreferenceSpinner.getSelectedItems();
                  if (studyPreferenceList != null && studyPreferenceList.size() > 0) {
                      String[] studyPreferenceIds = getSelectedStudyPreferencesIds(studyPreferenceList);
                      edit.setStudyPreference(studyPreferenceIds);
                  }
              } else {
                  edit.setStudyPreference(null);
              }


        } else {
            // International users send gender plus the country name and id last written by the
            // country spinner.
            edit.setGender(genderEt.getText().toString().trim());
            edit.setCountry(countryName);
            edit.setCountryID(countryId);
        }

        return edit;
    }

    /**
     * Get selected study preference IDs
     *
     * @param studyPreferenceList
     * @return ret
     */
    private String[] getSelectedStudyPreferencesIds(List<StudyPreference> studyPreferenceList) {

        // The ids keep the order of the selected list; the caller only calls this with a non-empty
        // list.
        List<String> ids = new ArrayList<String>();
        for (StudyPreference sp : studyPreferenceList) {
            ids.add(sp.getId());
        }

        String[] ret = ids.toArray(new String[ids.size()]);

        return ret;
    }

    /**
     * Execute request for get study preference list
     */
    private void executeGetContentPreferenceOptions() {
        // This progress dialog is closed by the school list success or by a failure of either
        // request in the chain.
        showProgressDialog();

        StudyPreferenceRequest studyPreferenceRequest = new StudyPreferenceRequest(this);
        studyPreferenceRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // Its success callback fills the preference spinner and then requests the school list.
        getSpiceManager().execute(studyPreferenceRequest, null, DurationInMillis.ALWAYS_EXPIRED, new editPreferenceRequestListener());
    }

    /**
     * Execute request for get school list
     */
    private void SchoolListtPreferenceOptions() {
        // The result only fills the school suggestions; the school field works as free text
        // without it.
        SchoolListRequest schoolListRequest = new SchoolListRequest(this);
        schoolListRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(schoolListRequest, null, DurationInMillis.ONE_WEEK, new SchoolListRequestListener());
    }

    /**
     * Execute request for get country list
     */
    private void CountryListPreferenceOption() {
        CountryListRequest countryListRequest = new CountryListRequest(this);
        countryListRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(countryListRequest, null, DurationInMillis.ONE_WEEK, new CountryListRequestListener());
    }

    /**
     * Fetches the current profile; fired once from onCreate and drives every other load.
     */
    private void userDetailRequestion() {

        UserDetailRequest userDetailRequest = new UserDetailRequest(this);
        userDetailRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(userDetailRequest, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());

    }

    /**
     * Handles the result of the save request sent by editAccountRequest.
     */
    private class EditAccountRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // hide progress dialog
            dismissProgressDialog();

            trackEventWithParams("Edit_profile_action_failure", null);

            // get exception msg
            String msg = AppUtil.getSpiceRequestExceptionMsg(EditAccountActivity.this, e);
            // A session-expired error is recognised by this exact message text and gets the token
            // dialog; any other error gets a plain alert.
            if (msg.equals("Please Login again")) {
                // alert session expired
                alertTokenDialog(EditAccountActivity.this, msg);
            } else {
                // show error msg dialog
                createAlertDialog(msg);
            }
        }

        @Override
        public void onRequestSuccess(User u) {

            Bundle param = new Bundle();
            // Analytics parameters come from the submitted data for the active branch; nothing is
            // added if editAccData is null.
            if (editAccData != null) {
                if (local) {
                    param.putString("name", editAccData.getName());
                    param.putString("mobiile_no", editAccData.getMobileNo());
                    param.putString("town", editAccData.getTown());
                    param.putString("school", editAccData.getSchool());
                    param.putString("email", editAccData.getEmail());
                } else {
                    param.putString("name", editAccData.getName());
                    param.putString("mobiile_no", editAccData.getMobileNo());
                    param.putString("country_id", String.valueOf(editAccData.getCountryID()));
                    param.putString("country", editAccData.getCountry());
                }
            }

            trackEventWithParams("Edit_profile_action_success", param);

            // hide progress dialog
            Toast.makeText(EditAccountActivity.this, "Changed Sucessfully", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();

            // The cached email login is updated only when it holds a password, using the email
            // returned by the server so the stored login follows the changed address.
            EmailLogin emailLogin = LocalCacheManager.getEmailLogin(EditAccountActivity.this);

            if (emailLogin != null && !StringUtil.isNullOrEmpty(emailLogin.getPassword())) {
                emailLogin.setEmail(u.getEmail());
                LocalCacheManager.saveEmailLogin(EditAccountActivity.this, emailLogin);
            }

            // RESULT_OK tells the calling screen the profile changed; finish closes this screen
            // even when backEnable is still false and onBackPressed did nothing.
            setResult(RESULT_OK);
            onBackPressed();
            finish();
        }
    }

    /**
     * Request for get counry list
     */
    private class CountryListRequestListener implements RequestListener<Country[]> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // hide progress dialog
            dismissProgressDialog();
            backEnable = true;

            // get exception msg
            String msg = AppUtil.getSpiceRequestExceptionMsg(EditAccountActivity.this, e);

            // show error msg dialog
            createAlertDialog(msg);
        }

        @Override
        public void onRequestSuccess(Country[] countryArray) {

            // Defaults to the first row; the loop keeps the last title equal to countryName.
            // Example: titles A, B, C with countryName B gives 1, and a name that matches nothing
            // keeps 0.
            int clickposition = 0;
            List<Country> countryList = Arrays.asList(countryArray);
            final List<Country> list = new ArrayList<Country>(countryList);
            for(int i=0; i < list.size(); i++) {
                if(list.get(i).getTitle().equals(countryName)) {
                    clickposition = i;
                }
            }

            EditAccountSpinnerAdapter dataAdapter = new EditAccountSpinnerAdapter(EditAccountActivity.this, list);
            countryListSpinner.setAdapter(dataAdapter);
            countryListSpinner.setSelection(clickposition);
            // This listener is the only writer of countryId, so the submitted id is always that of
            // the row the spinner reports as selected.
            countryListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    countryName = list.get(position).getTitle();
                    countryId = list.get(position).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // No progress dialog is closed here because the international branch never opens one.
            backEnable = true;
        }

    }

    private class SchoolListRequestListener implements RequestListener<String[]> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // hide progress dialog
            dismissProgressDialog();
            backEnable = true;

            // get exception msg
            String msg = AppUtil.getSpiceRequestExceptionMsg(EditAccountActivity.this, e);

            // show error msg dialog
            createAlertDialog(msg);
        }

        @Override
        public void onRequestSuccess(String[] schoolArray) {
            // The suggestion list is built straight from the returned array.
            adapterSchoolList = new ArrayAdapter<>(EditAccountActivity.this, android.R.layout.simple_spinner_item, schoolArray);
            autoSchoolList.setAdapter(adapterSchoolList);
            // Closes the dialog opened when the study preference request started.
            dismissProgressDialog();
            backEnable = true;
        }

    }


    /**
     * Request for get study preference list
     */
    private class editPreferenceRequestListener implements RequestListener<StudyPreference[]> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // hide progress dialog
            dismissProgressDialog();
            backEnable = true;

            // get exception msg
            String msg = AppUtil.getSpiceRequestExceptionMsg(EditAccountActivity.this, e);

            // show error msg dialog
            createAlertDialog(msg);
        }

        @Override
        public void onRequestSuccess(StudyPreference[] studyPreferences) {
            // The school list is requested only after the study preferences succeed. A failure
            // here leaves the school suggestions empty.
            populateStudyPreferenceOptions(studyPreferences, userStudyPreferences);
            SchoolListtPreferenceOptions();
        }

    }

    /**
     * Handles the profile load started in onCreate.
     */
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();
            backEnable = true;

            // get exception msg
            String msg = AppUtil.getSpiceRequestExceptionMsg(EditAccountActivity.this, e);

            // show error msg dialog
            createAlertDialog(msg);
        }

        @Override
        public void onRequestSuccess(UserGetDetail userGetDetail) {
            // The user detail supplies the common fields first, then the branch-specific ones.
            dismissProgressDialog();
            UserDetail user = userGetDetail.getUserDetail();

            firstNameEditText.setText(user.getName());
            emailEditText.setText(user.getEmail());
            mobileNoEditText.setText(user.getMobilePhone());

            String getInternational = user.getInternational();
            // The value "0" marks a local user; any other value takes the international branch.
            if (getInternational.equals("0")) {
                local = true;
                forLocalStudentLayout.setVisibility(View.VISIBLE);
                townEditText.setText(user.getCity());
                autoSchoolList.setText(user.getSchool());
                userStudyPreferences = user.getStudyPreferences();
                // Starts the local chain: study preferences, then school suggestions.
                executeGetContentPreferenceOptions();
            } else {
                local = false;
                forInternationalStudentLayout.setVisibility(View.VISIBLE);
                countryName = user.getCountry();
                // Loads the countries so the spinner can preselect countryName.
                CountryListPreferenceOption();
            }

            String gender = user.getGender();
            String uniPref = user.getUniPref();
            String spmUecYear = user.getSpmUecExamYear();

            // The exam year is set for both branches, while gender and university preference are
            // converted from stored short codes to display text only when present.
            spmEt.setText(spmUecYear);

            if (!StringUtil.isNullOrEmpty(gender)) {
                genderEt.setText(AppUtil.genderShortToFull(EditAccountActivity.this, gender));
            }

            if (!StringUtil.isNullOrEmpty(uniPref)) {
                uniPrefEt.setText(AppUtil.uniPrefShortToFull(EditAccountActivity.this, uniPref));
            }

            // The form is shown and the inline progress bar removed only after the profile has
            // been applied.
            layoutEditProfile.setVisibility(View.VISIBLE);
            progressBarDialog.setVisibility(View.GONE);

        }
    }

    /**
     * Execute request for edit account data
     *
     * @param editAccount account data to submit
     */
    private void editAccountRequest(EditAccount editAccount) {
        // show progress dialog
        showProgressDialog();

        // The request carries the validated form data; its listener handles the result and closing
        // the screen.
        EditAccountRequest editAccountRequest = new EditAccountRequest(this, editAccount);
        editAccountRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(editAccountRequest, null, DurationInMillis.ALWAYS_EXPIRED, new EditAccountRequestListener());
    }

    /**
     * Left empty because the chosen preferences are read from the spinner when the form is saved.
     */
    @Override
    public void onItemsSelected(boolean[] selected) {
    }


    /**
     * Country spinner adapter that builds a new TextView for every row instead of reusing
     * convertView, showing each country's title.
     */
    public class EditAccountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<Country> asr;

        public EditAccountSpinnerAdapter(Context context, List<Country> asr) {
            this.asr = asr;
            activity = context;
        }

        public int getCount() {
            // Row count is the size of the list passed in; the adapter keeps that list rather than
            // copying it.
            return asr.size();
        }

        public Object getItem(int i) {
            return asr.get(i);
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows use small padding, the Roboto Medium typeface, dark text and a white
            // background.
            TextView txt = new TextView(EditAccountActivity.this);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(14);
            txt.setText(asr.get(position).getTitle());
            txt.setTypeface(RobotoMediumTypeFace);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setTextColor(Color.parseColor("#242424"));
            txt.setBackgroundColor(getResources().getColor(R.color.white));
            return txt;

        }

        /**
         * The closed spinner shows the selected title with a down-arrow drawable at its right end.
         */
        public View getView(int i, View convertView, ViewGroup parent) {
            TextView txt = new TextView(EditAccountActivity.this);
            txt.setTypeface(RobotoMediumTypeFace);
            txt.setGravity(Gravity.LEFT);
            txt.setPadding(16, 32, 32, 32);
            txt.setTextSize(14);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.img_icon_downarrow, 0);
            txt.setText(asr.get(i).getTitle());
            txt.setTextColor(Color.parseColor("#242424"));

            return txt;
        }

        public long getItemId(int i) {
            // The row position is used as the id.
            return i;
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar close icon are ignored until the country list or the school list
        // has loaded or a request has failed, so the form cannot be left while those requests
        // are still running.
        if (backEnable) {
            super.onBackPressed();
            finish();
        }
    }

}
