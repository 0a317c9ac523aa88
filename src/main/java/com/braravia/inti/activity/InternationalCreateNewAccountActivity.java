/*
 * Runs the international sign-up screen: it loads the country list, collects and checks the form,
 * creates the account, then chains further requests until the user lands on the dashboard.
 * onCreate starts the country request, and its listener fills the spinner with a placeholder entry
 * (id 999) placed before the server's countries. The sign-up button validates the form and sends
 * the create-account request. On success that listener posts a lead as a SOAP message and may send
 * a refer-friend request. It then logs in with the passport number, which triggers a user-detail
 * request whose success saves the profile and opens the dashboard. The network requests run
 * through the spice manager from BaseActivity, and their listener classes report back into this
 * activity's fields and dialogs.
 */
package com.braravia.inti.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.model.Country;
import com.braravia.inti.model.Login;
import com.braravia.inti.model.NewAccountInternational;
import com.braravia.inti.model.Register;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.request.CountryListRequest;
import com.braravia.inti.request.CreateNewAccountInternationalRequest;
import com.braravia.inti.request.LoginInternationalRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each step of the create, login and user-detail chain starts from the success callback of the
 * step before it, so they run strictly in sequence.
 */
public class InternationalCreateNewAccountActivity extends BaseActivity {
    private TextView signInTextView;
    private Button signUpBtn;
    private CheckBox checkBox;
    private EditText emailEditText, firstNameEditText, mobileNoEditText,
            passportNoEditText;
    private TextView signUpTerms,signUpPolicy1,signUpPolicy2;
    private Spinner countryListSpinner;
    private boolean firstTime;
    private Map<String, String> studyPreferenceReferece = new HashMap<String, String>();
    private Context mContext;
    private int countryId = 999; // the placeholder's id until a country is picked
    /**
     * fbToken stays an empty string unless the launching intent carries extras, and it is passed
     * to the create-account request as is; countryName stays null until the spinner reports a
     * selection.
     */
    private String fbToken="",countryName;
    /**
     * Holds the form data sent with the create-account request, so the success listener can build
     * the lead message from the same values that were submitted.
     */
    private NewAccountInternational newAccData;


    /**
     * Used by both spinner views; it is loaded in onCreate, before the country list can arrive and
     * the adapter starts asking for views.
     */
    private Typeface RobotoMediumTypeFace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.international_create_new_account_activity);
        mContext=this;
        // Must come after setContentView, because every findViewById lookup depends on the
        // inflated layout.
        initializeComponents();
        clearEditTextViewFocusOnScroll();
        // Only starts the asynchronous country fetch; the spinner gets its entries later, in
        // CountryListRequestListener.
        executeGetContentPreferenceOptions();
        firstTime = true;
        RobotoMediumTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
    }

    // Hide cursor for EditText on scroll
    private void clearEditTextViewFocusOnScroll() {
        ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view_content);
        scroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first-name field loses focus here; the other fields keep their cursor
                // while scrolling.
                if (firstNameEditText.hasFocus())
                    firstNameEditText.clearFocus();
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
    }

    private void initializeComponents() {
        countryListSpinner = (Spinner) findViewById(R.id.spinner_study_preference);
        firstNameEditText = (EditText) findViewById(R.id.edit_text_first_name);
        passportNoEditText = (EditText) findViewById(R.id.edit_text_passport_no);
        emailEditText = (EditText) findViewById(R.id.edit_text_email);
        mobileNoEditText = (EditText) findViewById(R.id.edit_text_mobile_no);
        signInTextView = (TextView) findViewById(R.id.txt_sign_in);
        signInTextView.setPaintFlags(signInTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpBtn = (Button) findViewById(R.id.btn_sign_up);
        checkBox = (CheckBox) findViewById(R.id.checkbox_agree);
        signUpPolicy1=(TextView)findViewById(R.id.sign_up_policy_1);
        signUpPolicy2=(TextView)findViewById(R.id.sign_up_policy_2);
        signUpTerms=(TextView)findViewById(R.id.sign_up_terms);
        // Extras are only expected from a social sign-in hand-off; any of the three values may be
        // null, and setText(null) just leaves the field empty.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String fbName = (String)b.get("facebookName");
            String fbEmail = (String)b.get("facebookEmail");
            fbToken = (String)b.get("facebookToken");
            firstNameEditText.setText(fbName);
            emailEditText.setText(fbEmail);
        }
        // "Sign in" goes back to whatever screen opened this one, so nothing new is started here.
        signInTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check happens before validation, so an offline user gets the
                // network alert even if the form is incomplete.
                if (!isConnected()) {
                    createAlertDialog(getString(R.string.no_network));
                } else
                    executeCreateNewAccountEvent();
            }
        });

        // The terms link and both policy links open the same web-view screen, each passing a title
        // and a URL from string resources.
        signUpTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InternationalCreateNewAccountActivity.this, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_terms_and_conditions));
                bundle.putString("url", getString(R.string.term_of_use_url));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter,R.anim.exit);
            }
        });
        // signUpPolicy1 and signUpPolicy2 build identical intents, so either link shows the
        // privacy policy.
        signUpPolicy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InternationalCreateNewAccountActivity.this, WebviewContentActivity.class);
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
                Intent intent = new Intent(InternationalCreateNewAccountActivity.this, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_privacy_policy));
                bundle.putString("url", getString(R.string.privacy_policy_url));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        // With null the guard in populateCountryOptions skips everything, so the spinner stays
        // empty until the server list arrives.
        populateCountryOptions(null);
    }

    /**
     * An empty or null list is ignored completely, which leaves the previous adapter and countryId
     * untouched.
     */
    private void populateCountryOptions(List<Country> countryList) {
        if (countryList != null && countryList.size() > 0) {
            final List<Country> countries = new ArrayList<Country>();
            // The placeholder uses id 999, the same value countryId starts with and the value
            // getValidationMsg treats as "no country chosen".
            Country country1 = new Country();
            country1.setId(999);
            country1.setTitle("Select Your Country");
            countries.add(country1);

            // The server entries follow the placeholder, so spinner position 0 is the placeholder
            // and position n is the server's entry n-1.
            countries.addAll(countryList);

            countryListSpinner.setSelection(countries.size() - 1);
            InternationalCreateAccountSpinnerAdapter adapter = new InternationalCreateAccountSpinnerAdapter(this, countries);

            countryListSpinner.setAdapter(adapter);

            // Android normally reports an initial selection once the adapter is set, so countryId
            // and countryName get filled even before the user touches the spinner.
            countryListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("test","position = "+position);
                    firstTime=false;
                    // The position indexes the local countries list, so the final list must be
                    // used here and not the raw server list.
                    countryName=countries.get(position).getTitle();
                    countryId=countries.get(position).getId();
                    Log.i("test","firstTime = "+firstTime);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }
    }

    /**
     * The progress dialog appears before validation, so every failed check has to dismiss it again
     * before the alert is shown.
     */
    private void executeCreateNewAccountEvent() {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_create_new_account));

        NewAccountInternational newAccountData = getNewAccountData();
        String errMsg = getValidationMsg(newAccountData);

        // An empty message means every check passed.
        if (StringUtil.isNullOrEmpty(errMsg)) {
            createNewAccount(newAccountData);

        } else {
            dismissProgressDialog();
            createAlertDialog(errMsg);
        }
    }

    /**
     * Only first name, passport, country and the agreement box are checked; email and mobile
     * number can be sent empty.
     */
    private String getValidationMsg(NewAccountInternational newAccountData) {
        // Each failed check adds one label followed by a newline, so the labels stack one per
        // line.
        String errMsg = !StringUtil.isNullOrEmpty(newAccountData.getFirstName()) ? ""
                : getString(R.string.title_first_name) + "\n";

        // Example: passport "1234" is not empty but has length 4, so it adds the "must contain
        // minimum 5 digits" line; "12345" passes.
        if(StringUtil.isNullOrEmpty(newAccountData.getPassportNo()))
            errMsg += getString(R.string.title_passport)+"\n";
        else if(newAccountData.getPassportNo().length()<5)
            errMsg += getString(R.string.title_passport)+" must contain minimum 5 digits \n";

        // The placeholder id 999 counts as no country selected.
        if(newAccountData.getCountryID()==999)
            errMsg += getString(R.string.title_country)+"\n";

        if (!checkBox.isChecked())
            errMsg +=  getString(R.string.title_agree_policy_terms)+"\n";

        // Example: first name filled, passport empty, placeholder selected, box ticked gives
        // msg_pls_fill_up + passport label + "\n" + country label + "\n", and the next line trims
        // that last "\n".
        if (!StringUtil.isNullOrEmpty(errMsg)) {
            errMsg = (getString(R.string.msg_pls_fill_up) + errMsg);
            // Safe only because a non-empty errMsg always ends in a newline from one of the
            // appends above.
            errMsg = errMsg.substring(0, errMsg.length() - 1);
        }
        return errMsg;
    }

    /**
     * Reads the current field text on every call, so two calls can return different values if the
     * user edits the fields in between.
     */
    private NewAccountInternational getNewAccountData() {
        NewAccountInternational newAccount = new NewAccountInternational();
        newAccount.setFirstName(firstNameEditText.getText().toString());
        newAccount.setPassportNo(passportNoEditText.getText().toString());
        newAccount.setEmail(emailEditText.getText().toString());
        newAccount.setMobile_number(mobileNoEditText.getText().toString());
        newAccount.setCountryID(countryId);
        // countryName is null while no spinner selection has been reported.
        newAccount.setCountryName(countryName);

        return newAccount;
    }

    // Escapes a value for the JSON string embedded in the SOAP body
    private static String escapeLeadValue(String value) {
        // A null value stays null, and String.format later prints it as the text "null".
        if (value == null)
            return null;
        // Backslashes are escaped before quotes so the backslash added for a quote is not doubled.
        // & is replaced before < and > so their entities are not re-escaped. Example: a"b&c
        // becomes a\"b&amp;c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /*
	 * Create New Account Request
	 */
    private void createNewAccount(NewAccountInternational newAccountData) {
        // Saved before the request starts, because the success listener reads it asynchronously.
        newAccData = newAccountData;
        CreateNewAccountInternationalRequest createAccountRequest = new CreateNewAccountInternationalRequest(this, newAccountData,fbToken);
        createAccountRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // The null cache key together with ALWAYS_EXPIRED means the result is never served from
        // the cache, so each tap sends a fresh request.
        getSpiceManager().execute(
                createAccountRequest,
                null,
                DurationInMillis.ALWAYS_EXPIRED,
                new CreateNewAccountRequestListener());
    }

    /**
     * Runs only after account creation succeeds; LoginRequestListener continues the chain.
     */
    private void authenticateLoginCredentials(Login login) {
        LoginInternationalRequest loginRequest = new LoginInternationalRequest(this, login);
        loginRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(
                loginRequest,
                null,
                DurationInMillis.ALWAYS_EXPIRED,
                new LoginRequestListener());
    }

    private void startAuthenticatedScreen(User user) {
        System.out.println("##Token"+user.getToken());
        // LoginRequestListener has already saved this same user just before this call, so the
        // cache ends up holding the same result.
        LocalCacheManager.saveUser(this, user); // save auth user in local cache
        // Defined in BaseActivity; it runs after the user is cached, presumably so the stored
        // credentials are in place for it.
        registerPushTokenRequest();
    }

    /**
     * Fired from the login success path; its listener saves the profile and opens the dashboard,
     * which ends this screen.
     */
    private void userDetailRequestion(){
        UserDetailRequest userDetailRequest = new UserDetailRequest(this);
        userDetailRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(
                userDetailRequest, null,
                DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }

    private void executeGetContentPreferenceOptions() {
        // Dismissed by either branch of CountryListRequestListener.
        showProgressDialogWithCustomizedMsg("Populating all options");
        CountryListRequest countryListRequest = new CountryListRequest(this);
        countryListRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // createCacheKey returns null, so nothing is cached and every visit fetches the list.
        getSpiceManager().execute(countryListRequest, countryListRequest.createCacheKey(), DurationInMillis.ONE_WEEK, new CountryListRequestListener());

    }

    /*
	 * Request Listener for CreateNewAccount
	 */
    private class CreateNewAccountRequestListener implements RequestListener<Register> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the chain stops here and the form stays filled, so the user can correct
            // it and tap sign up again.
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(InternationalCreateNewAccountActivity.this, spiceException);
            Log.i("###"," = "+errMsg);
            createAlertDialog(errMsg);
        }

        /**
         * The progress dialog is left open here because the login and user-detail requests
         * continue under it; a later listener dismisses it.
         */
        @Override
        public void onRequestSuccess(Register result) {
            //Log Facebook Analytics
            LogFacebookEvent("fb_mobile_complete_registration", false);

            // All three callbacks are empty, so the outcome of the lead post and the refer-friend
            // request is ignored and never stops the login that follows.
            OkHttpListener okHttpListener = new OkHttpListener(
                    new OkHttpListener.onResponseListener() {
                        @Override
                        public void onFailure(String msg) {
                        }

                        @Override
                        public void onLoading() {
                        }

                        @Override
                        public void onSuccess(String response) {
                        }
                    });
            // The positional %1$s to %6$s markers pick values in argument order, and the country
            // name fills both %5$s and %6$s. Each value goes through escapeLeadValue because it
            // sits inside a JSON string inside an XML element.
            String soapMessage = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
                    "            xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
                    "            <soap12:Body>\n" +
                    "            <QuickHerosWS_InsertLead xmlns=\"http://localhost/INTIHUB/FreqService\">\n" +
                    "              <strWSKey>YOUR_WS_KEY</strWSKey>\n" +
                    "                  <strJsonContent>{\n" +
                    "                      \"Email\" : \"%1$s\",\n" +
                    "                      \"LastName\" : \"%2$s\",\n" +
                    "                      \"Passport_Number__c\" : \"%3$s\",\n" +
                    "                      \"MobilePhone\" : \"%4$s\",\n" +
                    "                      \"Country\" : \"%5$s\",\n" +
                    "                      \"Billing_Country__c\" : \"%6$s\",\n" +
                    "                      \"RecordTypeId\" : \"01290000000NJdt\",\n" +
                    "                      \"LeadSource\" : \"Mobile App\",\n" +
                    "                      \"Online_Source_del__c\" : \"Mobile App\",\n" +
                    "                      \"Mobile_App_Source__c\" : \"Register\",\n" +
                    "                      \"PDPA_Communication_Agreement__c\" : \"true\",\n" +
                    "                      \"PDPA_Disclosure_Agreement__c\" : \"true\",\n" +
                    "                      \"Accept_Terms_and_Conditions__c\" : \"true\"}</strJsonContent>\n" +
                    "                  <strResult>string</strResult>\n" +
                    "                  <strErr>string</strErr>\n" +
                    "                </QuickHerosWS_InsertLead>\n" +
                    "              </soap12:Body>\n" +
                    "        </soap12:Envelope>", escapeLeadValue(newAccData.getEmail()), escapeLeadValue(newAccData.getFirstName()),
                    escapeLeadValue(newAccData.getPassportNo()), escapeLeadValue(newAccData.getMobile_number()),
                    escapeLeadValue(newAccData.getCountryName()), escapeLeadValue(newAccData.getCountryName()));

            // The SOAP post goes to the server_url resource plus the service path and does not
            // wait for a result before the next steps.
            okHttpListener.callApiRequest(mContext, RequestUtil.POSTSoapRequest(getString(R.string.server_url) + "/freqservice.asmx",soapMessage));


            // When the server's reply flags a referral, the mobile number from the submitted form
            // is formatted into the refer-friend URL resource.
            if(result.is_refer_friend())
            {
                okHttpListener.callApiRequest(mContext, RequestUtil.GETRequest(mContext.getResources().getString(R.string.api_is_refer_friend,newAccData.getMobile_number())));
            }

            // Authenticate credentials
            Login loginData = new Login(getNewAccountData().getPassportNo());
            // The Login object is built from the passport field read again at this moment, not
            // from newAccData.
            authenticateLoginCredentials(loginData);
        }

    }

     /*
    Country List Request Listener
  */

    private class CountryListRequestListener implements RequestListener<Country[]> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The spinner keeps its earlier contents, which means it stays empty on the first
            // failure, so no country can be selected and validation keeps reporting the country.
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(InternationalCreateNewAccountActivity.this, spiceException);
            createAlertDialog(errMsg);
        }

        @Override
        public void onRequestSuccess(Country[] result) {
            dismissProgressDialog();
            // The array is wrapped in a new ArrayList; populateCountryOptions copies it again
            // behind the placeholder.
            final List<Country> countryList = new ArrayList<Country>(Arrays.asList(result));
            populateCountryOptions(countryList);
        }
    }

    //User Detail Request Listener
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(InternationalCreateNewAccountActivity.this, spiceException);
            // Errors equal to the no-network text get the network-specific dialog; every other
            // error gets the plain alert.
            if(errMsg.equals(getString(R.string.no_network)))
                createNetworkAlertDialog(errMsg, InternationalCreateNewAccountActivity.this);
            else
                createAlertDialog(errMsg);
        }

        @Override
        public void onRequestSuccess(UserGetDetail result) {

            // The application object is cast to DataController, which assumes the manifest
            // registers that class as the Application.
            DataController dataController = (DataController) getApplicationContext();
            dataController.saveUserProfile(result);

            Intent toDashboard = new Intent(InternationalCreateNewAccountActivity.this, DashboardActivity.class);
            // CLEAR_TOP with NEW_TASK removes screens above an existing dashboard instance, and
            // finish() removes this screen, so back does not return to sign-up.
            toDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(toDashboard);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // Closes the progress dialog that has stayed open since the sign-up tap.
            dismissProgressDialog();
            finish();

        }
    }

    /**
     * Serves the spinner from the list it is given, with the placeholder at position 0; it keeps a
     * reference to that list and does not copy it.
     */
    public class InternationalCreateAccountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<Country> countries;
        private final Context activity;

        public InternationalCreateAccountSpinnerAdapter(Context context, List<Country> data) {
            countries = data;
            activity = context;
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int i) {
            return countries.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id, so ids are not the country ids.
            return i;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {

            // A new TextView is built on each call and the recycled view is ignored; setPadding
            // values are pixels, while setTextSize(14) is in scaled pixels.
            TextView txt = new TextView(InternationalCreateNewAccountActivity.this);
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

            // The closed spinner shows the selected title with a down-arrow drawable at its right
            // edge, unlike the drop-down rows.
            TextView txt = new TextView(InternationalCreateNewAccountActivity.this);
            txt.setTypeface(RobotoMediumTypeFace);
            txt.setGravity(Gravity.LEFT);
            txt.setPadding(16, 32, 32, 32);
            txt.setTextSize(14);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.img_icon_downarrow, 0);
            txt.setText(countries.get(i).getTitle());
            txt.setTextColor(Color.parseColor("#242424"));

            return txt;
        }
    }

    //Login Request Listener
    private class LoginRequestListener implements RequestListener<User> {

        /**
         * Here the account already exists, but the user only sees the error and stays on the form.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errMsg = AppUtil.getSpiceRequestExceptionMsg(InternationalCreateNewAccountActivity.this, spiceException);
            createAlertDialog(errMsg);
        }

        @Override
        public void onRequestSuccess(User result) {

            // Saving before userDetailRequestion puts the logged-in user in the cache before the
            // detail request starts.
            LocalCacheManager.saveUser(InternationalCreateNewAccountActivity.this, result); // save auth user in local cache
            userDetailRequestion();
            LogFacebookEvent(getString(R.string.log_sign_in),false);
            // This saves the user a second time and registers the push token, while the
            // user-detail request started above is still running.
            startAuthenticatedScreen(result);
        }
    }
}
