/*
 * Shared base screen that other activities extend for common setup, dialogs, navigation drawer,
 * analytics and chat identity. onCreate starts the application's RoboSpice manager and registers a
 * local receiver that updates the drawer's inbox count, and onStart and onStop open and close a
 * Flurry session. Subclasses call initializeToolbar after setting their layout, then either a
 * back-menu setup or setupNavigationDrawer. setupNavigationDrawer fetches the unread count and
 * side bar items over OkHttp and fills the drawer with Home, the server's items and Logout. Every
 * alert helper skips when the activity is finishing, and all progress helpers share the single
 * progressDialog field. updateUserFreshchatRestore keeps the Freshchat restore id in step between
 * the saved profile, the SDK and the server.
 */
package com.braravia.inti.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braravia.inti.DataController;
import com.braravia.inti.R;
import com.braravia.inti.adapter.NavDrawerListAdapter;
import com.braravia.inti.fragment_base.FragmentNotification;
import com.braravia.inti.model.NavDrawerItem;
import com.braravia.inti.model.Response;
import com.braravia.inti.model.SideBar;
import com.braravia.inti.model.UserDetail;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.okHttp.OkHttpListener;
import com.braravia.inti.okHttp.RequestUtil;
import com.braravia.inti.request.RegisterPushTokenRequest;
import com.braravia.inti.request.SideBarRequest;
import com.braravia.inti.request.UserDetailRequest;
import com.braravia.inti.util.AppUtil;
import com.braravia.inti.util.LocalCacheManager;
import com.braravia.inti.widget.BadgeDrawerArrowDrawable;
import com.braravia.inti.widget.BadgeDrawerToogle;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements the GoogleApiClient callbacks so getLocation can pass this activity as its own
 * listener; the callbacks below only log or do nothing.
 */
public class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    static final String TAG = "BaseActivity";

    /**
     * Name of the private preferences file that updateUserFreshchatRestore reads the stored push
     * token from.
     */
    private static final String SHARED_PREFS = "sharedPrefs";

    /**
     * Assigned by initializeToolbar; setupNavigationDrawer attaches its toggle to it, so
     * initializeToolbar must run first.
     */
    public DrawerLayout navDrawerLayout;

    /**
     * Created in setupNavigationDrawer and enabled or disabled by the unread-count responses; it
     * stays null on screens that never set up the drawer.
     */
    public BadgeDrawerArrowDrawable badgeDrawable;

    /**
     * Holds only the most recently shown progress dialog; showing a second one replaces this
     * reference, so only the latest can be dismissed through it.
     */
    protected ProgressDialog progressDialog;

    protected Toolbar toolbar;

    /**
     * Filled by initializeToolbar or lazily by the populate methods; the inbox receiver ignores
     * events until an adapter has been set on it.
     */
    protected ListView navDrawerMenuListView;

    /**
     * Obtained from the application in onCreate; the setter lets a caller replace it.
     */
    private SpiceManager spiceManager;

    public FirebaseAnalytics mFirebaseAnalytics;

    private AppEventsLogger logger;

    /**
     * Created by getLocation and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;

    String deviceToken;

    /**
     * Set only while updateUserFreshchatRestore waits for Freshchat to generate a restore id; it
     * removes itself after its first event.
     */
    private BroadcastReceiver freshchatRestoreReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isStarted check keeps start from being called again on a manager that is already
        // running.
        spiceManager = ((DataController) getApplication()).getSpiceManager(this);
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Saves the current day as a four-digit year, two-digit month and two-digit day, in the
        // default time zone, each time a screen is created.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        LocalCacheManager.saveDate(this, date);
        AppEventsLogger.activateApp(getApplication());
        logger = AppEventsLogger.newLogger(this);

        // Paired with the unregister call in onDestroy, so each screen listens only while it
        // exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mInboxEventReceiver, new IntentFilter(FragmentNotification.INBOX_EVENT_INTENT));

    }
    /**
     * Reacts to inbox broadcasts: a refresh re-requests the unread count from the adapter, a read
     * event updates it locally, and any other type is ignored. The cast assumes the drawer list
     * always holds a NavDrawerListAdapter, which the populate methods guarantee.
     */
    private final BroadcastReceiver mInboxEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (navDrawerMenuListView != null && navDrawerMenuListView.getAdapter() != null) {
                NavDrawerListAdapter adapter = (NavDrawerListAdapter) navDrawerMenuListView.getAdapter();
                // A broadcast without the extra reads as 0.
                int type = intent.getIntExtra("type", 0);
                if (type == FragmentNotification.EVENT_REFRESHED) {
                    adapter.requestNotificationNumber();
                } else if (type == FragmentNotification.EVENT_READ_NEW) {
                    adapter.readNewMessage();
                }
            } else {
                Log.e("InboxEventReceiver", "onReceive: null adapter");
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The session opened here is closed by onEndSession in onStop, so a session spans the time
        // the screen is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        //Flurry
        FlurryAgent.onEndSession(this);
    }

    /**
     * Must run after setContentView, since it looks views up by id; any id missing from the layout
     * leaves its field null.
     */
    protected void initializeToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        navDrawerMenuListView = (ListView) findViewById(R.id.nav_drawer_menu_list);
        navDrawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer_layout);
        setTitle(title);
    }

    /**
     * The navigation button calls onBackPressed, which adds the slide animation, then finish, so
     * the screen closes even when a subclass handles the back press without finishing.
     */
    public void setupBackMenu() {
        setSupportActionBar(toolbar);
        // initializeToolbar must have run, or toolbar is null, no support action bar exists, and
        // these calls fail.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.img_button_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
    }

    /**
     * Same back behaviour as setupBackMenu, but the icon is tinted black; SRC_IN keeps the icon's
     * shape from its alpha and replaces its colour.
     */
    public void setupTransparentBackMenu() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable = getResources().getDrawable(R.mipmap.img_button_back);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);

        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
    }

    public void setSpiceManager(SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    /**
     * Returns true whenever any active network exists, even one still connecting or with no
     * traffic; isConnected applies a stricter test.
     */
    public Boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public void createAlertDialog(String msg) {

        // A dialog shown on a finishing activity would attach to a window that is going away, so
        // the call is skipped.
        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Lollipop and later get the Material alert theme; the builder made above is replaced in
        // both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // Not cancelable, so only OK closes it; the empty listener relies on the dialog closing
        // itself on a button press.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same as the single-message version, with a title added.
     */
    public void createAlertDialog(String title,String msg) {

        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(msg).setTitle(title)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The caller's listener runs when OK is pressed; the dialog still closes on its own
     * afterwards.
     */
    public void createAlertDialog(String msg, DialogInterface.OnClickListener onclickListener) {

        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", onclickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Two-button confirmation: Yes runs okBtnClickListener, No runs cancelBtnClickListener, and
     * back or an outside touch cannot close it.
     */
    public void createTouchIdDialog(String msg, DialogInterface.OnClickListener okBtnClickListener,DialogInterface.OnClickListener cancelBtnClickListener) {

        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("No",cancelBtnClickListener)
                .setPositiveButton("Yes",okBtnClickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The OK button re-checks connectivity with isConnected and shows this dialog again while
     * offline. Once online, the splash screen fetches the profile again; on any other screen OK
     * only closes the dialog.
     */
    public void createNetworkAlertDialog(final String msg, final Context context) {

        if(isFinishing()) {
            return;
        }

        // Uses the default dialog theme, unlike the other alert helpers.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!isConnected()) {
                            createNetworkAlertDialog(msg, context);
                        } else if (context instanceof SplashScreenActivity) {
                            ((SplashScreenActivity) context).userDetailRequestion();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * OK opens the email login screen with NEW_TASK and CLEAR_TASK, which empties the whole back
     * stack, so signed-in screens cannot be reached again with back. The local cache is not
     * cleared here, unlike logout.
     */
    public void alertTokenDialog(final Context context, String msg) {

        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent;
                        intent = new Intent(context, EmailLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /***** PROGRESS DIALOG *******/
    public void showProgressDialogWithCustomizedMsg(String msg) {
        // The empty title and indeterminate flag give a spinner with only the message; back can
        // cancel it but an outside touch cannot.
        progressDialog = ProgressDialog.show(this, "", msg, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_please_wait), true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgressDialog() {

        // Any exception from dismiss is ignored, and finally always clears the reference, so a
        // second call does nothing.
        try {
            if (progressDialog != null && progressDialog.isShowing() == true) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInboxEventReceiver);
        // A restore id made after this screen is gone stays with Freshchat; the next screen that
        // asks sends it to the server.
        if (freshchatRestoreReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(freshchatRestoreReceiver);
        }
        // Only set when getLocation was called on this screen.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // cancel rather than dismiss, so any cancel listener on the dialog still fires as the
        // screen goes away.
        try {
            if (progressDialog != null && progressDialog.isShowing() == true) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the slide animation applies to the transition the back press starts.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        super.onBackPressed();
    }

    /**
     * Requires initializeToolbar first. Builds a badge-capable drawer toggle, fetches the unread
     * count at once and on every open and close, then loads the side bar items that fill the
     * drawer list.
     */
    public void setupNavigationDrawer() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, navDrawerLayout, toolbar, R.string.navigation_menu_home, R.string.navigation_menu_home);

        badgeDrawable = new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());

        BadgeDrawerToogle toggle1 = new BadgeDrawerToogle(this, navDrawerLayout, toolbar, R.string.navigation_menu_home, R.string.navigation_menu_home) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                requestNotificationNumber();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                requestNotificationNumber();
            }
        };
        // Badge, arrow and text share one colour, and the badge starts disabled so nothing shows
        // until a count arrives.
        badgeDrawable.setBackgroundColor(getResources().getColor(R.color.menu_indicator));
        badgeDrawable.setColor(getResources().getColor(R.color.menu_indicator));
        badgeDrawable.setTextColor(getResources().getColor(R.color.menu_indicator));
        badgeDrawable.setEnabled(false);
        toggle1.setDrawerArrowDrawable(badgeDrawable);

        // First unread-count fetch; badgeDrawable is already assigned, which the response handlers
        // depend on.
        requestNotificationNumber();

        navDrawerLayout.setDrawerListener(toggle1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Aligns the toolbar icon with the drawer's current open or closed state.
        toggle1.syncState();
        // The drawer list stays empty until this request finishes, with either the server items or
        // the Home and Logout fallback.
        requestSideBar();
    }

    /**
     * GET with the saved token to the notification-count URL, built by inserting server_url into
     * the api_notification_number template. Both outcomes dismiss any progress dialog this screen
     * has open.
     */
    private void requestNotificationNumber() {
        OkHttpListener requestListener = new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                Response response = new Gson().fromJson(result, Response.class);
                // The badge shows only for a positive count: an unread value of 3 enables it, 0
                // disables it.
                badgeDrawable.setEnabled(response.getData().getUnread() > 0);
            }

            @Override
            public void onFailure(String result) {
                dismissProgressDialog();
                badgeDrawable.setEnabled(false);
                // The SERVER_ERROR marker is not JSON, so it ends here without a dialog; the badge
                // is already off.
                if (result.equals(OkHttpListener.SERVER_ERROR)) {
                    return;
                }
                try {
                    Response response = new Gson().fromJson(result, Response.class);
                    String err = response.getError();
                    // The no-network text gets the retrying network dialog; any other error gets a
                    // plain alert.
                    if (err.equals(getString(R.string.no_network)))
                        createNetworkAlertDialog(err, BaseActivity.this);
                    else {
                        String errMsg = err;
                        // Matching is a case-insensitive substring test checked in order, so an
                        // error containing "TOKEN_EXPIRED" becomes "Please Login again", while any
                        // unmatched text is shown as sent.
                        if (err.toLowerCase().contains("invalid_credentials")) {
                            errMsg = "Please try again or use NRIC/Passport to sign in.";
                        } else if (err.toLowerCase().contains("token_not_provided") || err.toLowerCase().contains("token_expired")) {
                            errMsg = "Please Login again";
                        }
                        createAlertDialog(errMsg);
                    }
                } catch (Exception e) {

                }
            }
        });
        requestListener.callApiRequest(this, RequestUtil.GETRequestWithToken(this, getString(R.string.api_notification_number, getString(R.string.server_url))));
    }

    /**
     * Builds Home first, then one item per side bar entry with resource icon 0 plus its remote
     * icon URL, link and web flag, then Logout last. A null list gives just the two fixed items. A
     * new adapter replaces the old one, so repeated calls never duplicate entries.
     */
    private void populateNavDrawerMenu(List<SideBar> sideBar) {
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
        navDrawerItems.clear();
        navDrawerItems.add(new NavDrawerItem(getString(R.string.navigation_menu_home), R.mipmap.img_sidemenu_home, NavDrawerItem.ITEM_TYPE.MENU_OPTION, true, null, null));
        if (sideBar != null) {
            for (int i = 0; i < sideBar.size(); i++) {
                navDrawerItems.add(new NavDrawerItem(sideBar.get(i).getName(), 0, NavDrawerItem.ITEM_TYPE.MENU_OPTION, true, sideBar.get(i).getUrl_icon(), sideBar.get(i).getUrl(),sideBar.get(i).getIs_web()));
            }
        }

        navDrawerItems.add(new NavDrawerItem(getString(R.string.navigation_menu_logout), R.mipmap.img_sidemenu_logout, NavDrawerItem.ITEM_TYPE.MENU_OPTION, true,null,null));
        // Lazy lookup covers subclasses that fill the drawer without calling initializeToolbar.
        if (null == navDrawerMenuListView) {
            navDrawerMenuListView = (ListView) findViewById(R.id.nav_drawer_menu_list);
        }
        NavDrawerListAdapter navAdapter = new NavDrawerListAdapter(BaseActivity.this, navDrawerItems);
        navDrawerMenuListView.setAdapter(navAdapter);
        navAdapter.notifyDataSetChanged();
    }

    /**
     * The list it builds matches populateNavDrawerMenu item for item; it is the branch chosen when
     * the user's international flag is not "0".
     */
    private void populateInternationalDrawerMenu(List<SideBar> sideBar) {
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
        navDrawerItems.clear();
        navDrawerItems.add(new NavDrawerItem(getString(R.string.navigation_menu_home), R.mipmap.img_sidemenu_home, NavDrawerItem.ITEM_TYPE.MENU_OPTION, true, null, null));
        if (sideBar != null) {
            for (int i = 0; i < sideBar.size(); i++) {
                navDrawerItems.add(new NavDrawerItem(sideBar.get(i).getName(), 0, NavDrawerItem.ITEM_TYPE.MENU_OPTION, true, sideBar.get(i).getUrl_icon(), sideBar.get(i).getUrl(),sideBar.get(i).getIs_web()));
            }
        }

        navDrawerItems.add(new NavDrawerItem(getString(R.string.navigation_menu_logout), R.mipmap.img_sidemenu_logout, NavDrawerItem.ITEM_TYPE.MENU_OPTION, true,null,null));
        if (null == navDrawerMenuListView) {
            navDrawerMenuListView = (ListView) findViewById(R.id.nav_drawer_menu_list);
        }
        NavDrawerListAdapter navAdapter = new NavDrawerListAdapter(BaseActivity.this, navDrawerItems);
        navDrawerMenuListView.setAdapter(navAdapter);
        navAdapter.notifyDataSetChanged();
    }

    /**
     * CLEAR_TOP brings an existing dashboard to the front and removes the screens above it; this
     * activity is not finished here.
     */
    protected void startDashboardActivity() {
        Intent intent;
        intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Clears the local cache and resets the Freshchat user before opening login in a cleared task,
     * so no signed-in screen or chat identity carries over to the next sign-in.
     */
    public void logout() {
        LocalCacheManager.clearCache(this);
        Freshchat.resetUser(getApplicationContext());
        Intent intent = new Intent(this, EmailLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    public void registerPushTokenRequest() {
        RegisterPushTokenRequest request = new RegisterPushTokenRequest(BaseActivity.this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // A null cache key with ALWAYS_EXPIRED means no cached result is used. Failure shows the
        // error text; success is ignored.
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new RegisterPushTokenRequestListener());
    }

    private class RegisterPushTokenRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            String err = AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException);
            createAlertDialog(err);
        }

        @Override
        public void onRequestSuccess(final String result) {
        }
    }

    /**
     * Logs a Flurry event built from both parts: block "Home" with category "Banner" gives "In
     * Home: Click Banner".
     */
    public void TrackerEvent(String block, String category) {
        Log.d("TrackerEvent","TrackerEvent: "+block+"-"+category);
        FlurryAgent.logEvent("In " + block + ": Click " + category);

    }

    /**
     * Flurry receives only the name; the bundle of parameters goes to Firebase alone.
     */
    public void trackEventWithParams(String eventName, Bundle bundle) {
        //Flurry
        FlurryAgent.logEvent(eventName);
        //Firebase
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * True only when the active network is connected or connecting and a Wi-Fi or mobile network
     * is too; an active network of another type with neither of those returns false.
     */
    public boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Returns the builder unshown so the caller can adjust and show it; it is built on the given
     * context rather than on this activity.
     */
    public AlertDialog.Builder buildDialog(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No Internet connection.");
        builder.setMessage("You have no internet connection");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Disconnects any previous client before building a new one, so this screen holds at most one;
     * the connection result arrives in onConnected or onConnectionFailed.
     */
    public void getLocation() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Does nothing without fine or coarse permission or before the client from getLocation is
     * connected; otherwise it reads the fused last location and only logs it.
     */
    public void getLastKnowLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                Log.i("### Testing", String.valueOf(location.getLatitude()));
                Log.i("### Testing", String.valueOf(location.getLongitude()));
            }
        }
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            Log.i("### Testing", String.valueOf(location.getLatitude()));
            Log.i("### Testing", String.valueOf(location.getLongitude()));
        }
    }

    /**
     * Returns null without location permission. Otherwise it walks the enabled providers in the
     * order given and keeps the first non-null last-known fix. With no fix, the array keeps its
     * defaults and callers receive 0.0, 0.0.
     */
    public double[] getlocation() {
        //get user location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location l = null;

        for (int i = 0; i < providers.size(); i++) {
            l = locationManager.getLastKnownLocation(providers.get(i));
            if (l != null)
                break;
        }
        double[] gps = new double[2];
        if (l != null) {
            gps[0] = l.getLatitude();
            gps[1] = l.getLongitude();
        }
        return gps;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.v("###location","connected");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Replaces each run of characters that are neither word characters nor spaces with one
     * underscore: "Tap: Home-Page!" becomes "Tap_ Home_Page_". A signed-in user's event is logged
     * with an empty parameter bundle, a guest's without one.
     */
    public void LogFacebookEvent(String eventName, boolean screenEvent){

        eventName = eventName.replaceAll("[^\\w ]+","_");

        if (LocalCacheManager.getUser(this) != null){
            Bundle parameters = new Bundle();
            logger.logEvent(eventName, parameters);
        }else{
            logger.logEvent(eventName);
        }
        Log.d("##facebook",eventName);

    }

    /**
     * GET with the saved token to the side bar URL; success parses a JSON array of SideBar items
     * and picks the menu by the user's international flag.
     */
    public void requestSideBar() {
        OkHttpListener onSideBarRequest = new OkHttpListener(new OkHttpListener.onResponseListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                ArrayList<SideBar> sideBars = new ArrayList<SideBar>(Arrays.asList(new Gson().fromJson(result, SideBar[].class)));
                DataController controller = (DataController) getApplicationContext();
                // Assumes a saved profile with user detail exists; the international value is read
                // from it.
                UserGetDetail userDetail = controller.loadUserProfile();
                // The international flag must be exactly "0" to get the standard menu. Any other value,
                // including "00", picks the international menu.
                String international = userDetail.getUserDetail().getInternational();

                if(international.equals("0")){
                    populateNavDrawerMenu(sideBars);

                }else{
                    populateInternationalDrawerMenu(sideBars);
                }

            }

            @Override
            public void onFailure(String result) {
                dismissProgressDialog();
                // Unlike the unread-count handler, this reads the message field, maps invalid
                // credentials to different text, and shows a generic error when parsing fails.
                try{
                    Response response = new Gson().fromJson(result,Response.class);
                    String errMsg = response.getMessage();
                    if (errMsg.equals(getString(R.string.no_network)))
                        createNetworkAlertDialog(errMsg,BaseActivity.this);
                    else {
                        if (errMsg.toLowerCase().contains("invalid_credentials")) {
                            errMsg = "Login credentials are invalid";
                        } else if (errMsg.toLowerCase().contains("token_not_provided")||errMsg.toLowerCase().contains("token_expired")) {
                            errMsg = "Please Login again";
                        }
                        createAlertDialog(errMsg);
                    }
                }catch (Exception e){
                    createAlertDialog(getString(R.string.msg_error_generic));
                }
                // As in the RoboSpice variant, the menu still gets Home and Logout.
                populateNavDrawerMenu(null);
            }
        });
        onSideBarRequest.callApiRequest(this, RequestUtil.GETRequestWithToken(this,getString(R.string.api_side_bar, getString(R.string.server_url))));
    }
    /**
     * RoboSpice version of requestSideBar with the same menu outcomes; errors come from the
     * SpiceException through AppUtil, and no keyword mapping is applied.
     */
    public void sideBarRequestion() {
        SideBarRequest request = new SideBarRequest(BaseActivity.this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new sideBarRequestListener());
    }

    private class sideBarRequestListener implements RequestListener<SideBar[]> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String err = AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException);
            if (err.equals(getString(R.string.no_network)))
                createNetworkAlertDialog(err,BaseActivity.this);
            else {
                createAlertDialog(err);
            }
            // Runs after the alert, so even on failure the drawer offers Home and Logout.
            populateNavDrawerMenu(null);
        }

        @Override
        public void onRequestSuccess(final SideBar[] result) {
            dismissProgressDialog();
            ArrayList<SideBar> sideBars = new ArrayList<SideBar>(Arrays.asList(result));
            DataController controller = (DataController) getApplicationContext();
            UserGetDetail userDetail = controller.loadUserProfile();
            String international = userDetail.getUserDetail().getInternational();

            // Same "0" test as the OkHttp success path.
            if(international.equals("0")){
                populateNavDrawerMenu(sideBars);

            }else{
                populateInternationalDrawerMenu(sideBars);
            }

        }
    }
    // freshchat
    public void updateUserFreshchatRestore() {
        UserDetail user = ((DataController) getApplicationContext()).loadUserProfile().getUserDetail();
        FreshchatUser userFC = Freshchat.getInstance(this).getUser();
        userFC.setFirstName(user.getName());
        userFC.setEmail(user.getEmail());
        userFC.setPhone("", user.getMobilePhone());
        try {
            Freshchat.getInstance(this).setUser(userFC);
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }
        String fcId = user.getFreshchatRestore();
        String fcdb = Freshchat.getInstance(this).getUser().getRestoreId();
        // A null or empty id counts as missing.
        if (fcId==null||fcId.length()<=0) {
            if (fcdb != null && fcdb.length() > 0) {
                // restore id only known to Freshchat
                try {
                    Freshchat.getInstance(this).identifyUser(user.getId(), fcdb);
                } catch (MethodNotAllowedException e) {
                    e.printStackTrace();
                }
                // update api
                OkHttpListener onUpdateFC = new OkHttpListener(new OkHttpListener.onResponseListener() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        UserDetailRequest request = new UserDetailRequest(BaseActivity.this);
                        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
                        // Reloading the profile lets the saved copy hold the new restore id, so
                        // the next call takes the profile branch.
                        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new UserDetailRequestListener());
                    }

                    @Override
                    public void onFailure(String result) {
                        errorDialog(result);
                    }
                });
                JsonObject json = new JsonObject();
                json.addProperty("fc_restore_id",fcdb);
                // Needs a signed-in user in the local cache, since its token authorises the POST.
                onUpdateFC.callApiRequest(BaseActivity.this, RequestUtil.POSTRequestWithToken(getString(R.string.api_update_freshchat,getString(R.string.server_url)), json, LocalCacheManager.getUser(BaseActivity.this).getToken()));
            } else {
                try {
                    // identify once the restore id has been generated
                    freshchatRestoreReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            updateUserFreshchatRestore();
                            // Removing itself after the first event keeps a later broadcast from
                            // running the sync again.
                            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);

                        }
                    };

                    IntentFilter filter = new IntentFilter("com.freshchat.consumer.sdk.UserRestoreIdGenerated");
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(freshchatRestoreReceiver, filter);
                    // A null restore id asks Freshchat to create a new one, which produces the
                    // broadcast above.
                    Freshchat.getInstance(this).identifyUser(user.getId(), null);
                } catch (MethodNotAllowedException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // api saved
            try {
                Freshchat.getInstance(this).identifyUser(user.getId(),fcId);
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }
        }
        // fcm token
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        String token = sp.getString("firebaseAccessToken", null);
        // Only a stored token is forwarded; without one, Freshchat's push registration is left
        // unchanged.
        if (token != null) {
            Log.d(TAG, "onCreate: fbToken set");
            Freshchat.getInstance(this).setPushRegistrationToken(token);
        }
    }

    /**
     * Saves the reloaded profile through DataController on success; on failure it shows the error
     * through errorDialog.
     */
    private class UserDetailRequestListener implements RequestListener<UserGetDetail>{
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            String err = AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException);
            errorDialog(err);
        }

        @Override
        public void onRequestSuccess(final UserGetDetail result) {
            DataController controller = (DataController) getApplicationContext();
            controller.saveUserProfile(result);
        }
    }
    /**
     * The no-network text gets the network dialog, which re-checks connectivity on OK; any other
     * text gets a plain one-button alert.
     */
    private void errorDialog(String err){
        if (err.equals(getString(R.string.no_network)))
            createNetworkAlertDialog(err,BaseActivity.this);
        else {
            createAlertDialog(err);
        }
    }

}
