/*
 * Walks the migration path from the splash screen to the dashboard. The splash leads to a login
 * screen whose IC/passport link opens the identify screen. A known number moves on to an email
 * form prefilled with the server's address, where a password and its confirmation create the
 * account before the dashboard opens. The class also owns tapAndType, which the IC and passport
 * login tests import.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.view.View;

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
import static org.robolectric.Shadows.shadowOf;

/** J5: identify by IC or passport number ("Sign in with IC / Passport"), then move to email and password. */
@RunWith(RobolectricTestRunner.class)
public class MigrationLoginActivityTest {

    @Rule
    public final AppHost host = new AppHost();
    private Activity identify;

    @Before
    public void setUp() {
        // Starting at the splash screen rather than the identify screen means the link that opens
        // it is exercised; host.next() hands back each activity as it starts.
        host.launch(SplashScreenActivity.class);
        Activity login = host.next();
        host.click(login, R.id.txt_ic_passport_login);
        identify = host.next();
    }

    /** A tap on a field focuses it (Robolectric leaves getCurrentFocus to the host), then the typing. */
    static void tapAndType(Activity a, int id, String text) {
        View field = a.findViewById(id);
        field.requestFocus();
        // Both steps are needed: requestFocus updates the view itself, and the shadow call makes
        // the activity's getCurrentFocus return this same field.
        shadowOf(a).setCurrentFocus(field);
        AppHost.type(a, id, text);
    }

    private Activity identifyAs(String number) {
        tapAndType(identify, R.id.edit_text_passport_no, number);
        host.click(identify, R.id.btn_sign_in);
        // Returns whatever activity the sign-in starts, so each caller checks its class itself.
        return host.next();
    }

    private void createAccount(Activity form, String password, String confirm) {
        AppHost.type(form, R.id.edit_text_password, password);
        AppHost.type(form, R.id.edit_text_confirm, confirm);
        host.click(form, R.id.btn_create_account);
    }

    @Test
    public void aHeldPassportNumberMovesToEmailSignInAndSignsIn() {
        Activity form = identifyAs("P4455667");
        assertEquals(MigrationEmailActivity.class, form.getClass());
        assertEquals("maria.santos@example.com", AppHost.texts(form.findViewById(R.id.edit_text_email)).trim());

        createAccount(form, "Manila2024", "Manila2024");
        host.waitUntil(() -> AppHost.dialogText().contains("successfully created"));
        host.clickDialogButton(BUTTON_POSITIVE);

        assertEquals(DashboardActivity.class, host.next().getClass());
        assertEquals("maria.santos@example.com", host.server.pushTokens.get(0).get("email").getAsString());
        // The account lookup shows the migrate call carried the password exactly as typed.
        assertEquals("Manila2024", host.server.account("maria.santos@example.com").get("password").getAsString());
    }

    @Test
    public void mistakesShowTheirAlerts() {
        host.click(identify, R.id.btn_sign_in);
        assertEquals(identify.getString(R.string.msg_pls_fill_up) + identify.getString(R.string.title_login_ic_passport)
                + "\nOK\n", AppHost.dialogText());
        host.clickDialogButton(BUTTON_POSITIVE);

        tapAndType(identify, R.id.edit_text_passport_no, "A1234567");
        host.click(identify, R.id.btn_sign_in);
        host.waitUntil(() -> AppHost.dialogText().startsWith("Account not found\n"));
        host.clickDialogButton(BUTTON_POSITIVE);

        // A known IC number still reaches the email form; the test types the email there itself
        // before entering mismatched passwords.
        Activity form = identifyAs("000812-14-2233");
        AppHost.type(form, R.id.edit_text_email, "daniel.lim@example.com");
        createAccount(form, "Cheras2024", "Cheras2025");
        // The mismatch is caught on the form, so the alert is the message, an empty line and OK,
        // and no migrate request is sent.
        assertEquals(form.getString(R.string.validation_password_not_same) + "\n\nOK\n", AppHost.dialogText());
        assertFalse(host.server.requests.toString().contains("/api/auth/migrate"));
        // The 404 comes from the unknown passport number tried earlier in this test.
        assertTrue(host.server.requests.contains("POST /api/auth/identify -> 404"));
    }
}
