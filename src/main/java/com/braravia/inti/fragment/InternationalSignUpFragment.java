/*
 * Runs the sign-up form for international users as a fragment. On creation it starts a RoboSpice
 * fetch of the country list, and when that list arrives it fills the spinner through the inner
 * adapter. Pressing sign up validates the form and posts the account through OkHttpListener. If
 * that succeeds, it fires a lead SOAP call and an optional refer-friend call, then logs in with
 * the same email and password. Login saves the user, may offer biometric login, registers the push
 * token and fetches profile details, and that last callback opens the dashboard. State is shared
 * through fields: mContext comes from onAttach, countryId and countryName come from the spinner,
 * and newAccData carries the submitted form into the success callback.
 */
package com.braravia.inti.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.fragment.app.Fragment;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.biometric.BiometricUtils;
import com.braravia.inti.fragment_base.BaseFragment;
import com.braravia.inti.model.Country;
import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.model.InternationalAccount;
import com.braravia.inti.model.Login;
import com.braravia.inti.model.Register;
import com.braravia.inti.model.Response;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserDetail;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.request.CountryListRequest;
import com.braravia.inti.request.LoginInternationalRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every view is looked up once in initializeComponents, and click handlers read the fields at
 * click time. Every handler casts mContext to BaseActivity, so the host activity must extend it.
 */
public class InternationalSignUpFragment extends BaseFragment {

    private View mView;
    /**
     * Set in onAttach and set back to null in onDetach.
     */
    private Context mContext;
    private EditText firstNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmEditText;
    private EditText mobileNoEditText;
    private Spinner countryListSpinner;
    private TextView signInTextView;
    private TextView signUpTerms;
    private TextView signUpPolicy1;
    private TextView signUpPolicy2;
    private Button signUpBtn;
    private CheckBox checkBox;
    private Typeface RobotoMediumTypeFace;
    private Map<String,String> studyPreferenceReferece = new HashMap<String,String>();
    /**
     * getValidationMsg treats 999 as "no country chosen", so the form cannot be sent while this
     * value stands.
     */
    private int countryId = 999; // the placeholder's id until a country is picked
    private String countryName;
    /**
     * Set to true in onCreateView and set to false on each spinner selection.
     */
    private boolean firstTime;
    /**
     * Stays empty unless the three-argument newInstance supplies a token; it is sent as
     * facebook_access_token with the account.
     */
    private String fbToken = "";
    /**
     * True only through the three-argument newInstance, and it makes initializeComponents prefill
     * the name and email fields.
     */
    private boolean fromFacebook = false;
    private String fbEmail = "";
    private String fbName = "";
    private EditText genderEt;
    /**
     * Replaced in initializeComponents by the list from AppUtil; the gender dialog's index points
     * into this list.
     */
    private ArrayList<String> genderList = new ArrayList<String>();

    /**
     * Gives a blank form, and the fb fields keep their empty defaults.
     */
    public static Fragment newInstance(){
        return new InternationalSignUpFragment();
    }

    /**
     * Stores the values in fields, not in an arguments bundle; initializeComponents reads them
     * when the view is built.
     */
    public static Fragment newInstance(String name, String email, String token){
        InternationalSignUpFragment fragment = new InternationalSignUpFragment();
        fragment.fbToken = token;
        fragment.fbEmail = email;
        fragment.fbName = name;
        fragment.fromFacebook = true;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflating must come first, because initializeComponents and the scroll listener look up
        // views inside mView.
        mView = inflater.inflate(R.layout.fragment_international_signup, container, false);
        initializeComponents();
        clearEditTextViewFocusOnScroll();
        // Starts the country fetch, which shows a progress dialog that CountryListRequestListener
        // dismisses.
        executeGetContentPreferenceOptions();
        firstTime = true;

        // Create roboto font object.
        RobotoMediumTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");


        return mView;
    }

    /**
     * Clears focus from the first-name field when the scroll area is touched.
     */
    private void clearEditTextViewFocusOnScroll(){
        ScrollView scrollView = (ScrollView) mView.findViewById(R.id.scroll_view_content);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(firstNameEditText.hasFocus()){
                    firstNameEditText.clearFocus();
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });
    }

    /**
     * Binds the form views and wires every click handler. It ends with
     * populateCountryOptions(null), which does nothing, so the spinner stays empty until the
     * country list arrives.
     */
    private void initializeComponents(){
        countryListSpinner = (Spinner) mView.findViewById(R.id.spinner_study_preference);
        firstNameEditText = (EditText) mView.findViewById(R.id.edit_text_first_name);
        emailEditText = (EditText) mView.findViewById(R.id.edit_text_email);
        passwordEditText = (EditText) mView.findViewById(R.id.edit_text_password);
        confirmEditText = (EditText) mView.findViewById(R.id.edit_text_confirm);
        mobileNoEditText = (EditText) mView.findViewById(R.id.edit_text_mobile_no);
        signInTextView = (TextView) mView.findViewById(R.id.txt_sign_in);
        // OR-ing the flag adds the underline and keeps the paint flags already set.
        signInTextView.setPaintFlags(signInTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpBtn = (Button) mView.findViewById(R.id.btn_sign_up);
        checkBox = (CheckBox) mView.findViewById(R.id.checkbox_agree);
        signUpPolicy1 = (TextView) mView.findViewById(R.id.sign_up_policy_1);
        signUpPolicy2 = (TextView) mView.findViewById(R.id.sign_up_policy_2);
        signUpTerms = (TextView) mView.findViewById(R.id.sign_up_terms);

        genderEt = mView.findViewById(R.id.edit_text_gender);
        // With no key listener and no focus, the gender field can only be filled from the
        // selection dialog.
        genderEt.setKeyListener(null);
        genderEt.setFocusable(false);
        genderList = AppUtil.getGenderList(getActivity());

        if (fromFacebook) {
            firstNameEditText.setText(fbName);
            emailEditText.setText(fbEmail);
        }

        signInTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)mContext).onBackPressed();
            }
        });

        // Connectivity is checked first, so no validation or request runs while offline; only the
        // no-network alert shows.
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((BaseActivity)mContext).isConnected()){
                    createAlertDialog((BaseActivity) mContext, getString(R.string.no_network));
                }else {
                    executeCreateNewAccountEvent();
                }
            }
        });

        signUpTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the in-app web view, passing the title and URL as the "title" and "url"
                // extras.
                Intent mIntent = new Intent(mContext, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_terms_and_conditions)  );
                bundle.putString("url", getString(R.string.term_of_use_url));
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                ((BaseActivity)mContext).overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });

        // Both policy texts open the same privacy-policy page with the same extras.
        signUpPolicy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, WebviewContentActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_privacy_policy)  );
                bundle.putString("url", getString(R.string.privacy_policy_url));
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                ((BaseActivity)mContext).overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        signUpPolicy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, WebviewContentActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_privacy_policy)  );
                bundle.putString("url", getString(R.string.privacy_policy_url));
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                ((BaseActivity)mContext).overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        genderEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's which value indexes genderList. The field shows the full label, and
                // getNewAccountData converts it to the short form.
                AppUtil.setupDialog(view.getContext(), getString(R.string.title_select_gender), genderList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        genderEt.setText(genderList.get(which));
                    }
                });
            }
        });

        populateCountryOptions(null);

    }

    /**
     * A null or empty list leaves the spinner untouched. Otherwise a placeholder with id 999 is
     * placed at index 0, ahead of the fetched countries, so spinner positions index countryList
     * directly. For example, three countries give four entries: position 0 is the placeholder and
     * position 2 is the second country.
     */
    private void populateCountryOptions(List<Country> countries){
        if(countries != null && countries.size() > 0){
            List countryList = new ArrayList();
            Country pickCountry = new Country();
            pickCountry.setId(999);
            pickCountry.setTitle("Select Your Country");

            countryList.add(pickCountry);
            countryList.addAll(countries);

            countryListSpinner.setSelection(countryList.size()-1);
            InternationalCreateAccountSpinnerAdapter countrySpinnerAdapter = new InternationalCreateAccountSpinnerAdapter(mContext, countryList);
            countryListSpinner.setAdapter(countrySpinnerAdapter);
            // Every selection overwrites countryId and countryName, the placeholder included.
            // Picking the placeholder again restores id 999, which validation rejects.
            countryListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.i("test", "position = "+i);

                    firstTime = false;
                    countryName = ((Country)countryList.get(i)).getTitle();
                    countryId = ((Country)countryList.get(i)).getId();

                    Log.i("test", "firstTime = "+firstTime);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });
        }
    }

    /**
     * The progress dialog shows before validation. On a failed check it is dismissed at once and
     * the collected message is shown. On success it stays up through sign-up and login.
     */
    private void executeCreateNewAccountEvent(){
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_create_new_account));
        InternationalAccount mNewAccountData = getNewAccountData();
        String validationMsg = getValidationMsg(mNewAccountData);
        if(StringUtil.isNullOrEmpty(validationMsg)){
            requestNewAccount(mNewAccountData);
        }else{
            dismissProgressDialog();
            createAlertDialog((BaseActivity) mContext, validationMsg);
        }
    }

    /**
     * Runs every check and appends one line for each failure, so several problems are reported
     * together; an empty result means the form is valid. For example, a blank name with an
     * unchecked box gives msg_pls_fill_up, then the first-name title, a newline, and the
     * agree-policy title.
     */
    private String getValidationMsg(InternationalAccount internationalAccount){
        String message = "";
        if(StringUtil.isNullOrEmpty(internationalAccount.getName())){
            message += ""+getString(R.string.title_first_name)+'\n';
        }
        if(StringUtil.isNullOrEmpty(internationalAccount.getGender())){
            message += ""+getString(R.string.title_gender)+'\n';
        }
        if(StringUtil.isNullOrEmpty(internationalAccount.getEmail())){
            message += ""+getString(R.string.title_email)+'\n';
        }else if(!StringUtil.isValidEmail(internationalAccount.getEmail())){
            message += ""+getString(R.string.validation_email_format_invalid)+'\n';
        }

        if(internationalAccount.getCountry_id() == 999){
            message += ""+getString(R.string.title_country)+'\n';
        }

        if(!checkBox.isChecked()){
            message += ""+getString(R.string.title_agree_policy_terms)+'\n';
        }

        // Both password and confirmation must be at least 8 characters. They were trimmed in
        // getNewAccountData, so surrounding spaces do not count toward the 8.
        if(StringUtil.isNullOrEmpty(internationalAccount.getPassword())|| ( internationalAccount.getPassword().length() < 8) || StringUtil.isNullOrEmpty(internationalAccount.getConfirm() ) || (internationalAccount.getConfirm()).length() < 8
                ){
            message += ""+getString(R.string.validation_password_format_invalid)+'\n';
        }
        // Mismatch is checked separately from length, so a short, mismatched pair adds both
        // messages.
        if(!internationalAccount.getConfirm().equals(internationalAccount.getPassword())){
            message += ""+getString(R.string.validation_password_not_same)+'\n';
        }
        if(!StringUtil.isNullOrEmpty(message)){
            message = (getString(R.string.msg_pls_fill_up))+message;
            // Drops the newline left by the last appended line.
            message = message.substring(0, message.length()-1);
        }
        return message;
    }

    /**
     * Copies the form into a new InternationalAccount. Name, email and mobile are taken as typed;
     * only the passwords and gender are trimmed.
     */
    private InternationalAccount getNewAccountData(){
        InternationalAccount mAccount = new InternationalAccount();
        mAccount.setName(firstNameEditText.getText().toString());
        mAccount.setEmail(emailEditText.getText().toString());
        mAccount.setPassword(passwordEditText.getText().toString().trim());
        mAccount.setConfirm(confirmEditText.getText().toString().trim());
        mAccount.setMobile_number(mobileNoEditText.getText().toString());
        mAccount.setCountry_id(countryId);
        mAccount.setCountry(countryName);
        mAccount.setIs_international(1);
        mAccount.setProfile_image("");
        mAccount.setFacebook_access_token(fbToken);

        String inputGender = genderEt.getText().toString().trim();
        // A blank gender is left unset, so the gender check in getValidationMsg reports it.
        if (!StringUtil.isNullOrEmpty(inputGender))
            mAccount.setGender(AppUtil.genderFullToShort(getContext(), inputGender));

        return mAccount;
    }

    // Escapes a value for the JSON string literal embedded in the SOAP body.
    private static String escapeLeadValue(String value) {
        if (value == null) {
            return null;
        }
        String json = JSONObject.quote(value);
        // htmlEncode then escapes &, <, >, " and ' so the JSON text can sit inside the XML
        // element. For example, a"b<c is quoted to "a\"b<c", stripped to a\"b<c, and encoded to
        // a\&quot;b&lt;c.
        return TextUtils.htmlEncode(json.substring(1, json.length() - 1));
    }


    /**
     * Keeps the submitted data so the success callback and the follow-up requests use the same
     * values; each submit overwrites it.
     */
    private InternationalAccount newAccData;
    /**
     * Posts the account to the api_sign_up endpoint. On success it logs tracking events, parses
     * the Register reply, starts the lead and refer-friend requests, and starts the login, all
     * without waiting on each other. The progress dialog stays up into requestLogin.
     */
    private void requestNewAccount(InternationalAccount newAccountData) {
        this.newAccData = newAccountData;

        new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String response) {
                ((BaseActivity)mContext).LogFacebookEvent("fb_mobile_complete_registration" , false);
                // Track Event - Create new Account Success Event.
                if(newAccData!=null){

                    Bundle bundle = new Bundle();
                    bundle.putString("name", newAccData.getName());
                    bundle.putString("mobiile_no", newAccData.getMobile_number() );
                    bundle.putString("country_id", String.valueOf(newAccData.getCountry_id()));
                    bundle.putString("country", newAccData.getCountry());
                    ((BaseActivity)mContext).trackEventWithParams("Sign_up_new_account_creation_success", bundle);
                }

                // Parsed only for its is_refer_friend flag, which decides the refer-friend request
                // below.
                Register register = new Gson().fromJson(response,Register.class);

                // Posts the lead. Its callbacks are empty, so its result does not affect sign-up
                // or login.
                new OkHttpListener(new OkHttpListener.onResponseListener() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure(String response) {
                    }
                }).callApiRequest(mContext, RequestUtil.POSTSoapRequest(getString(R.string.server_url) + "/freqservice.asmx",
                        String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                                "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
                                "            xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
                                "            <soap12:Body>\n" +
                                "            <QuickHerosWS_InsertLead xmlns=\"http://localhost/INTIHUB/FreqService\">\n" +
                                "              <strWSKey>YOUR_WS_KEY</strWSKey>\n" +
                                "                  <strJsonContent>{\n" +
                                "                      \"Email\" : \"%1$s\",\n" +
                                "                      \"LastName\" : \"%2$s\",\n" +
                                "                      \"MobilePhone\" : \"%3$s\",\n" +
                                "                      \"Country\" : \"%4$s\",\n" +
                                "                      \"Billing_Country__c\" : \"%5$s\",\n" +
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
                                "        </soap12:Envelope>", escapeLeadValue(newAccData.getEmail()), escapeLeadValue(newAccData.getName()), escapeLeadValue(newAccData.getMobile_number()), escapeLeadValue(newAccData.getCountry()), escapeLeadValue(newAccData.getCountry()))));
                // Sent only when the sign-up reply flags the user as referred. The mobile number
                // is formatted into the api_is_refer_friend URL, and the reply is ignored.
                if (register.is_refer_friend()) {
                    new OkHttpListener(new OkHttpListener.onResponseListener() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailure(String response) {
                        }
                    }).callApiRequest(mContext, RequestUtil.GETRequest(mContext.getResources().getString(R.string.api_is_refer_friend, newAccData.getMobile_number())));
                }
                // Logs in with the email and the trimmed password that were just registered.
                requestLogin(new EmailLogin(newAccData.getEmail(), newAccData.getPassword()));
            }

            @Override
            public void onFailure(String response) {
                // Dismissing first lets the alert replace the progress dialog.
                dismissProgressDialog();

                // Track Event - Create new Account Fail Event.
                ((BaseActivity)mContext).trackEventWithParams("Sign_up_new_account_creation_failure", null);

                try {
                    // If the body is not JSON, or parses to null, the exception is caught below
                    // and the raw response text is shown.
                    Response res = new Gson().fromJson(response, Response.class);
                    String msg = res.getMessage();
                    Log.i("###", " = "+msg);

                    createAlertDialog((BaseActivity) mContext, msg);

                } catch (Exception e) {
                    createAlertDialog((BaseActivity) mContext, response);
                }
            }
        }).callApiRequest(mContext, RequestUtil.POSTRequest(getString(R.string.api_sign_up, getString(R.string.server_url)), newAccountData));
    }

    /**
     * Posts the credentials to api_email_login. On success it dismisses progress, caches the user,
     * then either asks about biometric login or goes straight to startAuthenticatedScreen and
     * userDetailRequestion. Navigation happens later, in userDetailRequestListener.
     */
    private void requestLogin(EmailLogin emailLogin) {
        new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                User mUser = new Gson().fromJson(response,User.class);
                LocalCacheManager.saveUser(mContext,mUser);
                // The offer appears only when all four device checks pass and biometric login is
                // not yet allowed. The return skips the else branch, and the dialog's two buttons
                // continue the flow.
                if (BiometricUtils.isPermissionGranted(mContext)
                        && BiometricUtils.isFingerprintAvailable(mContext)
                        && BiometricUtils.isHardwareSupported(mContext)
                        && BiometricUtils.isSdkVersionSupported()
                        && !LocalCacheManager.getIsTouchIdAllowed(mContext)) {

                    ((BaseActivity)mContext).createTouchIdDialog(getString(R.string.touchid_dialog), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the accepting button stores the credentials and the allowed
                            // flag; the declining button stores neither.
                            LocalCacheManager.saveEmailLogin(mContext, emailLogin);
                            LocalCacheManager.saveIsTouchIdAllowed(mContext,true);
                            startAuthenticatedScreen(mUser);
                            userDetailRequestion();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAuthenticatedScreen(mUser);
                            userDetailRequestion();
                        }
                    });
                    return;
                }else{
                    // If biometric login was allowed earlier, the stored credentials are replaced
                    // with these new ones.
                    if (LocalCacheManager.getIsTouchIdAllowed(mContext)) {
                        LocalCacheManager.saveEmailLogin(mContext, emailLogin);
                    }
                    startAuthenticatedScreen(mUser);
                    userDetailRequestion();
                }
            }

            @Override
            public void onFailure(String response) {
                dismissProgressDialog();
                // An empty body, plain text or a body without an error field shows the generic
                // error.
                String msg = getString(R.string.msg_error_generic);
                try {
                    Response res = new Gson().fromJson(response, Response.class);
                    if (res != null && res.getError() != null) {
                        msg = res.getError();
                    }
                } catch (JsonSyntaxException e) {
                    // not JSON
                }
                // The exact no_network string gets the network dialog; any other message gets a
                // plain alert.
                if(msg.equals(getString(R.string.no_network)) ) {
                    ((BaseActivity) mContext).createNetworkAlertDialog(msg , mContext);

                } else {
                    // Matching is case-insensitive and by substring, so for example
                    // "Token_Expired" becomes "Please Login again".
                    if (msg.toLowerCase().contains("invalid_credentials")) {
                        msg = "Login credentials are invalid";
                    } else if (msg.toLowerCase().contains("token_not_provided") || msg.toLowerCase().contains("token_expired")) {
                        msg = "Please Login again";
                    }
                    createAlertDialog((BaseActivity) mContext, msg);
                }
            }
        }).callApiRequest(mContext, RequestUtil.POSTRequest(getString(R.string.api_email_login, getString(R.string.server_url)), emailLogin));
    }

    /**
     * Runs LoginInternationalRequest through the spice manager. ALWAYS_EXPIRED means no cached
     * result is served, and the outcome goes to LoginRequestListener.
     */
    private void authenticateLoginCredentials(Login login) {
        LoginInternationalRequest request = new LoginInternationalRequest(mContext, login);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new LoginRequestListener());
    }

    /**
     * On success it caches the user, starts the profile fetch, logs the sign-in event, and
     * registers the push token through startAuthenticatedScreen.
     */
    private class LoginRequestListener implements RequestListener<User> {
        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();
            String msg = AppUtil.getSpiceRequestExceptionMsg(mContext, e);
            createAlertDialog((BaseActivity) mContext, msg);
        }

        @Override
        public void onRequestSuccess(User result) {

            LocalCacheManager.saveUser(mContext, result);
            userDetailRequestion();

            // Track Event - Sign in, logged to Facebook.
            ((BaseActivity)mContext).LogFacebookEvent(getString(R.string.log_sign_in), false );

            startAuthenticatedScreen(result);
        }
    }

    /**
     * Caches the user again and registers the push token; it does not navigate.
     */
    private void startAuthenticatedScreen(User authenticatedUser) {
        LocalCacheManager.saveUser(mContext, authenticatedUser);

        ((BaseActivity)mContext).registerPushTokenRequest();
    }

    /**
     * == Request for the user's profile details ==
     */
    private void userDetailRequestion() {
        // ALWAYS_EXPIRED forces a fresh fetch of the profile.
        UserDetailRequest request = new UserDetailRequest(mContext);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }

    /**
     * Finishes the sign-up flow. Failure shows an alert and leaves the user on this screen, even
     * though the account exists and the user is cached. Success tracks the login, saves the
     * profile in the application object, and opens the dashboard.
     */
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {
        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();

            // Track Event - Normal login fail.
            ((BaseActivity)mContext).trackEventWithParams("Login_normal_login_failure", null);

            String msg = AppUtil.getSpiceRequestExceptionMsg(mContext, e);
            if(msg.equals(getString(R.string.no_network))){

                ((BaseActivity)mContext).createNetworkAlertDialog(msg , mContext);
            }
            else createAlertDialog((BaseActivity) mContext, msg);

        }

        @Override
        public void onRequestSuccess(UserGetDetail userGetDetail) {
            UserDetail user = userGetDetail.getUserDetail();

            // Track Event - Normal Login Success Event.
            Bundle bundle = new Bundle();
            // An international value of "0" sends the IC number as "ic"; any other value sends the
            // passport number.
            if (user.getInternational().equals("0")) {
                bundle.putString("ic",user.getIc_number());
                bundle.putString("name",user.getName());
                bundle.putString("email",user.getEmail());
            } else {
                bundle.putString("ic",user.getPassport_number());
                bundle.putString("name",user.getName());
                bundle.putString("email",user.getEmail());
            }


            ((BaseActivity)mContext).trackEventWithParams("Login_normal_login_success", bundle);

            /* Save student Data */
            ((DataController) ((BaseActivity)mContext).getApplicationContext()).saveUserProfile(userGetDetail);

            //**Start Dashboard
            Intent mIntent = new Intent(mContext, DashboardActivity.class);
            // NEW_TASK with CLEAR_TOP starts the dashboard, and finishing the host removes the
            // sign-up screen from the back stack.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            ((BaseActivity)mContext).overridePendingTransition(R.anim.enter, R.anim.exit);
            // Dismissed only after the dashboard is started, so the progress dialog covers the
            // whole sign-up chain.
            dismissProgressDialog();
            ((BaseActivity)mContext).finish();
        }
    }

    /**
     * On failure the spinner stays empty, so countryId stays at 999 and validation blocks sign-up.
     */
    private class CountryListRequestListener implements RequestListener<Country[]>{
        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();
            String msg = AppUtil.getSpiceRequestExceptionMsg(mContext, e);
            createAlertDialog((BaseActivity) mContext, msg);
        }

        @Override
        public void onRequestSuccess(Country[] results) {
            dismissProgressDialog();
            // Copies the array into a growable list before it is handed to populateCountryOptions.
            List<Country> countries = new ArrayList<>(Arrays.asList(results));
            populateCountryOptions(countries);
        }
    }

    private void executeGetContentPreferenceOptions(){
        // This dialog stays up until CountryListRequestListener dismisses it, whichever way the
        // request ends.
        showProgressDialogWithCustomizedMsg("Populating all options");
        CountryListRequest request = new CountryListRequest(getContext());
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // createCacheKey returns null, so nothing is cached and every visit fetches the list.
        getSpiceManager().execute(request, request.createCacheKey(), DurationInMillis.ONE_WEEK, new CountryListRequestListener());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored as the Context that every handler casts to BaseActivity.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    /**
     * Backs the country spinner with the same list the selection listener reads, so position i is
     * the same country in both.
     */
    public class InternationalCreateAccountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<Country> countries;
        private final Context activity;

        public InternationalCreateAccountSpinnerAdapter(Context activity, List<Country> countryList){
            super();
            this.countries = countryList;
            this.activity = activity;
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
            // The id is the position itself, not the country's id.
            return i;
        }

        /**
         * Builds a new padded TextView for each dropdown row without reusing view; the text is the
         * country title on a white background.
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            TextView textView = new TextView(mContext);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(14);
            textView.setText(countries.get(position).getTitle());
            textView.setTypeface(RobotoMediumTypeFace);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#242424"));
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            return textView;
        }

        /**
         * The closed spinner also gets a fresh TextView, with a down-arrow drawable on its right
         * side.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(mContext);
            textView.setTypeface(RobotoMediumTypeFace);
            textView.setGravity(Gravity.LEFT);
            textView.setPadding(16, 32, 32, 32);
            textView.setTextSize(14);
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.img_icon_downarrow,0);
            textView.setText(countries.get(position).getTitle());
            textView.setTextColor(Color.parseColor("#242424"));
            return textView;
        }
    }

}
