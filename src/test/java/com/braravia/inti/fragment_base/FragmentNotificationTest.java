package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J20: the inbox pages the notifications, marks a tapped one read (its row and the drawer's count follow), clears. */
@RunWith(RobolectricTestRunner.class)
public class FragmentNotificationTest extends Sections {

    private ListView inbox(Activity dash) {
        open(dash, "Inbox");
        ListView list = dash.findViewById(R.id.list_view_notification);
        host.waitUntil(() -> list.getCount() >= 10 && list.getChildCount() >= 3);
        return list;
    }

    private static int background(ListView list, String title) {
        return ((ColorDrawable) row(list, title).getBackground()).getColor();
    }

    @Test
    public void unreadRowsStandOutMorePagesFollowAndATapReadsAndOpensTheLink() {
        Activity dash = dashboard();
        host.waitUntil(() -> AppHost.texts(entry(dash, "Inbox")).equals("Inbox\n4\n"));
        ListView list = inbox(dash);
        int unread = dash.getColor(R.color.notification_unread);
        int white = dash.getColor(R.color.white);
        assertEquals("Inbox", dash.getTitle().toString());
        assertEquals(unread, background(list, "Open Day this Saturday"));

        list.setSelection(list.getCount() - 1);
        host.waitUntil(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);
        assertTrue(host.server.requests.contains("GET /api/notifications?page=2 -> 200"));

        list.setSelection(0);
        host.idle();
        host.click(row(list, "Scholarship results are out"));
        Activity web = host.next();
        assertEquals("Scholarship results are out", web.getTitle().toString());
        assertEquals(host.server.url() + "/pages/scholarship-results", page(web));
        JsonObject read = host.server.notificationsOf(AISHA).get(0);
        host.waitUntil(() -> read.get("is_unread").getAsInt() == 0);
        assertEquals(white, background(list, "Scholarship results are out"));
        host.waitUntil(() -> AppHost.texts(entry(dash, "Inbox")).equals("Inbox\n3\n"));
    }

    @Test
    public void theClearIconEmptiesTheInboxOnTheServerAndShowsTheSystemMessage() {
        Activity dash = dashboard();
        ListView list = inbox(dash);
        host.click(dash.findViewById(R.id.action_next));
        host.waitUntil(() -> dash.findViewById(R.id.system_message_layout).getVisibility() == View.VISIBLE);
        assertTrue(host.server.notificationsOf(AISHA).isEmpty());
        assertEquals(0, list.getCount() - list.getFooterViewsCount());
        assertTrue(AppHost.texts(dash.getWindow().getDecorView()).contains("You have no notifications."));
        assertNull(dash.findViewById(R.id.action_next));
        host.waitUntil(() -> AppHost.texts(entry(dash, "Inbox")).equals("Inbox\n"));
    }
}
