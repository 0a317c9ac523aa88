/*
 * Robolectric tests launch the splash screen against the fake server held by the AppHost rule.
 * Some tests first reshape that server's version answer or save a user, then check which screen
 * the splash opens next and which requests it sent. The default answer leads to the email login. A
 * forced newer version stops at its dialog with nothing started, and an optional one asks first,
 * with its No button going on to the login. A saved user's token fetches the profile before the
 * dashboard opens.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.model.User;
import com.braravia.inti.util.LocalCacheManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the splash checks the version, then opens the email login or, with a saved user, the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * JUnit builds a new instance of the test class for each test, so each test gets its own
     * AppHost.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void withNoSavedUserTheVersionCheckLeadsToTheEmailLogin() {
        host.launch(SplashScreenActivity.class);
        Activity next = host.next();
        assertEquals(EmailLoginActivity.class, next.getClass());
        assertTrue(AppHost.texts(next.getWindow().getDecorView()).contains("Sign In"));
        assertTrue(host.server.requests.toString().contains("/api/version/check?os=android&version=1.5.11"));
    }

    @Test
    public void aForcedUpdateShowsTheForcedDialogOnly() {
        host.server.setVersion(true, "1.6.0");
        Activity splash = host.launch(SplashScreenActivity.class);
        host.waitForDialog();
        assertTrue(AppHost.dialogText().contains(splash.getString(R.string.dialog_title_version_forced_update)));
        // Null here means the splash started no activity behind the forced dialog.
        assertEquals(null, org.robolectric.Shadows.shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void aNewerOptionalVersionAsksAndNoGoesOnToTheLogin() {
        host.server.setVersion(false, "1.6.0");
        Activity splash = host.launch(SplashScreenActivity.class);
        host.waitForDialog();
        assertTrue(AppHost.dialogText().contains(splash.getString(R.string.dialog_title_version_non_forced_update)));
        host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(EmailLoginActivity.class, host.next().getClass());
    }

    @Test
    public void aVersionAnswerWithoutTheForcedKeyGoesOnToTheLogin() {
        // The answer holds only a latest version, equal to the 1.5.11 the app sends in the first
        // test, and no forced key.
        host.server.version = new JsonObject();
        host.server.version.addProperty("latest", "1.5.11");
        host.launch(SplashScreenActivity.class);
        assertEquals(EmailLoginActivity.class, host.next().getClass());
    }

    @Test
    public void aSavedUserFetchesTheProfileAndOpensTheDashboard() {
        // The user comes from the server's own sign-in reply, so its token is one the server
        // answers the profile request for.
        User user = new Gson().fromJson(host.server.signIn("aisha.tan@example.com"), User.class);
        LocalCacheManager.saveUser(host.app, user);
        host.launch(SplashScreenActivity.class);
        assertEquals(DashboardActivity.class, host.next().getClass());
        assertTrue(host.server.requests.toString().contains("/api/user?token=" + user.getToken()));
    }
}
