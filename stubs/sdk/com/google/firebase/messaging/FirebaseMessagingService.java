// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (push service): a plain service
// that the start or a test hands new tokens and pushes to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The SDK itself does nothing with a new token; subclasses keep it.
     */
    public void onNewToken(String token) {
    }

    /**
     * The SDK itself does nothing with a push; subclasses handle it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }
}
