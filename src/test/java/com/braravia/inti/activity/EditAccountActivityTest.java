/*
 * Tests the two profile-editing screens against the test server. open signs in through the
 * inherited signIn and launches a screen. It then waits until the given request has appeared in
 * the server log and the form is visible. Each test types into the form, taps btn_sign_up (Save)
 * and reads back the stored account, the cached email login, the toast or the alert.
 * EditAccountActivity shows a school block for local users and a country spinner for international
 * ones; EditAccountInternationalActivity is filled here with name, email and mobile only.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.fragment_base.Sections;
import com.braravia.inti.model.EmailLogin;
import com.braravia.inti.util.LocalCacheManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 and J24: the profile loads into the form; Save stores it on the server and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest extends Sections {

    /**
     * Defaults to the full profile form.
     */
    private Activity open(String email, String loadedLast) {
        return open(email, loadedLast, EditAccountActivity.class);
    }

    private Activity open(String email, String loadedLast, Class<? extends Activity> screen) {
        signIn(email);
        Activity edit = host.launch(screen);
        // loadedLast is a request log entry such as "GET /api/schools -> 200"; waiting for it
        // means the last load the form depends on has been answered.
        host.waitUntil(() -> count(loadedLast) > 0);
        // The form's container turning visible marks the profile as bound to the fields.
        host.waitUntil(() -> edit.findViewById(R.id.linear_edit_profile).getVisibility() == View.VISIBLE);
        // Flushes remaining posted work, such as spinner selection callbacks, before the test
        // touches the form.
        host.idle();
        return edit;
    }

    @Test
    public void theLocalFormListsAnEmptiedNameThenSavesToTheServerAndReturnsOk() {
        // A kept email login lets the last assert check that it follows the changed email.
        LocalCacheManager.saveEmailLogin(host.app, new EmailLogin(AISHA, "Passw0rd!"));
        Activity edit = open(AISHA, "GET /api/schools -> 200");
        // The local block lists town, school, year and school type in that order.
        host.waitUntil(() -> AppHost.texts(edit.findViewById(R.id.local_student_info_layout))
                .startsWith("Petaling Jaya\nSMK Taman Seri\n2019\nPrivate\n"));
        host.waitUntil(() -> AppHost.texts(edit.findViewById(R.id.spinner_study_preference)).contains("Business, Engineering"));

        // An emptied first name must raise the fill-up alert naming that field, and no edit
        // request may leave.
        AppHost.type(edit, R.id.edit_text_first_name, "");
        host.click(edit, R.id.btn_sign_up);
        assertEquals(edit.getString(R.string.msg_pls_fill_up) + edit.getString(R.string.title_first_name) + "\nOK\n",
                AppHost.dialogText());
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(host.server.requests.toString().contains("/api/user/edit"));

        AppHost.type(edit, R.id.edit_text_first_name, "Aisha Binti Tan");
        AppHost.type(edit, R.id.edit_text_email, "aisha.t@example.com");
        AppHost.type(edit, R.id.edit_text_town, "Subang Jaya");
        host.click(edit, R.id.btn_sign_up);
        // A successful save finishes the screen with RESULT_OK and a toast.
        host.waitUntil(edit::isFinishing);
        assertEquals("Changed Sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject account = host.server.account("aisha.t@example.com");
        assertEquals("Aisha Binti Tan", account.get("name").getAsString());
        assertEquals("Subang Jaya", account.get("town").getAsString());
        // Preferences are sent as a JSON array of id strings.
        assertEquals("[\"1\",\"3\"]", account.get("study_preferences").toString());
        assertEquals("aisha.t@example.com", LocalCacheManager.getEmailLogin(host.app).getEmail());
    }

    @Test
    public void theInternationalFormShowsAndSavesTheCountry() {
        // An international account loads countries instead of schools, and the local block stays
        // hidden.
        Activity edit = open("maria.santos@example.com", "GET /api/countries -> 200");
        assertEquals(View.GONE, edit.findViewById(R.id.local_student_info_layout).getVisibility());
        Spinner countries = edit.findViewById(R.id.spinner_country);
        host.waitUntil(() -> countries.getSelectedView() != null);
        assertEquals("Philippines", ((TextView) countries.getSelectedView()).getText().toString());

        // Selecting spinner position 1 must save as Indonesia with country_id 2.
        countries.setSelection(1);
        host.idle();
        host.click(edit, R.id.btn_sign_up);
        host.waitUntil(edit::isFinishing);
        JsonObject account = host.server.account("maria.santos@example.com");
        assertEquals("Indonesia", account.get("country").getAsString());
        assertEquals(2, account.get("country_id").getAsInt());
    }

    @Test
    public void anExpiredSessionAsksToSignInAgain() {
        Activity edit = open(AISHA, "GET /api/schools -> 200");
        // Expiring the token after loading makes only the save fail, with the re-login alert whose
        // OK opens the email login.
        host.server.expire(user.getToken());
        host.click(edit, R.id.btn_sign_up);
        host.waitUntil(() -> AppHost.dialogText().equals("Please Login again\nOK\n"));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(EmailLoginActivity.class, host.next().getClass());
    }

    @Test
    public void theNameEmailAndMobileFormSavesThemAndCloses() {
        LocalCacheManager.saveEmailLogin(host.app, new EmailLogin(AISHA, "Passw0rd!"));
        // This form's last load is the profile fetch, whose query string is left open so any token
        // matches.
        Activity edit = open(AISHA, "GET /api/user?", EditAccountInternationalActivity.class);
        assertTrue(AppHost.texts(edit.findViewById(R.id.linear_edit_profile))
                .startsWith("Aisha Tan\naisha.tan@example.com\n0121234567\n"));
        AppHost.type(edit, R.id.edit_text_first_name, "Aisha Binti Tan");
        AppHost.type(edit, R.id.edit_text_email, "aisha.t@example.com");
        AppHost.type(edit, R.id.edit_text_mobile_no, "0129998888");
        host.click(edit, R.id.btn_sign_up);
        host.waitUntil(edit::isFinishing);
        assertEquals("Changed Sucessfully", ShadowToast.getTextOfLatestToast());
        JsonObject account = host.server.account("aisha.t@example.com");
        assertEquals("Aisha Binti Tan", account.get("name").getAsString());
        assertEquals("0129998888", account.get("mobile_number").getAsString());
        assertEquals("aisha.t@example.com", LocalCacheManager.getEmailLogin(host.app).getEmail());
    }

    @Test
    public void theNameEmailAndMobileFormClosesByItsIconOnceLoaded() {
        Activity edit = open(AISHA, "GET /api/user?", EditAccountInternationalActivity.class);
        closeByIcon(edit);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theFormClosesByItsIconWhenTheProfileFailsToLoad() {
        // The token is expired before launch, so the profile load itself fails; after the alert's
        // OK, the toolbar icon must still close the screen.
        signIn(AISHA);
        host.server.expire(user.getToken());
        Activity edit = host.launch(EditAccountActivity.class);
        host.waitForDialog();
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        closeByIcon(edit);
        assertTrue(edit.isFinishing());
    }

    /**
     * Clicks every ImageButton in the toolbar, where the close icon sits.
     */
    private void closeByIcon(Activity edit) {
        ViewGroup toolbar = edit.findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                host.click(toolbar.getChildAt(i));
            }
        }
    }
}
