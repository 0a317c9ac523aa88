/*
 * Runs the sign-up form for Malaysian users. When the view is created, it loads study preference
 * options and then a school list from the server under one progress dialog. On submit it validates
 * the form, creates the account, posts a lead record as a SOAP request, logs the new user in with
 * email and password, fetches the user detail and opens the dashboard. Each network step starts
 * from the success callback of the one before it, so the calls run in a fixed chain. The host
 * activity is held in mContext from onAttach, and newAccData carries the submitted form from
 * validation to the account, lead and login calls.
 */
package com.braravia.inti.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.activity.BaseActivity;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.biometric.BiometricUtils;
import com.braravia.inti.dialog.FacebookCreateNewAccountDialog;
import com.braravia.inti.fragment_base.BaseFragment;
import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.model.NewAccount;
import com.braravia.inti.model.Register;
import com.braravia.inti.model.Response;
import com.braravia.inti.model.StudyPreference;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserDetail;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.request.CreateNewAccountRequest;
import com.braravia.inti.request.SchoolListRequest;
import com.braravia.inti.request.StudyPreferenceRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.util.StringUtil;
import com.braravia.inti.widget.MultiSpinnerSelect;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the multi-select listener only so it can be passed to the spinner; the chosen
 * preferences are read back from the spinner when the form is submitted, not tracked through
 * callbacks.
 */
public class MalaysianSignUpFragment extends BaseFragment implements MultiSpinnerSelect.MultiSpinnerListener {


    /**
     * Host activity, set in onAttach and cleared in onDetach; listeners below cast it to Activity
     * or BaseActivity for dialogs, connectivity checks, analytics, push registration and
     * navigation, so the host must extend BaseActivity.
     */
    private Context mContext;
    private View mView;

    //View
    private MultiSpinnerSelect studyPreferenceSpinner;
    private TextView signInTextView;
    private Button signUpBtn;
    private EditText firstNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmEditText;
    private EditText mobileNoEditText;
    private EditText townEditText;
    private EditText schoolEditText;
    private EditText genderEt;
    private EditText spmEt;
    private EditText uniPrefEt;
    private CheckBox checkBox;
    private Spinner schoolSpinner;
    private AutoCompleteTextView autoSchoolList;
    private TextView signUpPolicy1, signUpPolicy2, signUpTerms;

    private Map<String, String> studyPreferenceReferece = new HashMap<>();
    /**
     * Form values captured by the latest submit; the account-creation success listener reads it
     * for the analytics bundle, the lead body, the referral call and the login request.
     */
    private NewAccount newAccData;

    //FB merge account
    private String fbToken = "";
    private String fbEmail = "";
    private String fbName = "";
    /**
     * Set only by the three-argument factory; it turns on the cached-user preset, the prefilled
     * name and email, and the dialog shown once the school list loads.
     */
    private boolean fromFacebook = false;
    /**
     * isStudyPrefEmpty is true while no study preference options are loaded; it starts true
     * through populateStudyPreferenceOptions(null) and, while true, makes the submitted study
     * preference null.
     */
    private boolean isStudyPrefEmpty = false;  private ArrayList<String> genderList = new ArrayList<String>();
    private ArrayList<String> yearList = new ArrayList<String>();
    private ArrayList<String> uniPrefList = new ArrayList<String>();
    private ArrayAdapter<String> adapterSchoolList;

    /**
     * Ids handed to the spinner as preselected choices; it always begins with "0" and, on the
     * social path, also holds the course category ids of the cached user.
     */
    private List<String> presetStudyPref;

    /**
     * Plain sign-up: token, email and name stay empty strings, so the account request is sent with
     * an empty token.
     */
    public static Fragment newInstance() {
        MalaysianSignUpFragment fragment = new MalaysianSignUpFragment();
        return fragment;
    }

    /**
     * The values are set directly on the new instance before it is attached, so
     * initializeComponents can read them when the view is built.
     */
    public static Fragment newInstance(String name, String email, String accessToken) {
        MalaysianSignUpFragment fragment = new MalaysianSignUpFragment();
        fragment.fbToken = accessToken;
        fragment.fbEmail = email;
        fragment.fbName = name;
        fragment.fromFacebook = true;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_malaysian_signup, container, false);
        // Views must be bound before the focus handler and the option request use them; the
        // request listeners later fill the spinner and autocomplete bound here.
        initializeComponents();
        clearEditTextViewFocusOnScroll();
        // Starts the chain of study preferences, then the school list; the progress dialog opened
        // there stays open until the school list succeeds or either request fails.
        executeGetContentPreferenceOptions();
        return mView;
    }

    /**
     * Any touch on the scroll view takes focus away from the first-name field only; returning
     * false lets the scroll view still handle the touch and scroll.
     */
    private void clearEditTextViewFocusOnScroll() {
        ScrollView scrollView = mView.findViewById(R.id.scroll_view_content);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (firstNameEditText.hasFocus()) {
                    firstNameEditText.clearFocus();
                }
                return false;
            }
        });


    }

    /**
     * Binds the views, makes the three picker fields dialog-only, loads the picker lists, applies
     * the prefill for the social path and wires every click handler. It reads assets and the cache
     * through mContext, so it only works after onAttach has run.
     */
    private void initializeComponents() {
        studyPreferenceSpinner = mView.findViewById(R.id.spinner_study_preference);
        firstNameEditText = mView.findViewById(R.id.edit_text_first_name);
        emailEditText = mView.findViewById(R.id.edit_text_email);
        passwordEditText = mView.findViewById(R.id.edit_text_password);
        confirmEditText = mView.findViewById(R.id.edit_text_confirm);
        mobileNoEditText = mView.findViewById(R.id.edit_text_mobile_no);
        townEditText = mView.findViewById(R.id.edit_text_town);
        schoolEditText = mView.findViewById(R.id.edit_text_school);
        signInTextView = mView.findViewById(R.id.txt_sign_in);
        signInTextView.setPaintFlags(signInTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpBtn = mView.findViewById(R.id.btn_sign_up);
        checkBox = mView.findViewById(R.id.checkbox_agree);
        schoolSpinner = mView.findViewById(R.id.spinner_school_list);
        autoSchoolList = mView.findViewById(R.id.auto_text_school);
        signUpPolicy1 = mView.findViewById(R.id.sign_up_policy_1);
        signUpPolicy2 = mView.findViewById(R.id.sign_up_policy_2);
        signUpTerms = mView.findViewById(R.id.sign_up_terms);
        genderEt = mView.findViewById(R.id.edit_text_gender);
        spmEt = mView.findViewById(R.id.edit_text_spm);
        uniPrefEt = mView.findViewById(R.id.edit_text_uni_pref);

        // With no key listener and no focus, these fields cannot be typed into; their text only
        // comes from the choice dialogs opened in the click handlers below.
        genderEt.setKeyListener(null);
        genderEt.setFocusable(false);
        spmEt.setKeyListener(null);
        spmEt.setFocusable(false);
        uniPrefEt.setKeyListener(null);
        uniPrefEt.setFocusable(false);

        genderList = AppUtil.getGenderList(getActivity());
        uniPrefList = AppUtil.getUniPrefList(getActivity());
        yearList = AppUtil.getSpmUecYearList();

        autoSchoolList.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf"));

        presetStudyPref = new ArrayList<>();
        // "0" is always the first preset id, whichever factory was used.
        presetStudyPref.add("0");

        // The Facebook variant expects a user already cached by LocalCacheManager.
        if (fromFacebook) {
            // Copies each cached course category id after the "0"; the cached user is read from
            // LocalCacheManager again on every pass of the loop.
            for (int i = 0; i < LocalCacheManager.getUser(mContext).getCourse_categories_id().size(); i++) {
                presetStudyPref.add(LocalCacheManager.getUser(mContext).getCourse_categories_id().get(i).getCourse_categories_id());
            }
            firstNameEditText.setText(fbName);
            emailEditText.setText(fbEmail);
        }


        // Returns to the login screen by treating the link as a back press on the host activity.
        signInTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //run login screen
                ((Activity) mContext).onBackPressed();
            }
        });

        // Connectivity is checked first, so an offline tap shows the no-network alert without
        // opening the progress dialog or running validation.
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity) mContext).isConnected()) {
                    createAlertDialog(getString(R.string.no_network));
                } else {
                    executeCreateNewAccountEvent();
                }
            }
        });
        // Opens the terms page in the in-app web view; WebviewContentActivity receives the page
        // title and URL as the "title" and "url" extras.
        signUpTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webviewIntent = new Intent(mContext, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_terms_and_conditions));
                bundle.putString("url", getString(R.string.term_of_use_url));
                webviewIntent.putExtras(bundle);
                startActivity(webviewIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });
        // Both policy links open the same privacy policy page with the same extras.
        signUpPolicy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent webviewIntent = new Intent(mContext, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_privacy_policy));
                bundle.putString("url", getString(R.string.privacy_policy_url));
                webviewIntent.putExtras(bundle);
                startActivity(webviewIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });

        signUpPolicy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webviewIntent = new Intent(mContext, WebviewContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.settings_menu_privacy_policy));
                bundle.putString("url", getString(R.string.privacy_policy_url));
                webviewIntent.putExtras(bundle);
                startActivity(webviewIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });

        // The picker dialog reports the tapped position as which, and that index picks the text
        // from the same list that built the dialog, so the list order and the dialog order always
        // line up.
        genderEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setupDialog(v.getContext(), getString(R.string.title_select_gender), genderList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        genderEt.setText(genderList.get(which));
                    }
                });
            }
        });
        // Exam years come from AppUtil.getSpmUecYearList and fill the read-only year field in the
        // same way.
        spmEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setupDialog(v.getContext(), getString(R.string.title_select_exam_year), yearList, new DialogInterface.OnClickListener() {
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
                AppUtil.setupDialog(v.getContext(), getString(R.string.title_select_uni_preference), uniPrefList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        uniPrefEt.setText(uniPrefList.get(which));
                    }
                });
            }
        });

        // Starts with the spinner disabled and isStudyPrefEmpty true; the study preference request
        // replaces this state once options arrive.
        populateStudyPreferenceOptions(null);
    }

    /**
     * A null or empty array disables the spinner and marks preferences as empty, so a submit sends
     * no preference and validation lists the study preference title. A non-empty array loads the
     * options with presetStudyPref preselected and enables the spinner.
     */
    private void populateStudyPreferenceOptions(StudyPreference[] studyPreference) {
        if (studyPreference != null && studyPreference.length > 0) {
            ArrayList<StudyPreference> studyPreferenceList = new ArrayList<>(Arrays.asList(studyPreference));
            studyPreferenceSpinner.setItems(studyPreferenceList, "", this, presetStudyPref);
            studyPreferenceSpinner.setEnabled(true);
            isStudyPrefEmpty = false;
        } else {
            studyPreferenceSpinner.setEnabled(false);
            isStudyPrefEmpty = true;
        }
    }

    /**
     * The progress dialog opens before validation, so a validation failure has to dismiss it
     * again; when validation passes, it stays open through account creation and login.
     */
    private void executeCreateNewAccountEvent() {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_create_new_account));
        newAccData = getNewAccountData();

        String validationMsg = getValidationMsg(newAccData);
        Log.d("validationMsg", "executeCreateNewAccountEvent: " + validationMsg);
        // An empty message means every check passed.
        if (StringUtil.isNullOrEmpty(validationMsg))
            createNewAccount(newAccData);
        else {
            dismissProgressDialog();
            createAlertDialog((BaseActivity) mContext, validationMsg);
        }
    }

    /**
     * Builds one message listing every problem instead of stopping at the first. Each failed check
     * appends its string and a newline; then the fill-up prefix is added and the last newline
     * removed. Example: with only first name and town empty, the result is the prefix, the
     * first-name title, a newline and the town title.
     */
    private String getValidationMsg(NewAccount newAccount) {
        String msg = "";
        if (StringUtil.isNullOrEmpty(newAccount.getFirstName())) {
            msg += getString(R.string.title_first_name) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getGender())) {
            msg += getString(R.string.title_gender) + "\n";
        }
        // The format is checked only when an email is present, so an empty email adds one line,
        // not two.
        if (StringUtil.isNullOrEmpty(newAccount.getEmail())) {
            msg += getString(R.string.title_email) + "\n";
        } else if (!StringUtil.isValidEmail(newAccount.getEmail())) {
            msg += getString(R.string.validation_email_format_invalid) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getMobile_number())) {
            msg += getString(R.string.title_mobile_no) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getSchool())) {
            msg += getString(R.string.title_school) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getSpmUecYear())) {
            msg += getString(R.string.title_spm_uec) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getTown())) {
            msg += getString(R.string.title_town) + "\n";
        }
        // Null comes from an unloaded option list or from an empty selection in getNewAccountData;
        // an empty array is treated the same way.
        if (newAccount.getStudyPreference() == null || newAccount.getStudyPreference().length == 0) {
            msg += getString(R.string.title_study_preference) + "\n";
        }
        if (StringUtil.isNullOrEmpty(newAccount.getUniPref())) {
            msg += getString(R.string.title_uni_preference) + "\n";
        }

        if (!checkBox.isChecked()) {
            msg += getString(R.string.title_agree_policy_terms) + "\n";
        }
        // Password and confirmation must both be at least 8 characters after trimming; one shared
        // message covers either being empty or short.
        if (StringUtil.isNullOrEmpty(newAccount.getPassword()) || newAccount.getPassword().length() < 8 ||
                (StringUtil.isNullOrEmpty(newAccount.getConfirm()) || newAccount.getConfirm().length() < 8)) {
            msg += getString(R.string.validation_password_format_invalid) + "\n";
        }
        // A mismatch is reported on its own, so two different short passwords add both lines.
        if (!newAccount.getConfirm().equals(newAccount.getPassword())) {
            msg += getString(R.string.validation_password_not_same) + "\n";
        }
        // Only the final newline from the checks above is removed; the prefix goes before the
        // first item as it is.
        if (!StringUtil.isNullOrEmpty(msg)) {
            msg = getString(R.string.msg_pls_fill_up) + msg;
            msg = msg.substring(0, msg.length() - 1);
        }

        Log.d("validationMsg", "getValidationMsg: 5" + msg);

        return msg;
    }


    /**
     * Reads the form into a new NewAccount. Name, email, mobile, school and town are taken as
     * typed, while the passwords and the picker fields are trimmed. The school comes from the
     * autocomplete text, so a name outside the loaded list is accepted.
     */
    private NewAccount getNewAccountData() {
        NewAccount newAccount = new NewAccount();
        newAccount.setFirstName(firstNameEditText.getText().toString());
        newAccount.setEmail(emailEditText.getText().toString());
        newAccount.setMobile_number(mobileNoEditText.getText().toString());
        newAccount.setSchool(autoSchoolList.getText().toString());
        newAccount.setTown(townEditText.getText().toString());
        newAccount.setPassword(passwordEditText.getText().toString().trim());
        newAccount.setConfirm(confirmEditText.getText().toString().trim());
        newAccount.setGender(genderEt.getText().toString().trim());
        newAccount.setSpmUecYear(spmEt.getText().toString().trim());
        newAccount.setUniPref(uniPrefEt.getText().toString().trim());

        // When options are loaded but nothing is selected, setStudyPreference is not called, and
        // the validation check sees whatever value a new NewAccount starts with.
        if (!isStudyPrefEmpty) {
            ArrayList<StudyPreference> studyPreferenceList = studyPreferenceSpinner.getSelectedItems();
            if (studyPreferenceList != null && studyPreferenceList.size() > 0) {
                String[] studyPrefIDList = getSelectedStudyPreferencesIds(studyPreferenceList);
                newAccount.setStudyPreference(studyPrefIDList);
            }
        } else {
            newAccount.setStudyPreference(null);
        }
        Log.d("validationMsg", "getNewAccountData: " + newAccount.toString());
        return newAccount;
    }

    /**
     * Maps the selected preferences to their ids in the order getSelectedItems returned them; for
     * example, selections with ids 3 and 7 give ["3", "7"].
     */
    private String[] getSelectedStudyPreferencesIds(List<StudyPreference> studyPreferenceList) {
        List<String> studyPfIdList = new ArrayList<>();
        for (StudyPreference studyPreference : studyPreferenceList) {
            studyPfIdList.add(studyPreference.getId());
        }
        return studyPfIdList.toArray(new String[studyPfIdList.size()]);
    }


    /**
     * Sends the account request with the social token, or an empty token on plain sign-up. No
     * cache key and ALWAYS_EXPIRED mean no cached result is used. The listener continues the chain
     * on success.
     */
    private void createNewAccount(NewAccount newAccData) {
        CreateNewAccountRequest createNewAccountRequest = new CreateNewAccountRequest(mContext, newAccData, fbToken);
        createNewAccountRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(createNewAccountRequest, null, DurationInMillis.ALWAYS_EXPIRED, new CreateNewAccountRequestListener());
    }

    /**
     * Left empty because the selection is read from the spinner when the form is submitted.
     */
    @Override
    public void onItemsSelected(boolean[] selected) {
    }

    /**
     * Logs in with the credentials just registered. On success it caches the user, decides whether
     * to offer fingerprint login, then registers for push and requests the user detail, which
     * finishes the flow. On failure it turns the response body into a message for an alert.
     */
    private void requestLogin(final EmailLogin emailLogin) {
        OkHttpListener listener = new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                Gson gson = new Gson();
                final User user = gson.fromJson(result, User.class);
                LocalCacheManager.saveUser(mContext, user);
                Log.i("###", "token received");
                // The fingerprint prompt appears only when all four BiometricUtils checks pass and
                // fingerprint login has not already been allowed.
                if (BiometricUtils.isPermissionGranted(mContext) && BiometricUtils.isFingerprintAvailable(mContext)
                        && BiometricUtils.isHardwareSupported(mContext) && BiometricUtils.isSdkVersionSupported()
                        && !(LocalCacheManager.getIsTouchIdAllowed(mContext))) {
                    ((BaseActivity) mContext).createTouchIdDialog(getString(R.string.touchid_dialog),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting stores the email and password for later
                                    // fingerprint logins and marks the feature as allowed before
                                    // moving on.
                                    LocalCacheManager.saveEmailLogin(mContext, emailLogin);
                                    LocalCacheManager.saveIsTouchIdAllowed(mContext, true);
                                    startAuthenticatedScreen(user);
                                    userDetailRequestion();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining moves on in the same way without saving the
                                    // credentials.
                                    startAuthenticatedScreen(user);
                                    userDetailRequestion();
                                }
                            });
                } else {
                    // When fingerprint login is already on, the stored credentials are replaced by
                    // the new account's, so they match the signed-in user.
                    if (LocalCacheManager.getIsTouchIdAllowed(mContext)) {
                        LocalCacheManager.saveEmailLogin(mContext, emailLogin);

                    }
                    startAuthenticatedScreen(user);
                    userDetailRequestion();
                }

            }

            @Override
            public void onFailure(String error) {
                dismissProgressDialog();
                // An empty body, plain text or a body without an error field shows the generic
                // error.
                String errorStr = getString(R.string.msg_error_generic);
                Gson gson = new Gson();
                try {
                    Response  err  = gson.fromJson(error, Response.class);
                    if (err != null && err.getError() != null) {
                        errorStr = err.getError();
                    }
                } catch (JsonSyntaxException e) {
                    // not JSON
                }
                // The no-network message gets the network alert; other texts are mapped by
                // case-insensitive substring. Example: an error of "Token_Expired" lowercases to
                // contain token_expired and shows "Please Login again"; anything unmatched is
                // shown as the server sent it.
                if (errorStr.equals(getString(R.string.no_network))) {
                    ((BaseActivity) mContext).createNetworkAlertDialog(errorStr, mContext);
                } else {
                    if (errorStr.toLowerCase().contains("invalid_credentials")) {
                        errorStr = "Login credentials are invalid";
                    } else if ((errorStr.toLowerCase().contains("token_not_provided")) || (errorStr.toLowerCase().contains("token_expired"))) {
                        errorStr = "Please Login again";
                    }
                    createAlertDialog((BaseActivity) mContext, errorStr);
                }
            }
        });
        // Posts the EmailLogin body to the email-login endpoint, whose path is formatted with the
        // server URL.
        listener.callApiRequest(mContext, RequestUtil.POSTRequest(getString(R.string.api_email_login, getString(R.string.server_url)), emailLogin));
    }

    /**
     * Fetches the user detail without using a cached result; its listener saves the profile and
     * opens the dashboard.
     */
    private void userDetailRequestion() {
        UserDetailRequest userDetailRequest = new UserDetailRequest(mContext);
        userDetailRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(userDetailRequest, null, DurationInMillis.ALWAYS_EXPIRED, new userDetailRequestListener());
    }

    /**
     * First request of the screen; it opens the progress dialog that the school list request
     * closes later.
     */
    private void executeGetContentPreferenceOptions() {
        showProgressDialogWithCustomizedMsg("Populating all options");
        StudyPreferenceRequest contentPreferenceRequest = new StudyPreferenceRequest(mContext);
        contentPreferenceRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(contentPreferenceRequest, null, DurationInMillis.ALWAYS_EXPIRED, new StudyPreferenceRequestListener());
    }

    /**
     * Runs only after study preferences succeed. The one-week cache duration lets RoboSpice return
     * a school list cached within that time instead of calling the server.
     */
    private void SchoolListtPreferenceOptions() {
        SchoolListRequest schoolPreferenceRequest = new SchoolListRequest(mContext);
        schoolPreferenceRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(schoolPreferenceRequest, null, DurationInMillis.ONE_WEEK, new SchoolListRequestListener());
    }

    /**
     * Caches the user again and asks the host activity to register the push token; navigation
     * waits for the user detail response.
     */
    private void startAuthenticatedScreen(User user) {
        System.out.println("##Token received");
        //save and register notification service
        LocalCacheManager.saveUser(mContext, user);
        ((BaseActivity) mContext).registerPushTokenRequest();

    }

    // Escapes a value for the JSON content embedded in the SOAP body
    private static String escapeLeadValue(String value) {
        if (value == null) {
            return null;
        }
        // JSON escaping runs first and XML escaping second, because the value sits inside a JSON
        // string that itself sits inside an XML element. The backslash is doubled before quotes
        // are escaped; otherwise the backslash added for a quote would be doubled again and the
        // quote would end the string. Example: a"b&c becomes a\"b&c, then a\"b&amp;c.
        String json = value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
        // The XML step works on text that is already JSON-escaped, so the backslashes added above
        // stay as they are and only &, < and > change. & is replaced first, so the & inside &lt;
        // and &gt; is not escaped a second time.
        return json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Handles the option list. Success fills the spinner and starts the school list request while
     * keeping the progress dialog open. Failure closes the dialog and shows the request error, and
     * the school list is then not requested.
     */
    private class StudyPreferenceRequestListener implements RequestListener<StudyPreference[]> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String excMsg = AppUtil.getSpiceRequestExceptionMsg(mContext, spiceException);
            createAlertDialog((BaseActivity) mContext, excMsg);
        }

        @Override
        public void onRequestSuccess(StudyPreference[] studyPreference) {
            populateStudyPreferenceOptions(studyPreference);
            SchoolListtPreferenceOptions();

        }
    }

    /**
     * Handles the account request; onRequestNotFound, which PendingRequestListener adds, does
     * nothing here.
     */
    private class CreateNewAccountRequestListener implements PendingRequestListener<Register> {

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Closes the progress dialog left open by submit and logs a failure event before the
            // alert.
            dismissProgressDialog();
            ((BaseActivity) mContext).trackEventWithParams("Sign_up_new_account_creation_failure", null);
            String excMsg = AppUtil.getSpiceRequestExceptionMsg(mContext, spiceException);
            Log.d("validationMsg", "onRequestFailure: " + spiceException);
            createAlertDialog((BaseActivity) mContext, excMsg);
        }

        @Override
        public void onRequestSuccess(Register register) {

            // Tracks the success event with the submitted contact fields.
            if (newAccData != null) {
                Bundle bundle = new Bundle();
                bundle.putString("name", newAccData.getName());
                bundle.putString("mobiile_no", newAccData.getMobile_number());
                bundle.putString("town", newAccData.getTown());
                bundle.putString("school", newAccData.getSchool());
                bundle.putString("email", newAccData.getEmail());
                ((BaseActivity) mContext).trackEventWithParams("Sign_up_new_account_creation_success", bundle);
            }
            ((BaseActivity) mContext).LogFacebookEvent("fb_mobile_complete_registration", false);


            // One listener with empty callbacks serves both calls below, so their results and
            // errors are ignored and the login starts without waiting for them.
            OkHttpListener listener = new OkHttpListener(new OkHttpListener.onResponseListener() {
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
            // Builds the SOAP 1.2 lead body. Positions 1 to 5 are email, first name (sent as
            // LastName), mobile, town and school. Each is escaped by escapeLeadValue for its place
            // in JSON text inside an XML element. The other lead fields are fixed text.
            String postData = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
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
                    "        </soap12:Envelope>", escapeLeadValue(newAccData.getEmail()), escapeLeadValue(newAccData.getFirstName()), escapeLeadValue(newAccData.getMobile_number()), escapeLeadValue(newAccData.getTown()), escapeLeadValue(newAccData.getSchool()));
            listener.callApiRequest(mContext, RequestUtil.POSTSoapRequest(getString(R.string.server_url) + "/freqservice.asmx", postData));

            // The referral endpoint is called with the mobile number only when the Register
            // response flags a referral.
            if(register.is_refer_friend()){
                listener.callApiRequest(mContext, RequestUtil.GETRequest(mContext.getResources().getString(R.string.api_is_refer_friend,newAccData.getMobile_number())));
            }

            // Logs in with the email and trimmed password just registered; the progress dialog
            // from submit stays open until the login callback.
            requestLogin(new EmailLogin(newAccData.getEmail(), newAccData.getPassword()));

        }
    }

    /**
     * Last step of the sign-up chain.
     */
    private class userDetailRequestListener implements RequestListener<UserGetDetail> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            ((BaseActivity) mContext).trackEventWithParams("Login_normal_login_failure", null);
            String excMsg = AppUtil.getSpiceRequestExceptionMsg(mContext, spiceException);
            // Logs a login failure event, then shows the network alert for the no-network text and
            // a plain alert for any other error.
            if (excMsg.equals(getString(R.string.no_network))) {
                ((BaseActivity) mContext).createNetworkAlertDialog(excMsg, mContext);
            } else {
                createAlertDialog((BaseActivity) mContext, excMsg);
            }
        }

        @Override
        public void onRequestSuccess(UserGetDetail userDetail) {

            // International "0" reports the IC number; any other value reports the passport number.
            UserDetail userProfile = userDetail.getUserDetail();
            Bundle bundle = new Bundle();
            if (userProfile.getInternational().equals("0")) {
                bundle.putString("ic", userProfile.getIc_number());
                bundle.putString("name", userProfile.getName());
                bundle.putString("email", userProfile.getEmail());
            } else {
                bundle.putString("ic", userProfile.getPassport_number());
                bundle.putString("name", userProfile.getName());
                bundle.putString("email", userProfile.getEmail());
            }

            ((BaseActivity) mContext).trackEventWithParams("Login_normal_login_success", bundle);

            //saving the data locally
            ((DataController) ((BaseActivity) mContext).getApplicationContext()).saveUserProfile(userDetail);
            // The profile is stored on the application object, which must be a DataController.
            // NEW_TASK with CLEAR_TOP starts the dashboard, and the host activity is then
            // finished, so back does not return to sign-up.
            Intent intent = new Intent(mContext, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.enter, R.anim.exit);
            dismissProgressDialog();
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be set before onCreateView, because initializeComponents reads assets and the
        // cached user through it.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Final step of the loading chain. Success supplies the autocomplete suggestions and closes
     * the progress dialog; failure closes it and shows the request error.
     */
    private class SchoolListRequestListener implements RequestListener<String[]> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {

            dismissProgressDialog();
            String excMsg = AppUtil.getSpiceRequestExceptionMsg(mContext, spiceException);
            createAlertDialog((BaseActivity) mContext, excMsg);
        }


        @Override
        public void onRequestSuccess(String[] data) {
            // The adapter wraps the returned array using the spinner_layout row.
            adapterSchoolList = new ArrayAdapter<String>(mContext, R.layout.spinner_layout, data);
            autoSchoolList.setAdapter(adapterSchoolList);
            dismissProgressDialog();
            // Shown only on the social path, once loading is done and the progress dialog is
            // closed.
            if (fromFacebook) {
                FacebookCreateNewAccountDialog facebookCreateNewAccountDialog = new FacebookCreateNewAccountDialog((Activity) mContext);
                facebookCreateNewAccountDialog.show();
            }
        }

    }
}
