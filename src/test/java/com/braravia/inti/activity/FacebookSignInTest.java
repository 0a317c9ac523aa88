/*
 * Tests Facebook sign-in from four login screens. signInWithFacebook sets the fb.token, fb.name
 * and fb.email system properties, taps the Facebook link and returns the next started screen. A
 * known token must land on the dashboard under the linked account. A new token must open a sign-up
 * screen with the Facebook name, email and token passed as extras and shown in the form. The extra
 * keys differ by screen: FB_* for SignUpActivity, facebook* for the passport account form.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.os.Bundle;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: "Sign in with Facebook" on the email, migration, IC and passport login screens. The stand-in Facebook signs in
 * the account of the fb.* properties; the server links "fb-known-token" to Farid Hassan's account.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * The splash with no cached user opens the email login.
     */
    private Activity emailLogin() {
        host.launch(SplashScreenActivity.class);
        return host.next();
    }

    private Activity migrationLogin() {
        Activity login = emailLogin();
        // The IC/passport link on the email login leads to the migration login screen.
        host.click(login, R.id.txt_ic_passport_login);
        return host.next();
    }

    /** Taps "Sign in with Facebook" as the given Facebook user and answers the screen the app opens. */
    private Activity signInWithFacebook(Activity screen, String token, String name, String email) {
        // Every call sets all three properties, so values left by an earlier call in the same JVM
        // never carry over.
        System.setProperty("fb.token", token);
        System.setProperty("fb.name", name);
        System.setProperty("fb.email", email);
        host.click(screen, R.id.txt_sign_up_facebook);
        return host.next();
    }

    private Activity knownAccount(Activity screen) {
        return signInWithFacebook(screen, "fb-known-token", "Farid Hassan", "farid.hassan@example.com");
    }

    private Activity newAccount(Activity screen) {
        return signInWithFacebook(screen, "fb-new-token", "Nur Aina", "nur.aina@example.com");
    }

    private void assertSignedInAsFarid(Activity next) {
        assertEquals(DashboardActivity.class, next.getClass());
        // The first push token's email shows which account actually signed in.
        assertEquals("farid.hassan@example.com", host.server.pushTokens.get(0).get("email").getAsString());
    }

    private void assertSignUpPrefilled(Activity signUp, String nameKey, String emailKey, String tokenKey) {
        Bundle extras = signUp.getIntent().getExtras();
        assertEquals("Nur Aina", extras.getString(nameKey));
        assertEquals("nur.aina@example.com", extras.getString(emailKey));
        assertEquals("fb-new-token", extras.getString(tokenKey));
        String shown = AppHost.texts(signUp.getWindow().getDecorView());
        // Passing shown as the message prints the screen's texts when the check fails.
        assertTrue(shown, shown.contains("Nur Aina\n") && shown.contains("nur.aina@example.com\n"));
    }

    /** The Facebook login screen's answer (request code 0xface) reaches a login screen recreated by a rotation. */
    @Test
    public void anAnswerAfterTheScreenIsRecreatedLeavesItOpen() {
        for (Class<? extends Activity> type : Arrays.asList(EmailLoginActivity.class, LoginActivity.class,
                InternationalLoginActivity.class)) {
            // recreate rebuilds the screen as a rotation would; a cancelled result with the
            // Facebook request code is then delivered, and the rebuilt screen must stay open.
            Activity screen = (Activity) host.controller(host.launch(type)).recreate().get();
            shadowOf(screen).callOnActivityResult(0xface, Activity.RESULT_CANCELED, null);
            host.idle();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void onTheEmailLoginScreen() {
        assertSignedInAsFarid(knownAccount(emailLogin())); // a new account: SignUpActivityTest
    }

    @Test
    public void onTheMigrationLoginScreen() {
        assertSignedInAsFarid(knownAccount(migrationLogin()));
        // Launched directly for the second sign-in, since the first one left the dashboard on top.
        Activity signUp = newAccount(host.launch(MigrationLoginActivity.class));
        assertEquals(SignUpActivity.class, signUp.getClass());
        assertSignUpPrefilled(signUp, "FB_NAME", "FB_EMAIL", "FB_TOKEN");
    }

    @Test
    public void onTheIcLoginScreen() {
        assertSignedInAsFarid(knownAccount(host.launch(LoginActivity.class)));
        Activity signUp = newAccount(host.launch(LoginActivity.class));
        assertEquals(SignUpActivity.class, signUp.getClass());
        assertSignUpPrefilled(signUp, "FB_NAME", "FB_EMAIL", "FB_TOKEN");
    }

    @Test
    public void onThePassportLoginScreen() {
        assertSignedInAsFarid(knownAccount(host.launch(InternationalLoginActivity.class)));
        // The passport screen sends the access token as a query parameter to the facebook-user
        // endpoint.
        assertTrue(host.server.requests.contains("POST /api/auth/facebook-user?facebook_access_token=fb-known-token -> 200"));
        Activity signUp = newAccount(host.launch(InternationalLoginActivity.class));
        assertEquals(InternationalCreateNewAccountActivity.class, signUp.getClass());
        assertSignUpPrefilled(signUp, "facebookName", "facebookEmail", "facebookToken");
    }
}
