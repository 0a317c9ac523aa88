/*
 * Tests the change password screen for a signed-in user, opened fresh before each test. change()
 * fills the three fields, taps the button, waits until the alert shows exactly the expected
 * message, and confirms it. Two refusals come from the screen's own checks and never reach the
 * server. A wrong current password is refused by the server and leaves the stored password as it
 * was, while a right one replaces it and closes the screen. An expired session ends with an alert,
 * after which the screen closes and the email login starts in a cleared task.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.fragment_base.Sections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the new password is checked here, the current one by the server; J9: an expired session's alert. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends Sections {

    private Activity screen;

    @Before
    public void openTheScreen() {
        signIn(AISHA);
        screen = host.launch(ChangePasswordActivity.class);
    }

    private void change(String current, String password, String confirm, String answer) {
        AppHost.type(screen, R.id.edit_text_current_password, current);
        AppHost.type(screen, R.id.edit_text_new_password, password);
        AppHost.type(screen, R.id.edit_text_confirm_password, confirm);
        host.click(screen, R.id.btn_change_password);
        // dialogText ends each visible text with a newline, so the wanted text is the message and
        // then the OK button's label; polling for it also covers the time the server takes to
        // answer.
        host.waitUntil(() -> AppHost.dialogText().equals(answer + "\nOK\n"));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private String password() {
        // The password the server now holds for the account, used to prove whether a change took
        // effect.
        return host.server.account(AISHA).get("password").getAsString();
    }

    @Test
    public void aShortOrUnconfirmedNewOrAWrongCurrentPasswordIsRefused() {
        change("Passw0rd!", "Short1", "Short1", screen.getString(R.string.validation_password_format_invalid));
        change("Passw0rd!", "NewPassw0rd", "NewPassw0rd2", screen.getString(R.string.validation_password_not_same));
        assertFalse(host.server.requests.toString().contains("change-password"));

        change("NotMyPassword", "NewPassw0rd", "NewPassw0rd", "Current password is incorrect.");
        assertEquals("Passw0rd!", password());
    }

    @Test
    public void theRightOneChangesThePasswordForTheNextSignIn() {
        change("Passw0rd!", "NewPassw0rd", "NewPassw0rd", "Password changed successfully.");
        assertTrue(screen.isFinishing());
        assertEquals("NewPassw0rd", password());
    }

    @Test
    public void anExpiredSessionsAlertLeadsBackToTheEmailLogin() {
        // The session token stops being valid, so the change request is answered with 401.
        host.server.expire(user.getToken());
        change("Passw0rd!", "NewPassw0rd", "NewPassw0rd", "Please Login again");
        assertTrue(host.server.requests.contains("POST /api/user/change-password -> 401"));
        assertTrue(screen.isFinishing());
        Intent login = shadowOf(host.app).peekNextStartedActivity();
        // The mask checks that the clear task flag is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(EmailLoginActivity.class, host.next().getClass());
    }
}
