/*
 * Handles Firebase Cloud Messaging callbacks. Each new registration token is stored in private
 * shared preferences under a fixed key, where other code can read it back. Each incoming message
 * is logged with its data map and, if Freshchat recognises it as one of its own, handed to
 * Freshchat to handle.
 */
package com.braravia.inti.messaging;

import android.content.SharedPreferences;
import android.util.Log;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class IntiFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "IntiFCMService";
    private static final String KEY = "firebaseAccessToken";
    private static final String SHARED_PREFS = "sharedPrefs";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The file name and key match the constants, so any reader of the token must use the same
        // two strings.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY, s);
        // apply saves asynchronously, so the callback returns without waiting for the disk write.
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d(TAG, "onMessageReceived: " + "\n" + message.getData());
        // Messages that Freshchat does not claim are only logged and then dropped.
        if (Freshchat.isFreshchatNotification(message)) {
            Log.d(TAG, "onMessageReceived: " + "isFreshchatNotification");
            Freshchat.handleFcmMessage(this, message);
        }
    }
}
