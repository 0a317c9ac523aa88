/*
 * Checks sign-in on the email login screen. setUp launches the splash with nothing cached, which
 * opens the login screen kept in login. signIn types both fields and taps the button. The tests
 * cover local validation alerts that send no request, the server's 401 refusal, an unreachable
 * server, and the touch-ID question that appears only when the shadowed fingerprint manager
 * reports a sensor and an enrolled finger.
 */
package com.braravia.inti.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.util.LocalCacheManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: sign-in with email and password, from the login screen the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginActivityTest {

    @Rule
    public final AppHost host = new AppHost();
    private Activity login;

    @Before
    public void setUp() {
        // With no cached user the splash's next screen is the email login.
        host.launch(SplashScreenActivity.class);
        login = host.next();
    }

    private void signIn(String email, String password) {
        AppHost.type(login, R.id.edit_text_email, email);
        AppHost.type(login, R.id.edit_text_password, password);
        host.click(login, R.id.btn_sign_in);
    }

    @Test
    public void theRightPasswordRegistersThePushTokenFetchesTheProfileAndOpensTheDashboard() {
        // The touch-ID icon stays hidden with no kept credentials and no fingerprint setup.
        assertEquals(View.GONE, login.findViewById(R.id.touchIV).getVisibility());

        signIn("aisha.tan@example.com", "Passw0rd!");

        assertEquals(DashboardActivity.class, host.next().getClass());
        // The first registered push token must belong to the signed-in email.
        assertEquals("aisha.tan@example.com", host.server.pushTokens.get(0).get("email").getAsString());
        String token = LocalCacheManager.getUser(host.app).getToken();
        // The profile is fetched with the token that sign-in cached.
        assertTrue(host.server.requests.contains("GET /api/user?token=" + token + " -> 200"));
        // Without fingerprint hardware the app never asks, so touch ID stays disallowed.
        assertFalse(LocalCacheManager.getIsTouchIdAllowed(host.app));
    }

    @Test
    public void mistakesShowTheirAlertAndAWrongPasswordTheServersRefusal() {
        signIn("", "Passw0rd!");
        // An empty email is caught locally and its alert shown first.
        assertEquals(login.getString(R.string.title_email) + "\n\nOK\n", AppHost.dialogText());
        host.clickDialogButton(BUTTON_POSITIVE);

        // "Passw0r" fails the local password format check, so no email-login request is sent.
        signIn("aisha.tan@example.com", "Passw0r");
        assertEquals(login.getString(R.string.validation_password_format_invalid) + "\n\nOK\n", AppHost.dialogText());
        host.clickDialogButton(BUTTON_POSITIVE);
        assertFalse(host.server.requests.toString().contains("email-login"));

        // A well-formed wrong password reaches the server; its 401 message is shown and no screen
        // starts.
        signIn("aisha.tan@example.com", "Passw0rd?");
        host.waitUntil(() -> AppHost.dialogText().contains("Please try again or use NRIC/Passport to sign in."));
        assertTrue(host.server.requests.contains("POST /api/auth/email-login -> 401"));
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void withTheServerOutOfReachSignInShowsTheNetworkAlertAndOkClosesIt() {
        // With the server stopped, the request fails and the no_network alert appears; OK only
        // dismisses it.
        host.server.stop();
        signIn("aisha.tan@example.com", "Passw0rd!");
        host.waitUntil(() -> AppHost.dialogText().equals(login.getString(R.string.no_network) + "\nOK\n"));
        host.clickDialogButton(BUTTON_POSITIVE);
        // dialogText gives an empty string once no dialog shows.
        assertEquals("", AppHost.dialogText());
        assertFalse(login.isFinishing());
    }

    @Test
    public void whereTheDeviceHasFingerprintsYesToTheTouchIdQuestionKeepsTheCredentials() {
        // Permission, hardware and one enrolled fingerprint together make the app ask the touch-ID
        // question after sign-in.
        shadowOf(host.app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(host.app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        signIn("aisha.tan@example.com", "Passw0rd!");
        host.waitUntil(() -> AppHost.dialogText().contains(login.getString(R.string.touchid_dialog)));
        host.clickDialogButton(BUTTON_POSITIVE);

        assertEquals(DashboardActivity.class, host.next().getClass());
        assertTrue(LocalCacheManager.getIsTouchIdAllowed(host.app));
        // Answering yes keeps the password in the cache for later fingerprint sign-in.
        assertEquals("Passw0rd!", LocalCacheManager.getEmailLogin(host.app).getPassword());
        // Exactly one push token, so the question does not make the app register twice.
        assertEquals(1, host.server.pushTokens.size());
    }
}
