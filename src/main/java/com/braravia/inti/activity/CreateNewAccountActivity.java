/*
 * Drives the sign-up screen, either blank or prefilled from Facebook sign-in extras, and then
 * signs the new user in. On creation it loads study preference options, and that success chains
 * into loading the school list. The school list success closes the progress dialog and, for
 * Facebook sign-ups, shows a follow-up dialog. Tapping sign up validates the form and posts the
 * account. That success fires a lead SOAP call and an optional referral call, then logs in with
 * the IC number. Login fetches user details and then opens the dashboard, with each failure
 * closing the progress dialog and showing an alert.
 */
package com.braravia.inti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.dialog.FacebookCreateNewAccountDialog;
import com.braravia.inti.model.Login;
import com.braravia.inti.model.NewAccount;
import com.braravia.inti.model.Register;
import com.braravia.inti.model.StudyPreference;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.request.CreateNewAccountRequest;
import com.braravia.inti.request.LoginRequest;
import com.braravia.inti.request.SchoolListRequest;
import com.braravia.inti.request.StudyPreferenceRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.braravia.inti.widget.MultiSpinnerSelect;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateNewAccountActivity extends BaseActivity implements MultiSpinnerSelect.MultiSpinnerListener {

    private EditText             firstNameEditText;
    private EditText             lastNameEditText;
    private EditText             emailEditText;
    private EditText             mobileNoEditText;
    private EditText             townEditText;
    private EditText             schoolEditText;
    private Spinner              schoolSpinner;
    private TextView             signUpTerms;
    private TextView             signUpPolicy1;
    private TextView             signUpPolicy2;
    private AutoCompleteTextView autoSchoolList;
    /**
     * Study preference ids handed to the spinner as its preset selection; always begins with the
     * entry "0", followed by the cached user's course category ids on a Facebook sign-up.
     */
    private List<String>         presetStudyPref;
    /**
     * Built only when the school list request succeeds, so the school field offers no suggestions
     * before then.
     */
    ArrayAdapter<String>       adapterSchoolList;
    private TextView           signInTextView;
    private Button             signUpBtn;
    /**
     * Snapshot of the form taken on each sign-up tap; the account success listener reads it again
     * for the lead, referral and login calls, so it must stay set until that chain ends.
     */
    private NewAccount         newAccData;
    private MultiSpinnerSelect studyPreferenceSpinner;
    private Map<String, String> studyPreferenceReferece = new HashMap<>();

    private EditText          icNoEditText;
    private CheckBox          checkBox;
    /**
     * Set in initializeComponents from whether any intent extras exist; the school list listener
     * reads it to decide whether to show the Facebook dialog.
     */
    private boolean           fromFacebook;
    /**
     * Passed to the account request as is; stays empty for a normal sign-up.
     */
    private String            fbToken             = "";
    /**
     * True while the spinner has no options, which makes getNewAccountData send a null preference
     * and so fail validation.
     */
    private boolean           isStudyPrefEmpty    = false;

    private Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the content of Activity
        setContentView(R.layout.local_create_new_account_activity);
        // Kept so the anonymous OkHttp callbacks inside the account listener can reach a Context.
        mContext =this;

        // Must run before the touch listener and the preference request, because both use views
        // that are looked up here.
        initializeComponents();
        clearEditTextViewFocusOnScroll();

        // Starts the request chain that fills the preference spinner and then the school list; the
        // progress dialog it opens stays up until the school list arrives or a request fails.
        executeGetContentPreferenceOptions();
    }

    private void clearEditTextViewFocusOnScroll() {
        ScrollView cntView = (ScrollView) findViewById(R.id.scroll_view_content);

        cntView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (firstNameEditText.hasFocus()) {
                    firstNameEditText.clearFocus();
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // after focus is cleared.
                return false;
            }
        });
    }

    private void initializeComponents() {

        // Study Preference Dropdown
        studyPreferenceSpinner = (MultiSpinnerSelect) findViewById(R.id.spinner_study_preference);

        firstNameEditText = (EditText) findViewById(R.id.edit_text_first_name);
        emailEditText = (EditText) findViewById(R.id.edit_text_email);
        icNoEditText = (EditText) findViewById(R.id.edit_text_passport_no);
        mobileNoEditText = (EditText) findViewById(R.id.edit_text_mobile_no);
        townEditText = (EditText) findViewById(R.id.edit_text_town);
        schoolEditText = (EditText) findViewById(R.id.edit_text_school);
        signInTextView = (TextView) findViewById(R.id.txt_sign_in);
        signInTextView.setPaintFlags(signInTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpBtn = (Button) findViewById(R.id.btn_sign_up);
        checkBox = (CheckBox)findViewById(R.id.checkbox_agree);
        schoolSpinner=(Spinner)findViewById(R.id.spinner_school_list);
        autoSchoolList=(AutoCompleteTextView)findViewById(R.id.auto_text_school);
        signUpPolicy1=(TextView)findViewById(R.id.sign_up_policy_1);
        signUpPolicy2=(TextView)findViewById(R.id.sign_up_policy_2);
        signUpTerms=(TextView)findViewById(R.id.sign_up_terms);
        presetStudyPref = new ArrayList<>();
        // The "0" entry is added before any cached ids, so it is always the first preset.
        presetStudyPref.add("0");

        Bundle extras = getIntent().getExtras();
        // Any extras at all mark this as a Facebook sign-up; the name, email and token keys are
        // then read without a null check.
        if (extras != null) {
            String facebookName = (String) extras.get("facebookName");
            String facebookEmail = (String) extras.get("facebookEmail");
            fbToken = (String) extras.get("facebookToken");
            fromFacebook =true;
            // Reads the cached user on every pass and copies each course category id into the
            // presets; this requires a user to already be in the local cache when extras are
            // present.
            for(int i=0;i<=LocalCacheManager.getUser(CreateNewAccountActivity.this).getCourse_categories_id().size()-1;i++){
                presetStudyPref.add(LocalCacheManager.getUser(CreateNewAccountActivity.this).getCourse_categories_id().get(i).getCourse_categories_id());
            }
            firstNameEditText.setText(facebookName);
            emailEditText.setText(facebookEmail);
        }else{
            fromFacebook =false;
        }

        signInTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network check runs before validation, so an offline user sees only the
                // network alert and not the list of missing fields.
                if (!isConnected()) {
                    createAlertDialog(getString(R.string.no_network));
                } else {
                    executeCreateNewAccountEvent();
                }
            }
        });

        signUpTerms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the terms page in the in-app web view, passing the title and URL through
                // the bundle keys "title" and "url".
                Intent intent = new Intent(CreateNewAccountActivity.this, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_terms_and_conditions));
                bundle.putString("url", getString(R.string.term_of_use_url));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        signUpPolicy1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both policy links open the same privacy policy page with the same title.
                Intent intent = new Intent(CreateNewAccountActivity.this, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_privacy_policy));
                bundle.putString("url", getString(R.string.privacy_policy_url));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        signUpPolicy2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateNewAccountActivity.this, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_privacy_policy));
                bundle.putString("url", getString(R.string.privacy_policy_url));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // Called with null so the spinner starts disabled and isStudyPrefEmpty starts true until
        // the preference request returns options.
        populateStudyPreferenceOptions(null);


    }

    private void populateStudyPreferenceOptions(StudyPreference[] studyPreferences) {
        // A null or zero-length result takes the else branch, so an empty server list leaves the
        // spinner disabled and blocks sign-up at validation.
        if (studyPreferences != null && studyPreferences.length > 0) {
            studyPreferenceSpinner.setItems(new ArrayList<>(Arrays.asList(studyPreferences)),"",this,presetStudyPref);
            studyPreferenceSpinner.setEnabled(true);
            isStudyPrefEmpty = false;
        }
        else {
            studyPreferenceSpinner.setEnabled(false);
            isStudyPrefEmpty = true;
        }
    }

    private void executeCreateNewAccountEvent() {
        // The dialog opens before validation, so the failure branch must dismiss it; the success
        // branch leaves it open for the request listeners to close.
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_create_new_account));

        newAccData = getNewAccountData();
        // An empty message means every check passed.
        String validationMsg = getValidationMsg(newAccData);
        if (StringUtil.isNullOrEmpty(validationMsg)) {
            createNewAccount(newAccData);
        } else {
            dismissProgressDialog();
            createAlertDialog(validationMsg);
        }

    }

    private String getValidationMsg(NewAccount newAccount) {

        // Collects one line per missing or invalid item. For example, with an empty first name and
        // the box unchecked it builds the first-name title, a newline, the agree title and a
        // newline, then prefixes the fill-up message and drops the final newline.
        String msg = "";
        if (StringUtil.isNullOrEmpty(newAccount.getFirstName())) {
            msg += getString(R.string.title_first_name) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getEmail())) {
            msg += getString(R.string.title_email) + "\n";
        } else {
            // Email field NOT empty => Perform Email format validation
            if (!StringUtil.isValidEmail(newAccount.getEmail())) {
                msg += getString(R.string.validation_email_format_invalid) + "\n";
            }
        }
        if (StringUtil.isNullOrEmpty(newAccount.getMobile_number())) {
            msg += getString(R.string.title_mobile_no) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getSchool())) {
            msg += getString(R.string.title_school) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getTown())) {
            msg += getString(R.string.title_town) + "\n";
        }
        // Both a null array and a zero-length one count as no preference chosen.
        if (newAccount.getStudyPreference() == null || newAccount.getStudyPreference().length == 0) {
            msg += getString(R.string.title_study_preference) + "\n";
        }
        // Reads the agreement checkbox directly, because NewAccount does not carry that state.
        if(!checkBox.isChecked()){
            msg += getString(R.string.title_agree_policy_terms) + "\n";
        }
        if (!StringUtil.isNullOrEmpty(msg)) {
            msg = getString(R.string.msg_pls_fill_up) + msg;
            // Removes the trailing newline left by the last appended item; this is safe because
            // msg is non-empty here.
            msg = msg.substring(0, msg.length() - 1);
        }
        return msg;
    }

    private NewAccount getNewAccountData() {
        NewAccount newAccount = new NewAccount();
        newAccount.setFirstName(firstNameEditText.getText().toString());
        // The IC number is not validated, yet it is later the only credential used for the
        // automatic login.
        newAccount.setIcNo(icNoEditText.getText().toString());
        newAccount.setEmail(emailEditText.getText().toString());
        newAccount.setMobile_number(mobileNoEditText.getText().toString());
        // The school comes from the auto-complete field, so free text that matches no suggestion
        // is also accepted.
        newAccount.setSchool(autoSchoolList.getText().toString());
        newAccount.setTown(townEditText.getText().toString());
        if(!isStudyPrefEmpty) {
            ArrayList<StudyPreference> selectedStudyPreference = studyPreferenceSpinner.getSelectedItems();
            // With nothing selected the preference is left unset, and validation then reports it
            // as missing.
            if (selectedStudyPreference != null && selectedStudyPreference.size() > 0) {
                newAccount.setStudyPreference(getSelectedStudyPreferencesIds(selectedStudyPreference));
            }
        }else{
            newAccount.setStudyPreference(null);
        }
        return newAccount;
    }

    /**
     * Keeps the order of the selected items, so the id array matches the spinner's selection
     * order.
     */
    private String[] getSelectedStudyPreferencesIds(List<StudyPreference> selectedOptions) {
        List<String> studyPreferencesIds = new ArrayList<>();
        for (StudyPreference studyPreference : selectedOptions) {
            studyPreferencesIds.add(studyPreference.getId());
        }
        String[] arrayOfSelectedIds = studyPreferencesIds.toArray(new String[studyPreferencesIds.size()]);
        return arrayOfSelectedIds;
    }

    private void createNewAccount(NewAccount newAccountData) {
        // The Facebook token goes with every request and is empty for a normal sign-up.
        CreateNewAccountRequest request = new CreateNewAccountRequest(this, newAccountData,fbToken);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // ALWAYS_EXPIRED skips any cached response so each tap reaches the server; the null cache
        // key means no response is stored.
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new CreateNewAccountRequestListener());
    }

    private void authenticateLoginCredentials(Login loginData) {
        LoginRequest request = new LoginRequest(CreateNewAccountActivity.this, loginData);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(request, null,
                DurationInMillis.ALWAYS_EXPIRED, new LoginRequestListener());
    }

    private void userDetailRequestion() {
        UserDetailRequest request = new UserDetailRequest(CreateNewAccountActivity.this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(request, null,
                DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }

    // ------------------------------------ Request -------------------------------------
    private void executeGetContentPreferenceOptions() {
        showProgressDialogWithCustomizedMsg("Populating all options");
        StudyPreferenceRequest request = new StudyPreferenceRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED,
                new StudyPreferenceRequestListener());
    }

    //------------------------------------ Request -------------------------------------
    private void SchoolListtPreferenceOptions() {
        SchoolListRequest request = new SchoolListRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());

        // Unlike the other requests, the school list uses a one-week cache duration, so a repeat
        // visit within that window may take the list from cache.
        getSpiceManager().execute(request, null, DurationInMillis.ONE_WEEK, new SchoolListRequestListener());
    }

    // Escapes a value for a JSON string embedded in the SOAP XML body.
    private static String escapeLeadValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes are not doubled, and
        // the ampersand comes before the angle brackets so their entities are not escaped again.
        // For example, a"b&c becomes a\"b&amp;c. A null input returns null, which String.format
        // then writes as the text null.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    //------------------------------------ Request Listener -------------------------------------
    private class SchoolListRequestListener implements RequestListener<String[]> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(CreateNewAccountActivity.this, spiceException);
            createAlertDialog(errMsg);
        }

        @Override
        public void onRequestSuccess(String[] strings) {
            // Each school name becomes one suggestion in the auto-complete field.
            adapterSchoolList= new ArrayAdapter<String>(CreateNewAccountActivity.this, android.R.layout.simple_spinner_item,strings);

            // set the adapter to the school auto-complete field
            autoSchoolList.setAdapter(adapterSchoolList);
            dismissProgressDialog();

            // The Facebook dialog waits until both option lists are loaded and the progress dialog
            // is gone.
            if(fromFacebook){
                new FacebookCreateNewAccountDialog(CreateNewAccountActivity.this).show();
            }

        }

    }

    //------------------------------------ Request Listener -------------------------------------
    private class StudyPreferenceRequestListener implements RequestListener<StudyPreference[]> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(CreateNewAccountActivity.this, spiceException);
            createAlertDialog(errMsg);
        }

        @Override
        public void onRequestSuccess(StudyPreference[] studyPreferences) {
            // The spinner is filled before the school request starts, and the progress dialog
            // stays open for that second request.
            populateStudyPreferenceOptions(studyPreferences);
            SchoolListtPreferenceOptions();
        }

    }

    //------------------------------------ Request Listener -------------------------------------
    private class CreateNewAccountRequestListener implements PendingRequestListener<Register> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(CreateNewAccountActivity.this, spiceException);
            createAlertDialog(errMsg);
        }

        @Override
        public void onRequestSuccess(Register register) {
            // Records the completed registration event before any of the follow-up calls.
            LogFacebookEvent("fb_mobile_complete_registration",false);
            // The lead and referral calls share this listener, and its callbacks ignore every
            // outcome, so neither call can block or change the login that follows.
            OkHttpListener okHttpListener = new OkHttpListener(new OkHttpListener.onResponseListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onFailure(String error) {
                }
            });
            // API hit for CRM call
            String url = getString(R.string.server_url) + "/freqservice.asmx";
            // The five placeholders are filled in order with the escaped email, first name, mobile
            // number, town and school. The first name fills the LastName key, and the remaining
            // lead fields are fixed values.
            String xml = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
                    "          xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
                    "        <soap12:Body>\n" +
                    "        <QuickHerosWS_InsertLead xmlns=\"http://localhost/INTIHUB/FreqService\">\n" +
                    "          <strWSKey>YOUR_WS_KEY</strWSKey>\n" +
                    "              <strJsonContent>{\n" +
                    "                  \"Email\" : \"%1$s\",\n" +
                    "                  \"LastName\" : \"%2$s\",\n" +
                    "                  \"MobilePhone\" : \"%3$s\",\n" +
                    "                  \"City\" : \"%4$s\",\n" +
                    "                  \"School_Name_Others__c\" : \"%5$s\",\n" +
                    "                  \"Nationality__c\" : \"Malaysian\",\n" +
                    "                  \"Country\" : \"Malaysia\",\n" +
                    "                  \"RecordTypeId\" : \"01290000000NJdo\",\n" +
                    "                  \"LeadSource\" : \"Mobile App\",\n" +
                    "                  \"Online_Source_del__c\" : \"Mobile App\",\n" +
                    "                      \"Mobile_App_Source__c\" : \"Register\",\n" +
                    "                      \"PDPA_Communication_Agreement__c\" : \"true\",\n" +
                    "                      \"PDPA_Disclosure_Agreement__c\" : \"true\",\n" +
                    "                      \"Accept_Terms_and_Conditions__c\" : \"true\"}</strJsonContent>\n" +
                    "              <strResult>string</strResult>\n" +
                    "              <strErr>string</strErr>\n" +
                    "            </QuickHerosWS_InsertLead>\n" +
                    "          </soap12:Body>\n" +
                    "        </soap12:Envelope>",escapeLeadValue(newAccData.getEmail()),escapeLeadValue(newAccData.getFirstName()),escapeLeadValue(newAccData.getMobile_number()),escapeLeadValue(newAccData.getTown()),escapeLeadValue(newAccData.getSchool()));

            // Sent without waiting for a reply; the login below starts right away and does not
            // depend on this call.
            okHttpListener.callApiRequest(mContext,
                    RequestUtil.POSTSoapRequest(
                        url,
                        xml));

            // The referral flag comes from the account response, and its value is formatted into
            // the api_is_refer_friend URL resource together with the mobile number.
            if(register.is_refer_friend()){
                okHttpListener.callApiRequest(mContext,
                        RequestUtil.GETRequest(mContext.getResources().getString(R.string.api_is_refer_friend, newAccData.getMobile_number())));
            }

            // Signs in with the IC number just registered. Its success leads to the user detail
            // request and from there to the dashboard; a failure closes the progress dialog.
            authenticateLoginCredentials(new Login(newAccData.getIcNo()));
        }
        
        @Override
        public void onRequestNotFound() {
           
        }

    }

    //------------------------------ Authentication Request Listener --------------------------------
    private class LoginRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A login failure leaves the account created but the user not signed in, and the
            // activity stays on this screen.
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(CreateNewAccountActivity.this, spiceException);
            createAlertDialog(errMsg);
        }

        @Override
        public void onRequestSuccess(User user) {
            // Cache tracking for User.
            LocalCacheManager.saveUser(CreateNewAccountActivity.this, user);
            Log.i("###", "token received");
            // Only starts the detail request; its listener later opens the dashboard and finishes
            // this activity.
            userDetailRequestion();


            LogFacebookEvent(getString(R.string.log_sign_in), false);


            // Runs right after the detail request is queued, so the push token registration does
            // not wait for the user details.
            startAuthenticatedScreen(user);

        }
    }

    //------------------------------ Authentication Request Listener --------------------------------
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(CreateNewAccountActivity.this, spiceException);
            // A failure caused by no network is told apart by comparing its message with the
            // no_network string, and it gets the network-specific dialog.
            if(errMsg.equals(getString(R.string.no_network))){
                createNetworkAlertDialog(errMsg,CreateNewAccountActivity.this);
            }
            else {
                createAlertDialog(errMsg);
            }
        }
        @Override
        public void onRequestSuccess(UserGetDetail user) {
            ((DataController) getApplicationContext()).saveUserProfile(user);
            Intent intent = new Intent(CreateNewAccountActivity.this, DashboardActivity.class);
            // NEW_TASK together with CLEAR_TOP starts the dashboard clear of the sign-up
            // activities beneath it, and finish() also removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            dismissProgressDialog();
            finish();
        }
    }


    //----------------------------------- Common methods ----------------------------------------
    private void startAuthenticatedScreen(User user) {
        System.out.println("##Token saved");
        // Saves the same user again, so the cache holds it before the push token request reads it.
        LocalCacheManager.saveUser(CreateNewAccountActivity.this, user);
        // For push Token
        registerPushTokenRequest();
    }

    @Override
    public void onItemsSelected(boolean[] selected) {
    }
}
