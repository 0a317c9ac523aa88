/*
 * Drives the IC-number login screen the same way as the passport test: launch, type through the
 * shared helper, tap sign in, then check the next activity, the fake server's log and the push
 * token. An empty number gets a fill-up alert naming the IC title. An unknown number reaches the
 * ic-login endpoint and returns 422 with an invalid-credentials alert.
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
import static com.braravia.inti.activity.MigrationLoginActivityTest.tapAndType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J6: IC number login; nothing in the app opens this screen, so the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final AppHost host = new AppHost();
    private Activity login;

    @Before
    public void setUp() {
        login = host.launch(LoginActivity.class);
    }

    private void signIn(String ic) {
        // The IC screen reuses the passport field's id for its number input, so the same id is
        // typed into here.
        tapAndType(login, R.id.edit_text_passport_no, ic);
        host.click(login, R.id.btn_sign_in);
    }

    @Test
    public void aHeldIcNumberSignsIn() {
        signIn("990215-10-5566");
        assertEquals(DashboardActivity.class, host.next().getClass());
        assertTrue(host.server.requests.contains("POST /api/auth/ic-login -> 200"));
        // The first recorded push token holds the email of the account that owns this IC number.
        assertEquals("aisha.tan@example.com", host.server.pushTokens.get(0).get("email").getAsString());
    }

    @Test
    public void anEmptyOrUnknownNumberShowsItsAlert() {
        host.click(login, R.id.btn_sign_in);
        // The alert joins the fill-up prefix, the IC title and the OK label, each separated by a
        // newline as dialogText renders them.
        assertEquals(login.getString(R.string.msg_pls_fill_up) + login.getString(R.string.title_ic) + "\nOK\n",
                AppHost.dialogText());
        host.clickDialogButton(BUTTON_POSITIVE);

        signIn("991231-14-0000");
        // The invalid-credentials alert only appears after the server replies, so the test waits
        // for that exact text.
        host.waitUntil(() -> AppHost.dialogText().equals("Login credentials are invalid\nOK\n"));
        assertTrue(host.server.requests.contains("POST /api/auth/ic-login -> 422"));
    }
}
