/*
 * Drives the passport-number login screen through a host rule. Each test launches the screen
 * fresh, types a number with the shared tap-and-type helper and presses sign in. It then checks
 * the activity that opens, the fake server's request log and the push token recorded after
 * sign-in. An empty field is answered on the screen with a fill-up alert, and an unknown number
 * comes back from the server as a 422 invalid-credentials alert.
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

/** J7: passport number login, started by the host (only the IC login screen, itself unopened, links here). */
@RunWith(RobolectricTestRunner.class)
public class InternationalLoginActivityTest {

    /**
     * A JUnit rule wraps each test, and its server field is the fake backend whose requests list
     * logs entries in the form "METHOD path -> status".
     */
    @Rule
    public final AppHost host = new AppHost();
    private Activity login;

    @Before
    public void setUp() {
        login = host.launch(InternationalLoginActivity.class);
    }

    /**
     * Tapping before typing gives the field focus, so the screen reads the number from the field
     * the user would really have selected.
     */
    private void signIn(String passport) {
        tapAndType(login, R.id.edit_text_passport_no, passport);
        host.click(login, R.id.btn_sign_in);
    }

    @Test
    public void aHeldPassportNumberSignsIn() {
        signIn("P4455667");
        assertEquals(DashboardActivity.class, host.next().getClass());
        assertTrue(host.server.requests.contains("POST /api/auth/passport-login -> 200"));
        // Index 0 is the first push token registered, and it carries the email of the account this
        // passport number belongs to.
        assertEquals("maria.santos@example.com", host.server.pushTokens.get(0).get("email").getAsString());
    }

    @Test
    public void anEmptyOrUnknownNumberShowsItsAlert() {
        host.click(login, R.id.btn_sign_in);
        // The expected text is the fill-up prefix joined to the passport title, then a newline,
        // then the OK button's label.
        assertEquals(login.getString(R.string.msg_pls_fill_up) + login.getString(R.string.title_passport) + "\nOK\n",
                AppHost.dialogText());
        // The first alert is dismissed so that the next dialogText read can only match the
        // server's alert.
        host.clickDialogButton(BUTTON_POSITIVE);

        signIn("X0000000");
        // The server's answer arrives after the tap returns, so the test polls until the
        // invalid-credentials alert is showing.
        host.waitUntil(() -> AppHost.dialogText().equals("Login credentials are invalid\nOK\n"));
        assertTrue(host.server.requests.contains("POST /api/auth/passport-login -> 422"));
    }
}
