/*
 * Runs the launch screen: it records a one-time first-open analytics event, sets up the Freshchat
 * SDK, then asks the server for version info before deciding where to go. Control flows onCreate →
 * requestVersionCheck → CheckVersionRequestListener, which either shows an update dialog or calls
 * startUp. startUp reads the cached user: with one it fetches user details through
 * userDetailRequestListener and opens the dashboard on success; without one it opens email login.
 * The isDownload field links a dialog button to onResume so that returning to the activity resumes
 * startUp.
 */
package com.braravia.inti.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.model.User;
import com.braravia.inti.model.UserDetail;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.request.CheckVersionRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.CustomAnalytics;
import com.braravia.inti.util.LocalCacheManager;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.g00fy2.versioncompare.Version;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Set to true only by the "Download Now" button in createUpdateVersionDialog; once true, every
     * later onResume calls startUp.
     */
    private Boolean isDownload = false;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.splah_screen);
        // Runs before the version check so the first-open event is recorded even if startup later
        // stops at a forced-update dialog.
        sendFirstOpenEvent();
        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID",
                "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        // init must come before setNotificationConfig and any other getInstance use, so the SDK is
        // configured before it is used.
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
        // launchActivityOnFinish names this splash activity, so a launch from a chat notification
        // also goes through the version check and login routing.
        FreshchatNotificationConfig freshchatNotificationConfig =
                new FreshchatNotificationConfig()
                        .setNotificationSoundEnabled(true)
                        .setSmallIcon(R.mipmap.icon_menu_notification)
                        .setLargeIcon(R.mipmap.ic_launcher)
                        .launchActivityOnFinish(SplashScreenActivity.class.getName())
                        .setPriority(Notification.PRIORITY_HIGH);
        Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);
        // All navigation starts from the version check's result; nothing else in onCreate leaves
        // this screen.
        requestVersionCheck();
    }

    public void sendFirstOpenEvent() {
        // The flag is written before the event is tracked, so later launches skip the event even
        // if tracking fails; apply() saves asynchronously.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean eventSent = sharedPreferences.getBoolean("is_first_open", false);
        if (!eventSent) {
            sharedPreferences.edit().putBoolean("is_first_open", true).apply();
            trackEventWithParams("First_Open_-_Android", null);
        }
    }

    public void userDetailRequestion() {
        // ALWAYS_EXPIRED with a null cache key makes every call go to the network instead of
        // returning a cached response.
        UserDetailRequest mRequest = new UserDetailRequest(this);
        mRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(mRequest, null, DurationInMillis.ALWAYS_EXPIRED,
                new userDetailRequestListener());
    }

    private void setUpPush() {
        checkPlayServices();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns whether Google Play Services is available on the device.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        } else
            return true;
    }

    private void requestVersionCheck() {
        // Sent with a null cache key and ALWAYS_EXPIRED, so each call, including the ones repeated
        // from the update dialogs, reaches the server.
        CheckVersionRequest mRequest = new CheckVersionRequest(this);
        mRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(mRequest, null, DurationInMillis.ALWAYS_EXPIRED,
                new CheckVersionRequestListener());
    }

    /**
     * Reached from every non-blocking branch of the version check: a failed request, malformed
     * JSON, an up-to-date or empty version, or a declined or non-forced update.
     */
    private void startUp() {

        // check if user already has logged in previously
        User user = LocalCacheManager.getUser(this);

        if (user != null) {
            userDetailRequestion();
        } else {
            // CLEAR_TOP and NEW_TASK, plus finish(), keep the splash screen off the back stack, so
            // Back from login does not return here.
            Intent mainIntent = new Intent(this, EmailLoginActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainIntent);
            finish();
        }
    }

    private class CheckVersionRequestListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException e) {
            // A failed version request does not block the app; startup goes on as if no update
            // were needed.
            startUp();
        }


        @Override
        public void onRequestSuccess(final String result) {
            Log.i("####", "version result = " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // If the "forced" or "latest" key is missing, a JSONException is thrown and
                // the catch below goes on with startup, as a failed check does.
                boolean isForced = jsonObject.getBoolean("forced");
                String latestVersion = jsonObject.getString("latest");

                // An empty "latest" string skips the comparison and goes straight to startUp.
                if (isForced) {
                    createForcedUpdateVersionDialog();
                } else if (latestVersion != null && latestVersion.length() > 0) {
                    // The fixed "1.5.11" is compared with the server's value: "1.6.0" is higher,
                    // so the non-forced dialog appears; "1.5.11" is equal, not lower, so startUp
                    // runs.
                    Version cVersion = new Version("1.5.11");
                    Version lVersion = new Version(latestVersion);
                    if (cVersion.isLowerThan(lVersion)) {
                        createNonForcedUpdateVersionDialog();
                    } else {
                        startUp();
                    }
                }else{
                    startUp();
                }
            } catch (Throwable tx) {
                Log.e("####", "Could not parse malformed JSON");
                startUp();
            }
        }
    }

    private void createUpdateVersionDialog(String nVersion) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else
            builder = new AlertDialog.Builder(this);
        // Uses the forced-update message text even though a "Later" button lets the user continue.
        builder.setMessage(getString(R.string.dialog_version_forced_update))
                .setCancelable(false)
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startUp();
                    }
                })
                .setPositiveButton("Download Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isDownload = true;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-download.example/android")));
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void createForcedUpdateVersionDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else
            builder = new AlertDialog.Builder(this);
        // Not cancelable and offers only one button, so the user cannot get past this dialog by
        // dismissing it.
        builder.setTitle(getString(R.string.dialog_title_version_forced_update))
                .setMessage(getString(R.string.dialog_version_forced_update))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After opening the download page the version is checked again; while the
                        // server still reports forced, the dialog keeps coming back and startup
                        // never runs.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-download.example/android")));
                        requestVersionCheck();
                    }

                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void createNonForcedUpdateVersionDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else
            builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_version_non_forced_update))
                .setMessage(getString(R.string.dialog_version_non_forced_update))
                .setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining a non-forced update continues startup normally.
                        startUp();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Accepting also rechecks the version instead of continuing, so the user
                        // returns to the same dialog until the server's latest is no higher than
                        // 1.5.11.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-download.example/android")));
                        requestVersionCheck();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this, a user who tapped "Download Now" and came back would stay on the splash
        // screen, since that button does not call startUp itself.
        if (isDownload) {
            startUp();
        }
    }

    public class userDetailRequestListener implements RequestListener<UserGetDetail> {
        @Override
        public void onRequestFailure(SpiceException e) {
            // Failures are told apart by message text: "token_not_provided" and any unknown error
            // log out, while only the localized no-network string shows a network dialog and keeps
            // the session.
            dismissProgressDialog();
            String errorMsg = AppUtil.getSpiceRequestExceptionMsg(SplashScreenActivity.this, e);
            if (errorMsg.equals("token_not_provided")) {
                // log out and take user back to main activity
                logout();
            } else if (errorMsg.equals(getString(R.string.no_network))) {
                createNetworkAlertDialog(errorMsg, SplashScreenActivity.this);
            } else {
                // any other error: log out as well
                logout();

            }
        }

        @Override
        public void onRequestSuccess(final UserGetDetail result) {

            // The application context is cast to DataController, so the app's Application class
            // must be DataController or this throws ClassCastException.
            setUpPush();
            ((DataController) getApplicationContext()).saveUserProfile(result);

            dismissProgressDialog();

            // A Freshchat error is only printed; login still goes on to the dashboard.
            try {
                updateUserFreshchatRestore(result.getUserDetail());
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }
            CustomAnalytics.sendAnalytics(SplashScreenActivity.this, "event", "login", "", "");
            // success
            Intent mainIntent = new Intent(SplashScreenActivity.this, DashboardActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainIntent);
            // Called right after startActivity so the custom enter and exit animations replace the
            // default transition.
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();

        }
    }

    private void updateUserFreshchatRestore(UserDetail userDetail) throws MethodNotAllowedException {
        Log.d("BaseActivity", "updateUserFreshchatRestore: ");
            FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();
            user.setFirstName(userDetail.getName());
            user.setEmail(userDetail.getEmail());
            // The country-code argument is an empty string; only the stored mobile number is
            // passed.
            user.setPhone("", userDetail.getMobilePhone());
            //Now call setUser to update the user on the SDK.
            Freshchat.getInstance(getApplicationContext()).setUser(user);
            String restoreId = userDetail.getFreshchatRestore();
            // identifyUser runs only with a non-empty restore id, so a new chat user without a
            // saved restore id is not tied to the account id here.
            if (restoreId != null && restoreId.length() > 0) {
                Freshchat.getInstance(getApplicationContext()).identifyUser(userDetail.getId(), restoreId);
            }
    }
}
