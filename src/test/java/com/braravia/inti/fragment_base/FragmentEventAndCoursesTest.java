/*
 * Drawer section tests on the dashboard, using the Sections helpers. Events must list the server's
 * four events, reload them on a pull and open a row's page in a web screen titled after the event.
 * Courses must list three fields, open the chosen field in CoursesSubCategoryActivity with its
 * courses, and open a course's page. Each screen's title is checked as well as the page URL.
 */
package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.widget.ListView;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.activity.CoursesSubCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J18 and J19: the drawer's Events and Courses list the server's content, and their rows open its pages. */
@RunWith(RobolectricTestRunner.class)
public class FragmentEventAndCoursesTest extends Sections {

    @Test
    public void eventsAreListedReloadedByAPullAndOpenTheirPage() {
        Activity dash = dashboard();
        open(dash, "Events");
        ListView list = dash.findViewById(R.id.event_list_view);
        host.waitUntil(() -> list.getChildCount() == 4);
        assertEquals("Events", dash.getTitle().toString());
        assertEquals("Open Day at the main campus\nEngineering workshop for school leavers\n"
                + "Career talk: working in hospitality\nScholarship briefing\n", AppHost.texts(list));

        pull(dash.findViewById(R.id.activity_main_swipe_refresh_layout));
        // A pull must send a second GET for the events and bind the same four rows again.
        host.waitUntil(() -> count("GET /api/events -> 200") == 2 && list.getChildCount() == 4);

        host.click(row(list, "Engineering workshop"));
        Activity web = host.next();
        assertEquals("Engineering workshop for school leavers", web.getTitle().toString());
        assertEquals(host.server.url() + "/pages/engineering-workshop", page(web));
    }

    @Test
    public void aCourseFieldListsItsCoursesAndACourseOpensItsPage() {
        Activity dash = dashboard();
        open(dash, "Courses");
        // The field list sits under the grid_view id, though it is a ListView.
        ListView fields = dash.findViewById(R.id.grid_view);
        host.waitUntil(() -> fields.getChildCount() == 3);
        assertEquals("Courses", dash.getTitle().toString());
        assertEquals("Business\nComputing and IT\nEngineering\n", AppHost.texts(fields));

        host.click(row(fields, "Computing and IT"));
        Activity field = host.next();
        assertEquals(CoursesSubCategoryActivity.class, field.getClass());
        assertEquals("Computing and IT", field.getTitle().toString());
        ListView courses = field.findViewById(R.id.course_sub_categry_list_view);
        // No wait is needed here: the sub-category screen's list holds its courses as soon as it
        // opens.
        assertEquals("Diploma in Information Technology\nBachelor of Computer Science\n", AppHost.texts(courses));

        host.click(row(courses, "Bachelor of Computer Science"));
        Activity web = host.next();
        assertEquals("Bachelor of Computer Science", web.getTitle().toString());
        assertEquals(host.server.url() + "/pages/bachelor-computer-science", page(web));
    }
}
