/*
 * Robolectric tests of the settings section, reached by signing in and opening the drawer entry
 * through the shared helpers in Sections. The terms and privacy rows must open a web screen whose
 * title and loaded URL match string resources. The change password row must start
 * ChangePasswordActivity. A saved profile, once its result reaches the dashboard, must cause one
 * more successful side-bar request. The geofencing switch must stay checked after the dashboard is
 * finished and the settings are opened again. Each test starts from settings().
 */
package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.view.View;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.activity.ChangePasswordActivity;
import com.braravia.inti.activity.EditAccountActivity;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the settings open the terms, privacy, change password and edit profile screens and keep the geofencing switch. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest extends Sections {

    /**
     * Checking the title confirms that the drawer click really switched sections before a test
     * clicks rows that belong to them.
     */
    private Activity settings() {
        Activity dash = dashboard();
        open(dash, "Settings");
        assertEquals("Settings", dash.getTitle().toString());
        return dash;
    }

    @Test
    public void termsPrivacyAndChangePasswordOpenTheirScreens() {
        Activity dash = settings();
        host.click(dash, R.id.layout_terms_and_conditions);
        // The click starts a new screen, and next() takes it so its title and web view can be
        // read.
        Activity web = host.next();
        assertEquals(dash.getString(R.string.settings_menu_terms_and_conditions), web.getTitle().toString());
        // Comparing against the resource string keeps the test right whatever URL the resource
        // holds.
        assertEquals(dash.getString(R.string.term_of_use_url), page(web));

        host.click(dash, R.id.layout_privacy_policy);
        web = host.next();
        assertEquals(dash.getString(R.string.settings_menu_privacy_policy), web.getTitle().toString());
        assertEquals(dash.getString(R.string.privacy_policy_url), page(web));

        host.click(dash, R.id.layout_change_password);
        assertEquals(ChangePasswordActivity.class, host.next().getClass());
    }

    @Test
    public void aSavedProfileReloadsTheDrawer() {
        Activity dash = settings();
        host.click(dash, R.id.layout_edit_profile);
        Activity edit = host.next();
        assertEquals(EditAccountActivity.class, edit.getClass());
        // Typing waits until schools were requested exactly once and the form is visible, so the
        // name goes into a loaded form.
        host.waitUntil(() -> count("GET /api/schools") == 1
                && edit.findViewById(R.id.linear_edit_profile).getVisibility() == View.VISIBLE);
        AppHost.type(edit, R.id.edit_text_first_name, "Aisha Binti Tan");
        host.click(edit, R.id.btn_sign_up);
        // Saving closes the edit screen, and only then is the fake server's stored name checked.
        host.waitUntil(edit::isFinishing);
        assertEquals("Aisha Binti Tan", host.server.account(AISHA).get("name").getAsString());
        // The side-bar count is taken before the result is delivered, so the wait below counts
        // only the reload it causes.
        int sideBars = count("GET /api/side-bar");

        // Android hands the closed screen's result to the dashboard.
        ShadowActivity result = shadowOf(edit);
        // receiveResult looks up the request that started edit by its intent and runs the
        // dashboard's onActivityResult with the saved code and data.
        shadowOf(dash).receiveResult(edit.getIntent(), result.getResultCode(), result.getResultIntent());
        // Only responses logged with "-> 200" count, so a failed reload would keep this waiting.
        host.waitUntil(() -> count("GET /api/side-bar -> 200") == sideBars + 1);
    }

    @Test
    public void theGeofencingSwitchIsKeptAcrossARestart() {
        Activity dash = settings();
        Switch geofencing = dash.findViewById(R.id.switch_geofencing);
        assertFalse(geofencing.isChecked());
        // Passing two equal y values makes touch() a tap: with height 40, ACTION_DOWN and
        // ACTION_UP both land at (width/2, 20).
        touch(geofencing, geofencing.getHeight() / 2, geofencing.getHeight() / 2);
        assertTrue(geofencing.isChecked());
        // Finishing drops this screen; settings() then signs in and launches again, so a checked
        // switch there must come from saved state, not this view.
        dash.finish();

        Activity again = settings();
        assertTrue(((Switch) again.findViewById(R.id.switch_geofencing)).isChecked());
    }
}
