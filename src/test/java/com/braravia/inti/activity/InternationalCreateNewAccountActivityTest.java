/*
 * Tests the passport account form reached from the passport login screen. open launches that
 * screen, taps the given link and waits until the spinner has items. The tests fill the form,
 * check which fields the validation alert lists, and read back the stored account, the lead sent
 * on, and the passport-login request made after creation. The term and privacy links reuse
 * SignUpActivityTest.assertOpens.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.model.Country;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J12: a passport account made from the passport login screen; J13: its terms and privacy links. */
@RunWith(RobolectricTestRunner.class)
public class InternationalCreateNewAccountActivityTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aPassportAccountIsStoredAndSignsInWithThatPassport() {
        // A four-character passport "B123" must fail the minimum-five check before any request.
        Activity a = open(R.id.txt_sign_up);
        AppHost.type(a, R.id.edit_text_first_name, "Siti Nguyen");
        AppHost.type(a, R.id.edit_text_email, "siti.nguyen@example.com");
        AppHost.type(a, R.id.edit_text_mobile_no, "84901234567");
        AppHost.type(a, R.id.edit_text_passport_no, "B123");
        ((CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        ((Spinner) a.findViewById(R.id.spinner_study_preference)).setSelection(5);
        // spinner_study_preference holds Country items; position 5 is saved as Vietnam, and idling
        // lets the selection settle.
        host.idle();
        host.click(a, R.id.btn_sign_up);
        assertTrue(AppHost.dialogText(), AppHost.dialogText().startsWith(a.getString(R.string.msg_pls_fill_up)
                + a.getString(R.string.title_passport) + " must contain minimum 5 digits"));
        host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        AppHost.type(a, R.id.edit_text_passport_no, "B1234567");
        host.click(a, R.id.btn_sign_up);
        // Creating the account signs in through passport-login and opens the dashboard.
        assertEquals(DashboardActivity.class, host.next().getClass());
        JsonObject account = host.server.account("siti.nguyen@example.com");
        assertEquals("B1234567", account.get("passport_number").getAsString());
        assertEquals("Vietnam", account.get("country").getAsString());
        // The first lead carries the same passport number.
        assertEquals("B1234567", host.server.leads.get(0).get("Passport_Number__c").getAsString());
        assertTrue(host.server.requests.toString().contains("POST /api/auth/passport-login -> 200"));
    }

    @Test
    public void anEmptyFormListsNamePassportCountryAndAgreement() {
        Activity a = open(R.id.txt_sign_up);
        // The first item is the "Select Your Country" placeholder, which counts as no country.
        assertEquals("Select Your Country", ((Country) ((Spinner) a.findViewById(R.id.spinner_study_preference)).getSelectedItem()).getTitle());
        host.click(a, R.id.btn_sign_up);
        assertEquals(a.getString(R.string.msg_pls_fill_up) + "Name\nPassport No.\nCountry\n"
                + a.getString(R.string.title_agree_policy_terms) + "\nOK\n", AppHost.dialogText());
        // An empty form must send no sign-up request.
        assertTrue(!host.server.requests.toString().contains("/api/auth/sign-up"));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        Activity a = open(R.id.txt_sign_up);
        // Both policy links open the same privacy policy page.
        SignUpActivityTest.assertOpens(host, a.findViewById(R.id.sign_up_terms), R.string.settings_menu_terms_and_conditions, R.string.term_of_use_url);
        SignUpActivityTest.assertOpens(host, a.findViewById(R.id.sign_up_policy_1), R.string.settings_menu_privacy_policy, R.string.privacy_policy_url);
        SignUpActivityTest.assertOpens(host, a.findViewById(R.id.sign_up_policy_2), R.string.settings_menu_privacy_policy, R.string.privacy_policy_url);
    }

    /** The host starts the passport login screen (nothing in the app opens its opener); the link opens the form. */
    private Activity open(int link) {
        Activity login = host.launch(InternationalLoginActivity.class);
        host.click(login, link);
        Activity a = host.next();
        assertEquals(InternationalCreateNewAccountActivity.class, a.getClass());
        // A non-empty spinner means the country list has loaded.
        host.waitUntil(() -> ((Spinner) a.findViewById(R.id.spinner_study_preference)).getCount() > 0);
        return a;
    }
}
