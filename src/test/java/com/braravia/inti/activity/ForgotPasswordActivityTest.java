/*
 * Tests the forgot-password screen. setUp goes from the splash to the email login, then through
 * its link to the reset form kept in forgot. reset types an email and taps the button. A malformed
 * email is rejected locally with no request. An unknown one gets the server's title and message
 * and leaves the screen open. A known one is recorded once in passwordResets and OK closes the
 * screen.
 */
package com.braravia.inti.activity;

import android.app.Activity;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J8: "Forgot password?" on the email login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Rule
    public final AppHost host = new AppHost();
    private Activity forgot;

    @Before
    public void setUp() {
        host.launch(SplashScreenActivity.class);
        Activity login = host.next();
        host.click(login, R.id.txt_forgot_password);
        forgot = host.next();
    }

    private void reset(String email) {
        AppHost.type(forgot, R.id.edit_text_email, email);
        host.click(forgot, R.id.btn_reset_password);
    }

    @Test
    public void aKnownEmailGetsTheServersMessageAndOkClosesTheScreen() {
        reset("aisha.tan@example.com");
        host.waitUntil(() -> AppHost.dialogText().equals("We have e-mailed your password reset link!\nOK\n"));
        host.clickDialogButton(BUTTON_POSITIVE);
        assertTrue(forgot.isFinishing());
        // passwordResets holds exactly the one email reset.
        assertEquals("[aisha.tan@example.com]", host.server.passwordResets.toString());
    }

    @Test
    public void aMalformedOrUnknownEmailShowsItsAlert() {
        // An address without a top-level domain fails the local format check.
        reset("aisha.tan@example");
        assertEquals(forgot.getString(R.string.validation_email_format_invalid) + "\n\nOK\n", AppHost.dialogText());
        host.clickDialogButton(BUTTON_POSITIVE);
        assertFalse(host.server.requests.toString().contains("forgot-password"));

        reset("nobody@example.com");
        // The server's refusal shows its title and message; nothing is recorded and the screen
        // stays.
        host.waitUntil(() -> AppHost.dialogText().equals("Email not found\nWe can't find a user with that e-mail address.\nOK\n"));
        assertFalse(forgot.isFinishing());
        assertTrue(host.server.passwordResets.isEmpty());
    }
}
