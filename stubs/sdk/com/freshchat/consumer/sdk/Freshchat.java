// Stand-in for the Freshchat SDK (chat service). It keeps its user in memory, makes a restore id
// for a user identified without one and announces it with the SDK's local broadcast, and records
// the pushes handed to it.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Freshchat {

    private static final String ACTION_RESTORE_ID_GENERATED = "com.freshchat.consumer.sdk.UserRestoreIdGenerated";

    /**
     * The pushes handed to handleFcmMessage, in order.
     */
    public static final List<RemoteMessage> HANDLED_MESSAGES = new ArrayList<>();

    private static Freshchat instance;

    private final Context context;
    private FreshchatUser user = new FreshchatUser();

    private Freshchat(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat(context);
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    /**
     * With no restore id a new one is made for the user and announced by local broadcast.
     */
    public void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        if (restoreId == null || restoreId.length() == 0) {
            user.setRestoreId(UUID.randomUUID().toString());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_RESTORE_ID_GENERATED));
        } else {
            user.setRestoreId(restoreId);
        }
    }

    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        freshchat.user = new FreshchatUser();
    }

    public void setPushRegistrationToken(String token) {
    }

    /**
     * Freshchat marks its pushes with the data "source" = "freshchat_user".
     */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return message.getData() != null && "freshchat_user".equals(message.getData().get("source"));
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        HANDLED_MESSAGES.add(message);
    }
}
