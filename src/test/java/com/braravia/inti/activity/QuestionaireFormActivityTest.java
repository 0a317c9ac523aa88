/*
 * Follows the questionnaire from the dashboard drawer through the prefilled details form, three
 * question pages and the result screen. At each step it checks what the fake server recorded: the
 * session created by Start Test, the per-question answer counts and the finished survey. Helpers
 * find views by their shown text, wait for each question page to load before tapping, and read
 * later starts from the application shadow. The host, the dashboard and the drawer opener come
 * from the Sections base class.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.fragment_base.Sections;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the questionnaire, from the drawer's entry through the form, the question pages and the result. */
@RunWith(RobolectricTestRunner.class)
public class QuestionaireFormActivityTest extends Sections {

    @Test
    public void theDrawerEntryOpensThePrefilledFormAndTheAnswersGiveTheServersResult() {
        Activity form = openFormFromTheDrawer();
        assertEquals("Aisha Tan", text(form, R.id.edit_name_form));
        assertEquals("aisha.tan@example.com", text(form, R.id.edit_email_form));
        assertEquals("0121234567", text(form, R.id.edit_mobile_form));

        Activity page = start(form);
        // The first value in the server's session map is taken as the session this test started.
        JsonObject session = host.server.questionaireSessions.values().iterator().next();
        assertEquals("Aisha Tan", session.get("name").getAsString());
        assertEquals("0121234567", session.get("mobile_no").getAsString());
        assertEquals("Student", session.get("preferences").getAsString());
        assertEquals("Question 1/3", page.getTitle());
        assertTrue(AppHost.texts(loaded(page)).contains("Which school subjects do you enjoy?\nMathematics\nArt\nBiology\n"));

        // Page 1: Art picked then dropped again, so 2 go to the server; then 3 and 2.
        int[][] taps = {{0, 1, 2, 1}, {0, 1, 4}, {2, 3}};
        // Each inner array lists the chip indexes tapped on one page, and a repeated index toggles
        // its option back off. So {0,1,2,1} leaves 0 and 2 picked (a count of 2), {0,1,4} gives 3
        // and {2,3} gives 2.
        for (int[] options : taps) {
            // Chips are fetched again on every pass because page becomes the next question's
            // activity; they sit in the first row of that page's list.
            ViewGroup chips = loaded(page).getChildAt(0).findViewById(R.id.linear_questionaire_btn);
            for (int option : options) {
                host.click(chips.getChildAt(option));
            }
            host.click(page, R.id.txt_next_question);
            page = host.next();
        }
        // The server keeps one count per question number: 2 + 3 + 2 = 7, the interest total the
        // result text repeats.
        assertEquals("{\"1\":2,\"2\":3,\"3\":2}", session.get("answers").toString());
        int flags = page.getIntent().getFlags();
        // Masking with both flags checks that the result screen starts a new task and clears the
        // old one, whatever other flags are also set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        Activity result = page;
        ListView courses = result.findViewById(R.id.list_questionaire_course);
        // The course list fills only once the result arrives, so the test waits for a first row.
        host.waitUntil(() -> courses.getChildCount() > 0);
        assertEquals("Results", result.getTitle());
        assertTrue(texts(result).contains("Software Engineer\nYou picked 7 interests over 3 questions.\n"
                + "You enjoy solving problems and building things.\n"
                + "Computing courses let you turn ideas into working products.\n"
                + "Bachelor of Computer Science\nDiploma in Information Technology\n"));
        // Selecting row 2 brings a course into view that was not shown at first; idle lets that
        // layout run before the text is read.
        courses.setSelection(2);
        host.idle();
        assertTrue(AppHost.texts(courses).contains("Foundation in Science"));
        // The finished survey is posted separately, so the test waits until exactly one has
        // arrived.
        host.waitUntil(() -> host.server.finishedSurveys.size() == 1);
        assertEquals("aisha.tan@example.com", host.server.finishedSurveys.get(0).get("email").getAsString());

        tap(result, "Finish");
        // Finish starts the dashboard, and that intent is read from the application shadow rather
        // than through host.next().
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theFormRefusesAnEmptyFieldOrAMalformedEmailAndNeedsTheNetwork() {
        Activity form = openFormFromTheDrawer();
        // Clearing the name and tapping Start Test shows a toast naming the empty field, not a
        // dialog.
        AppHost.type(form, R.id.edit_name_form, "");
        tap(form, "Start Test");
        assertEquals("Please fill up the Name", ShadowToast.getTextOfLatestToast());

        AppHost.type(form, R.id.edit_name_form, "Aisha Tan");
        AppHost.type(form, R.id.edit_email_form, "aisha.tan@example");
        tap(form, "Start Test");
        assertEquals(form.getString(R.string.validation_email_format_invalid), ShadowToast.getTextOfLatestToast());

        AppHost.type(form, R.id.edit_email_form, "");
        tap(form, "Start Test");
        assertEquals("Please fill up the Email", ShadowToast.getTextOfLatestToast());

        AppHost.type(form, R.id.edit_email_form, "aisha.tan@example.com");
        AppHost.type(form, R.id.edit_mobile_form, "");
        tap(form, "Start Test");
        assertEquals("Please fill up the Mobile", ShadowToast.getTextOfLatestToast());

        AppHost.type(form, R.id.edit_mobile_form, "0121234567");
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(ConnectivityManager.class);
        // With no active network the form shows the no-network dialog instead of starting. The
        // checks after it confirm that no session was created and no activity started.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(form, "Start Test");
        assertTrue(AppHost.dialogText().contains(form.getString(R.string.no_network)));
        assertTrue(host.server.questionaireSessions.isEmpty());
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void retakeStartsAgainAtQuestionOneAndTheCloseIconAndTakeNextTimeOpenTheDashboard() {
        Activity form = openFormFromTheDrawer();
        Activity result = answerWithoutPicking(start(form));
        // With nothing picked on any page, the result reports zero interests over the three
        // questions.
        host.waitUntil(() -> texts(result).contains("Accountant\nYou picked 0 interests over 3 questions.\n"));

        tap(result, "Retake the test");
        Activity again = host.next();
        assertEquals("Question 1/3", again.getTitle());
        // Retake restarts at question one, which shows up as the next link being equal to the
        // first link.
        assertEquals(again.getIntent().getStringExtra("FirstLink"), again.getIntent().getStringExtra("NextLink"));
        assertTrue(AppHost.texts(loaded(again)).contains("Which school subjects do you enjoy?"));

        Activity second = answerWithoutPicking(again);
        host.waitUntil(() -> texts(second).contains("Accountant"));
        ViewGroup toolbar = second.findViewById(R.id.tool_bar);
        // The close icon is found by type among the toolbar's children, and each ImageButton found
        // is tapped.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                host.click(toolbar.getChildAt(i));
            }
        }
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The retake reused the existing session, so the server still holds only one.
        assertEquals(1, host.server.questionaireSessions.size());

        // The first form is still alive after the retake path, so its take-next-time link can be
        // tapped; it opens the dashboard and finishes the form.
        host.click(form, R.id.txt_take_next_time);
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aQuestionLinkWithPercentEncodedCharactersLoadsAsGiven() {
        Activity page = start(openFormFromTheDrawer());
        loaded(page);
        // An already percent-encoded query is appended to the page's next link and the question
        // screen is relaunched with it. The server log, after the base url is cut off, must show
        // the same encoded path character for character.
        String link = page.getIntent().getStringExtra("NextLink") + "?name=Aisha%20Tan";
        Activity same = host.launch(QuestionaireActivity.class, new Intent(page.getIntent()).putExtra("NextLink", link));
        assertTrue(AppHost.texts(loaded(same)).contains("Which school subjects do you enjoy?"));
        assertTrue(host.server.requests.contains("GET " + link.substring(host.server.url().length()) + " -> 200"));
    }

    /** The signed-in start, then the drawer's questionnaire entry. */
    private Activity openFormFromTheDrawer() {
        open(dashboard(), "Questionaire");
        Activity form = host.next();
        assertEquals(QuestionaireFormActivity.class, form.getClass());
        // The mobile number is filled in after the form loads the profile, so a nonempty mobile
        // field marks the prefill as done.
        host.waitUntil(() -> ((TextView) form.findViewById(R.id.edit_mobile_form)).length() > 0);
        return form;
    }

    private Activity start(Activity form) {
        tap(form, "Start Test");
        Activity page = host.next();
        assertEquals(QuestionaireActivity.class, page.getClass());
        return page;
    }

    /** Taps Next on every page without picking an option; answers the result screen. */
    private Activity answerWithoutPicking(Activity page) {
        // Three passes match the "Question 1/3" title; any other count would not end on the result
        // screen.
        for (int k = 0; k < 3; k++) {
            loaded(page);
            host.click(page, R.id.txt_next_question);
            page = host.next();
        }
        assertEquals(QuestionaireResultActivity.class, page.getClass());
        return page;
    }

    /** The question list once the page has loaded (the Next bar shows). */
    private ListView loaded(Activity page) {
        // The Next/Previous bar becomes visible only after the page's question has loaded, so it
        // serves as the load signal.
        host.waitUntil(() -> page.findViewById(R.id.linear_next_prev).getVisibility() == View.VISIBLE);
        return page.findViewById(R.id.list_questionaire);
    }

    private Intent nextStarted() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    private void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // This fails with the missing text in the message, rather than a null pointer at the
        // click, when no view matches.
        assertTrue("no view shows " + text, v != null);
        host.click(v);
    }

    private static View find(View v, String text) {
        // This is a depth-first search in child order, and the first match wins; the comparison
        // ignores case, so "Start Test" also finds "START TEST".
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texts(Activity a) {
        // Gathers all text in the window through the host's texts helper, in the joined form the
        // result checks expect.
        return AppHost.texts(a.getWindow().getDecorView());
    }
}
