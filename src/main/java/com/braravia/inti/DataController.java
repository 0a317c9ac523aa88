package com.braravia.inti;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braravia.inti.model.FeedImage;
import com.braravia.inti.model.UserGetDetail;
import com.braravia.inti.util.StringUtil;
import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;

/**
 * The application object. It holds the RoboSpice manager shared by every screen, the signed-in
 * user's profile and the photo list handed to the full-screen gallery.
 */
public class DataController extends Application {

    private static final String USER_PROFILE = "user_profile";

    // Written by IntiFirebaseMessagingService.onNewToken; the file and key must stay the same.
    private static final String SHARED_PREFS = "sharedPrefs";
    private static final String FIREBASE_TOKEN = "firebaseAccessToken";

    private SpiceManager spiceManager;

    private UserGetDetail userProfile;

    /**
     * Photos of the feed row that was tapped, and the index of the tapped one. Set by the
     * dashboard right before it opens ZoomablePhotoGalleryActivity, which reads them.
     */
    public FeedImage[] selectedFeedImageList;
    public int selectedFeedImageIndex;

    /**
     * One manager for the whole app. It is only created here: the caller starts it when it is
     * not started yet.
     */
    public SpiceManager getSpiceManager(Context context) {
        if (spiceManager == null) {
            spiceManager = new SpiceManager(IntiSpiceService.class);
        }
        return spiceManager;
    }

    /**
     * Returns the profile kept in memory, or the one saved before the app was last closed. Null
     * when no profile was ever saved.
     */
    public UserGetDetail loadUserProfile() {
        if (userProfile == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            String json = pref.getString(USER_PROFILE, null);
            if (!StringUtil.isNullOrEmpty(json)) {
                userProfile = new Gson().fromJson(json, UserGetDetail.class);
            }
        }
        return userProfile;
    }

    public void saveUserProfile(UserGetDetail userGetDetail) {
        userProfile = userGetDetail;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USER_PROFILE, new Gson().toJson(userGetDetail));
        editor.commit();
    }

    /**
     * The push token stored when Firebase last handed one out, or an empty string if none came
     * yet.
     */
    public String getDeviceToken() {
        SharedPreferences pref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return pref.getString(FIREBASE_TOKEN, "");
    }
}
