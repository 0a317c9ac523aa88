/*
 * Exercises the sign-up screen's two tabs, Malaysian and international, each a fragment inside a
 * view pager, along with the older Malaysian form and the Facebook path. Tests open the screen
 * from the email login and wait until the school list and country spinner have loaded. They fill
 * fields directly or through picker dialogs, then check the account, lead and refer-a-friend
 * records kept by the fake server. Facebook sign-in is simulated through system properties set
 * before the screen opens.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.dialog.FacebookCreateNewAccountDialog;
import com.braravia.inti.fragment.InternationalSignUpFragment;
import com.braravia.inti.fragment.MalaysianSignUpFragment;
import com.braravia.inti.model.Country;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10 Malaysian tab, J11 international tab, the tab strip, J13 the terms and privacy links of both tabs. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void malaysianSignUpStoresTheAccountRecordsTheLeadAndOpensTheDashboard() {
        Activity a = openSignUp(R.id.txt_sign_up);
        View my = page(a, MalaysianSignUpFragment.class);
        // The school field's adapter is filled from the server's school list, and its first entry
        // is checked here.
        assertEquals("SMK Taman Seri", ((AutoCompleteTextView) my.findViewById(R.id.auto_text_school)).getAdapter().getItem(0));
        type(my, R.id.edit_text_email, "nur.aina@example.com");
        type(my, R.id.edit_text_password, "secret123");
        // The name is left blank and the confirmation differs, so a single alert should report
        // both problems.
        type(my, R.id.edit_text_confirm, "secret124");
        host.click(my.findViewById(R.id.btn_sign_up));
        String alert = AppHost.dialogText();
        // The alert starts with the first-name fill-up line and also carries the mismatch message,
        // showing that both checks run before the alert is built.
        assertTrue(alert, alert.startsWith(a.getString(R.string.msg_pls_fill_up) + a.getString(R.string.title_first_name) + "\n"));
        assertTrue(alert, alert.contains(a.getString(R.string.validation_password_not_same)));
        host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        type(my, R.id.edit_text_first_name, "Nur Aina");
        // Only the confirmation is corrected; the email and password typed earlier stay in their
        // fields.
        type(my, R.id.edit_text_confirm, "secret123");
        fillMalaysian(my, "0167778888");
        host.click(my.findViewById(R.id.btn_sign_up));
        assertEquals(DashboardActivity.class, host.next().getClass());

        JsonObject account = host.server.account("nur.aina@example.com");
        // Female is sent as F and Public as PUB, and ticking rows 1 and 3 of the study preference
        // dialog sends the strings "2" and "4".
        assertEquals("F", account.get("gender").getAsString());
        assertEquals("PUB", account.get("uni_pref").getAsString());
        assertEquals("[\"2\",\"4\"]", account.get("study_preferences").toString());
        assertEquals("SMK Desa Harmoni", account.get("school").getAsString());
        // The lead takes the town typed in fillMalaysian as its City, and the refer-a-friend
        // record takes the mobile number.
        assertEquals("Subang", host.server.leads.get(0).get("City").getAsString());
        assertEquals("0167778888", host.server.referFriends.get(0).get("mobile_number").getAsString());
        assertTrue(host.server.requests.toString().contains("POST /api/auth/email-login -> 200"));
    }

    @Test
    public void theOlderMalaysianFormSignsInWithTheIcItRegisteredAndOpensTheDashboard() {
        // Nothing in the app opens this form; the host starts it.
        Activity a = host.launch(CreateNewAccountActivity.class);
        // The school adapter appearing means the school list has loaded, so typing waits for it.
        host.waitUntil(() -> ((AutoCompleteTextView) a.findViewById(R.id.auto_text_school)).getAdapter() != null);
        AppHost.type(a, R.id.edit_text_first_name, "Lim Wei Jie");
        AppHost.type(a, R.id.edit_text_passport_no, "990101-14-5678");
        AppHost.type(a, R.id.edit_text_email, "lim.weijie@example.com");
        AppHost.type(a, R.id.edit_text_mobile_no, "0172223333");
        AppHost.type(a, R.id.edit_text_town, "Seri Kembangan");
        AppHost.type(a, R.id.auto_text_school, "SMK Seri Kembangan");
        ((CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        // Study preference opens a multi-choice dialog; row 1 is ticked and then confirmed with
        // the positive button.
        host.click(a, R.id.spinner_study_preference);
        ListView list = ((AlertDialog) AppHost.dialog()).getListView();
        // performItemClick takes the row's view, its position and its id; the row index is passed
        // for both position and id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        host.click(a, R.id.btn_sign_up);
        assertEquals(DashboardActivity.class, host.next().getClass());
        // The account keeps the IC typed into the passport-number field, and the ic-login call
        // that follows uses it.
        assertEquals("990101-14-5678", host.server.account("lim.weijie@example.com").get("ic_number").getAsString());
        assertTrue(host.server.requests.toString().contains("POST /api/auth/ic-login -> 200"));
    }

    @Test
    public void malaysianFormListsEveryMissingFieldInOrderAndChecksEmailAndPasswordLength() {
        Activity a = openSignUp(R.id.txt_sign_up);
        View my = page(a, MalaysianSignUpFragment.class);
        host.click(my.findViewById(R.id.btn_sign_up));
        // With nothing filled, the alert lists each missing field on its own line in form order.
        // The agree-terms title follows, then the password format message for the empty password.
        assertEquals(a.getString(R.string.msg_pls_fill_up) + "Name\nGender\nEmail\nMobile No.\nSchool\nSPM / UEC Exam Year\nTown\n"
                + "Study Preference\nUniversity Preference\n" + a.getString(R.string.title_agree_policy_terms) + "\n"
                + a.getString(R.string.validation_password_format_invalid) + "\nOK\n", AppHost.dialogText());
        host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Only the email is filled this time, and without a domain ending, so the format check
        // rejects it.
        type(my, R.id.edit_text_email, "nur.aina@example");
        host.click(my.findViewById(R.id.btn_sign_up));
        assertTrue(AppHost.dialogText().contains(a.getString(R.string.validation_email_format_invalid)));
        // Neither tap sent a sign-up request, because validation stopped both on the form.
        assertFalse(host.server.requests.toString().contains("/api/auth/sign-up"));
    }

    @Test
    public void facebookSignUpIsPrefilledAndLinksTheAccountToTheFacebookToken() {
        // The properties are set before the Facebook link is tapped inside openSignUp.
        signInToFacebook("fb-new-token-1");
        Activity a = openSignUp(R.id.txt_sign_up_facebook);
        // The Facebook link opens a confirmation dialog over the sign-up screen, and the school
        // list has already been requested by then.
        assertTrue(AppHost.dialog() instanceof FacebookCreateNewAccountDialog);
        assertTrue(host.server.requests.toString().contains("GET /api/schools -> 200"));
        host.click(AppHost.dialog().findViewById(R.id.btn_facebook_create_new_account_ok));
        View my = page(a, MalaysianSignUpFragment.class);
        assertEquals("Hafiz Rahman", ((TextView) my.findViewById(R.id.edit_text_first_name)).getText().toString());
        assertEquals("hafiz.rahman@example.com", ((TextView) my.findViewById(R.id.edit_text_email)).getText().toString());
        type(my, R.id.edit_text_password, "secret123");
        type(my, R.id.edit_text_confirm, "secret123");
        fillMalaysian(my, "0123334444");
        host.click(my.findViewById(R.id.btn_sign_up));
        assertEquals(DashboardActivity.class, host.next().getClass());
        // The token from the system property is stored with the account.
        assertEquals("fb-new-token-1", host.server.account("hafiz.rahman@example.com").get("facebook_token").getAsString());
        // This path records no refer-a-friend entry, even though fillMalaysian typed a mobile
        // number.
        assertTrue(host.server.referFriends.isEmpty());
    }

    @Test
    public void internationalTabRefusesTheCountryPlaceholderThenCreatesTheAccount() {
        Activity a = openSignUp(R.id.txt_sign_up);
        host.click(tab(a, 1));
        View intl = page(a, InternationalSignUpFragment.class);
        Spinner countries = intl.findViewById(R.id.spinner_study_preference);
        // Position 0 of the country spinner is a placeholder, so leaving it selected fails with
        // the country fill-up alert.
        assertEquals("Select Your Country", ((Country) countries.getSelectedItem()).getTitle());
        fillInternational(intl, "li.wei@example.com");
        host.click(intl.findViewById(R.id.btn_sign_up));
        assertEquals(a.getString(R.string.msg_pls_fill_up) + a.getString(R.string.title_country) + "\nOK\n", AppHost.dialogText());
        host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        // Position 1 is China with id 1, as the account checks below show; idle lets the spinner's
        // selection callback run before the tap.
        countries.setSelection(1);
        host.idle();
        host.click(intl.findViewById(R.id.btn_sign_up));
        assertEquals(DashboardActivity.class, host.next().getClass());
        JsonObject account = host.server.account("li.wei@example.com");
        // The international flag is sent as the string "1", and gender Male as M.
        assertEquals("1", account.get("international").getAsString());
        assertEquals("China", account.get("country").getAsString());
        assertEquals(1, account.get("country_id").getAsInt());
        assertEquals("M", account.get("gender").getAsString());
        // The lead carries the chosen country name in its billing-country field.
        assertEquals("China", host.server.leads.get(0).get("Billing_Country__c").getAsString());
        assertTrue(host.server.requests.toString().contains("POST /api/auth/email-login -> 200"));
    }

    @Test
    public void internationalTabSendsTheFacebookToken() {
        signInToFacebook("fb-new-token-3");
        Activity a = openSignUp(R.id.txt_sign_up_facebook);
        host.click(AppHost.dialog().findViewById(R.id.btn_facebook_create_new_account_ok));
        host.click(tab(a, 1));
        View intl = page(a, InternationalSignUpFragment.class);
        // A null email keeps the name and email prefilled from Facebook, so the account is looked
        // up by the Facebook email.
        fillInternational(intl, null);
        ((Spinner) intl.findViewById(R.id.spinner_study_preference)).setSelection(3);
        // Position 3 is Philippines; idle applies the selection before the sign-up tap.
        host.idle();
        host.click(intl.findViewById(R.id.btn_sign_up));
        assertEquals(DashboardActivity.class, host.next().getClass());
        JsonObject account = host.server.account("hafiz.rahman@example.com");
        assertEquals("Philippines", account.get("country").getAsString());
        assertEquals("fb-new-token-3", account.get("facebook_token").getAsString());
    }

    @Test
    public void theTabStripShowsBothTitlesAndFollowsTapsAndSwipes() {
        Activity a = openSignUp(R.id.txt_sign_up);
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals("Malaysian", ((TextView) tab(a, 0).findViewById(R.id.textView_tab_order)).getText().toString());
        assertEquals("International", ((TextView) tab(a, 1).findViewById(R.id.textView_tab_order)).getText().toString());
        host.click(tab(a, 1));
        assertEquals(1, pager.getCurrentItem());
        // A drag from 10% to 90% of the width moves back to the first page, and the reverse drag
        // moves forward again.
        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        // The tab strip follows the pager, so only the current page's tab is selected.
        assertTrue(tab(a, 0).isSelected() && !tab(a, 1).isSelected());
        swipe(pager, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tab(a, 1).isSelected());
    }

    @Test
    public void termsAndPrivacyLinksOfBothTabsOpenTheirPages() {
        Activity a = openSignUp(R.id.txt_sign_up);
        // The same three links are checked on both tabs; page() looks up each tab's fragment view
        // without switching tabs first.
        for (Class<?> tab : new Class<?>[]{MalaysianSignUpFragment.class, InternationalSignUpFragment.class}) {
            View p = page(a, tab);
            assertOpens(p.findViewById(R.id.sign_up_terms), R.string.settings_menu_terms_and_conditions, R.string.term_of_use_url);
            assertOpens(p.findViewById(R.id.sign_up_policy_1), R.string.settings_menu_privacy_policy, R.string.privacy_policy_url);
            // Both privacy links open the same title and url.
            assertOpens(p.findViewById(R.id.sign_up_policy_2), R.string.settings_menu_privacy_policy, R.string.privacy_policy_url);
        }
    }

    /** Taps the link and checks the web page screen it opens. Also used for the passport form. */
    static void assertOpens(AppHost host, View link, int title, int url) {
        host.click(link);
        Activity page = host.next();
        assertEquals(WebviewContentActivity.class, page.getClass());
        // getTitle returns a CharSequence, so it is turned into a string before being compared
        // with the resource.
        assertEquals(page.getString(title), page.getTitle().toString());
        // The url comes from the intent extra named url and must equal the string resource
        // exactly.
        assertEquals(page.getString(url), page.getIntent().getStringExtra("url"));
    }

    /**
     * An instance shortcut that passes this test's host to the static helper.
     */
    private void assertOpens(View link, int title, int url) {
        assertOpens(host, link, title, url);
    }

    private void signInToFacebook(String token) {
        // System properties stay set for the rest of the JVM unless something clears them, so each
        // Facebook test sets its own token first.
        System.setProperty("fb.token", token);
        System.setProperty("fb.name", "Hafiz Rahman");
        System.setProperty("fb.email", "hafiz.rahman@example.com");
    }

    /** From the email login screen, taps the sign-up link (or Facebook) and waits for both tabs' lists. */
    private Activity openSignUp(int link) {
        // The email login screen holds both the plain sign-up link and the Facebook one, and the
        // caller chooses between them by id.
        Activity login = host.launch(EmailLoginActivity.class);
        host.click(login, link);
        Activity a = host.next();
        assertEquals(SignUpActivity.class, a.getClass());
        // Both tabs load lists from the server. The test waits for the school adapter and a
        // nonempty country spinner so that no later step reads an empty list.
        host.waitUntil(() -> ((AutoCompleteTextView) page(a, MalaysianSignUpFragment.class).findViewById(R.id.auto_text_school)).getAdapter() != null
                && ((Spinner) page(a, InternationalSignUpFragment.class).findViewById(R.id.spinner_study_preference)).getCount() > 0);
        return a;
    }

    private void fillMalaysian(View my, String mobile) {
        type(my, R.id.edit_text_mobile_no, mobile);
        type(my, R.id.edit_text_town, "Subang");
        type(my, R.id.auto_text_school, "SMK Desa Harmoni");
        ((CheckBox) my.findViewById(R.id.checkbox_agree)).setChecked(true);
        // Passing null picks the first exam year, whatever it is.
        choose(my.findViewById(R.id.edit_text_gender), "Female");
        choose(my.findViewById(R.id.edit_text_spm), null);
        choose(my.findViewById(R.id.edit_text_uni_pref), "Public");
        host.click(my.findViewById(R.id.spinner_study_preference));
        ListView list = ((AlertDialog) AppHost.dialog()).getListView();
        // Rows 1 and 3 are both ticked before confirming, and the spinner then shows their labels
        // joined by a comma and a space.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(3), 3, 3);
        host.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Computing and IT, Hospitality and Tourism",
                ((Spinner) my.findViewById(R.id.spinner_study_preference)).getSelectedItem());
    }

    /** Fills everything but the country; a null email keeps the prefilled one. */
    private void fillInternational(View intl, String email) {
        if (email != null) {
            type(intl, R.id.edit_text_first_name, "Li Wei");
            type(intl, R.id.edit_text_email, email);
        }
        type(intl, R.id.edit_text_mobile_no, "8613800138000");
        type(intl, R.id.edit_text_password, "secret123");
        type(intl, R.id.edit_text_confirm, "secret123");
        ((CheckBox) intl.findViewById(R.id.checkbox_agree)).setChecked(true);
        choose(intl.findViewById(R.id.edit_text_gender), "Male");
    }

    /** Taps a picker field and chooses the entry (null: the first), checking that the field shows it. */
    private void choose(View field, String label) {
        host.click(field);
        ListView list = ((AlertDialog) AppHost.dialog()).getListView();
        int i = 0;
        // Steps through the rows until the label matches; with a null label the loop ends at once,
        // on row 0.
        while (label != null && !label.equals(list.getItemAtPosition(i))) {
            i++;
        }
        // The label is read before the click so the field can be compared with it once idle has
        // let the dialog's callback update the field.
        String chosen = list.getItemAtPosition(i).toString();
        list.performItemClick(list.getChildAt(i), i, i);
        host.idle();
        assertEquals(chosen, ((TextView) field).getText().toString());
    }

    /**
     * Looking up the id inside the given fragment page means an id used on both tabs resolves to
     * that tab's own view.
     */
    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static View tab(Activity a, int position) {
        // The tab layout's first child is the strip holding one view per tab, so position 0 is
        // Malaysian and position 1 is International.
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(position);
    }

    private static View page(Activity a, Class<?> type) {
        // Returns the root view of the first attached fragment of the given class, and fails the
        // test if there is none.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void swipe(View pager, float from, float to) {
        // Builds a drag of ten moves 10 ms apart at a fixed y of 200. With a width of 1000 and a
        // drag from 0.1 to 0.9, x steps through 180, 260 and so on up to 900.
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, 200, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (from + (to - from) * i / 10), 200, 0));
        }
        // The up event at 110 ms ends the drag where the last move stopped, and idle lets the
        // pager settle on its new page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * to, 200, 0));
        host.idle();
    }
}
