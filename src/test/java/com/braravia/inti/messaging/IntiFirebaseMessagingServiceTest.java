/*
 * Robolectric tests of IntiFirebaseMessagingService. onNewToken stores the token on the
 * DataController application, and a later email sign-in must send that token with the email to the
 * fake server. onMessageReceived must hand Freshchat only pushes whose "source" is
 * "freshchat_user" and log other pushes under the service's TAG. setUp caches the announcement as
 * opened and creates the service through Robolectric before each test.
 */
package com.braravia.inti.messaging;

import android.app.Activity;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.activity.EmailLoginActivity;
import com.braravia.inti.DataController;
import com.braravia.inti.util.LocalCacheManager;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J27: the push token is kept and registered at the next sign-in; Freshchat's pushes are handed on. */
@RunWith(RobolectricTestRunner.class)
public class IntiFirebaseMessagingServiceTest {

    @Rule
    public final AppHost host = new AppHost();
    private IntiFirebaseMessagingService service;

    @Before
    public void setUp() {
        LocalCacheManager.saveIsOpenedAnnouncement(host.app, true);
        // setupService builds the service and runs its onCreate, so the handlers are called as on
        // a device.
        service = Robolectric.setupService(IntiFirebaseMessagingService.class);
    }

    @Test
    public void aNewTokenIsKeptAndTheNextSignInRegistersItOnTheServer() {
        DataController app = (DataController) host.app;
        // The token starts empty, so the value registered below can only come from onNewToken.
        assertEquals("", app.getDeviceToken());
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", app.getDeviceToken());

        Activity login = host.launch(EmailLoginActivity.class);
        AppHost.type(login, R.id.edit_text_email, "aisha.tan@example.com");
        AppHost.type(login, R.id.edit_text_password, "Passw0rd!");
        host.click(login, R.id.btn_sign_in);
        host.next();
        // The wait requires exactly one registration, so a duplicate registration would keep the
        // size from matching.
        host.waitUntil(() -> host.server.pushTokens.size() == 1);
        JsonObject registration = host.server.pushTokens.get(0);
        assertEquals("fcm-token-1", registration.get("device_token").getAsString());
        assertEquals("aisha.tan@example.com", registration.get("email").getAsString());
    }

    @Test
    public void onlyAPushMarkedAsFreshchatsIsHandedToFreshchat() {
        // HANDLED_MESSAGES is static and outlives a test, so it is cleared first or earlier pushes
        // would be counted.
        Freshchat.HANDLED_MESSAGES.clear();
        RemoteMessage chat = push("source", "freshchat_user");
        service.onMessageReceived(chat);
        service.onMessageReceived(push("source", "campus"));

        assertEquals(1, Freshchat.HANDLED_MESSAGES.size());
        // assertSame proves the very message object is handed on, not a copy.
        assertSame(chat, Freshchat.HANDLED_MESSAGES.get(0));
        String log = ShadowLog.getLogsForTag(IntiFirebaseMessagingService.TAG).toString();
        // The non-Freshchat push must show up in the service's log with its data pair as text.
        assertTrue(log.contains("source=campus"));
    }

    /**
     * Each push carries the given pair plus a "body" entry.
     */
    private static RemoteMessage push(String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put(key, value);
        data.put("body", "Open Day this Saturday");
        return new RemoteMessage(data);
    }
}
