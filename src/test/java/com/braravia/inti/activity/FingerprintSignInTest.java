/*
 * Tests fingerprint sign-in from the email login screen. setUp grants the permission and reports a
 * sensor with one enrolled finger. It caches credentials with touch ID allowed before the splash
 * opens the login screen. The extracted fingerprints shadow stays in a field so tests can report a
 * successful scan or change the device afterwards. A success must send the kept email and password
 * to email-login and open the dashboard. Missing fingers or a missing sensor must only toast.
 */
package com.braravia.inti.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.util.LocalCacheManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: with the credentials kept and touch-ID allowed, a fingerprint signs in from the email login screen. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSignInTest {

    @Rule
    public final AppHost host = new AppHost();
    private ShadowFingerprintManager fingerprints;
    private Activity login;

    @Before
    public void setUp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprints = Shadow.extract(host.app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        LocalCacheManager.saveEmailLogin(host.app, new EmailLogin("aisha.tan@example.com", "Passw0rd!"));
        LocalCacheManager.saveIsTouchIdAllowed(host.app, true);
        host.launch(SplashScreenActivity.class);
        login = host.next();
    }

    @Test
    public void aRecognisedFingerprintSignsInWithTheKeptCredentials() {
        // The icon shows only because credentials are cached and touch ID is allowed.
        assertEquals(View.VISIBLE, login.findViewById(R.id.touchIV).getVisibility());
        host.click(login, R.id.touchIV);
        // Tapping the icon shows the biometric prompt dialog.
        assertTrue(AppHost.dialogText().contains(login.getString(R.string.biometric_title)));

        // Reports a recognised finger, which makes the app sign in with the cached email and
        // password.
        fingerprints.authenticationSucceeds();

        assertEquals(DashboardActivity.class, host.next().getClass());
        assertTrue(host.server.requests.contains("POST /api/auth/email-login -> 200"));
        assertEquals("aisha.tan@example.com", host.server.pushTokens.get(0).get("email").getAsString());
    }

    @Test
    public void noEnrolledFingerprintOrNoSensorShowsItsToast() {
        // With no enrolled finger the tap toasts "not available".
        fingerprints.setDefaultFingerprints(0);
        host.click(login, R.id.touchIV);
        assertEquals(login.getString(R.string.biometric_error_fingerprint_not_available), ShadowToast.getTextOfLatestToast());

        // Fingers are still zero here, so the "not supported" toast shows that a missing sensor is
        // reported ahead of missing fingers.
        fingerprints.setIsHardwareDetected(false);
        host.click(login, R.id.touchIV);
        assertEquals(login.getString(R.string.biometric_error_hardware_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppHost.dialog());
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
    }
}
