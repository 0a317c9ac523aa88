/*
 * Inbox tests on the dashboard through the Sections helpers and the fake server's notification
 * store for the signed-in user. They check unread row colours and loading page 2 at the list's
 * end. They check a tap that opens the page and marks the notification read on the server, with
 * the drawer count following. They check the clear icon that empties the inbox and a page asked
 * for again after two refusals. They also check that a recreated screen keeps its loaded rows
 * without asking again, and that a late reply after leaving the Inbox does not take the screen
 * back.
 */
package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.content.DialogInterface;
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
        // A first page fills ten items, with at least three rows laid out to look up.
        host.waitUntil(() -> list.getCount() >= 10 && list.getChildCount() >= 3);
        return list;
    }

    /** Half a second for replies still on their way. */
    private void settle() {
        // This is wall-clock time, waited out through the host so queued replies keep being
        // handled.
        long end = System.currentTimeMillis() + 500;
        host.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private void backAndToTheEnd(ListView list) {
        // Going back to the top first makes the following jump to the last item a new arrival at
        // the end.
        list.setSelection(0);
        host.idle();
        list.setSelection(list.getCount() - 1);
    }

    private static int background(ListView list, String title) {
        // The row's background must be a ColorDrawable, whose colour tells read from unread.
        return ((ColorDrawable) row(list, title).getBackground()).getColor();
    }

    @Test
    public void unreadRowsStandOutMorePagesFollowAndATapReadsAndOpensTheLink() {
        Activity dash = dashboard();
        // The drawer's Inbox entry shows the unread count under its name.
        host.waitUntil(() -> AppHost.texts(entry(dash, "Inbox")).equals("Inbox\n4\n"));
        ListView list = inbox(dash);
        int unread = dash.getColor(R.color.notification_unread);
        int white = dash.getColor(R.color.white);
        assertEquals("Inbox", dash.getTitle().toString());
        assertEquals(unread, background(list, "Open Day this Saturday"));

        list.setSelection(list.getCount() - 1);
        // Twelve items and no footer: page 2 brought the last two and no loading row remains.
        host.waitUntil(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);
        assertTrue(host.server.requests.contains("GET /api/notifications?page=2 -> 200"));

        list.setSelection(0);
        host.idle();
        host.click(row(list, "Scholarship results are out"));
        Activity web = host.next();
        assertEquals("Scholarship results are out", web.getTitle().toString());
        assertEquals(host.server.url() + "/pages/scholarship-results", page(web));
        // The tapped notification is the first of the user's stored ones; its server flag must
        // turn to read.
        JsonObject read = host.server.notificationsOf(AISHA).get(0);
        host.waitUntil(() -> read.get("is_unread").getAsInt() == 0);
        assertEquals(white, background(list, "Scholarship results are out"));
        host.waitUntil(() -> AppHost.texts(entry(dash, "Inbox")).equals("Inbox\n3\n"));
    }

    @Test
    public void theClearIconEmptiesTheInboxOnTheServerAndShowsTheSystemMessage() {
        Activity dash = dashboard();
        ListView list = inbox(dash);
        // action_next is the clear icon here, and it is gone from the screen once the inbox is
        // empty.
        host.click(dash.findViewById(R.id.action_next));
        host.waitUntil(() -> dash.findViewById(R.id.system_message_layout).getVisibility() == View.VISIBLE);
        assertTrue(host.server.notificationsOf(AISHA).isEmpty());
        assertEquals(0, list.getCount() - list.getFooterViewsCount());
        assertTrue(AppHost.texts(dash.getWindow().getDecorView()).contains("You have no notifications."));
        assertNull(dash.findViewById(R.id.action_next));
        host.waitUntil(() -> AppHost.texts(entry(dash, "Inbox")).equals("Inbox\n"));
    }

    @Test
    public void aFailedPageIsAskedForAgainAtTheNextScroll() {
        Activity dash = dashboard();
        ListView list = inbox(dash);
        // The expired token makes the server refuse page 2 until it is taken off the list.
        host.server.expire(user.getToken()); // the server refuses page 2 twice
        for (int i = 0; i < 2; i++) {
            backAndToTheEnd(list);
            host.waitForDialog();
            assertEquals("Please Login again\nOK\n", AppHost.dialogText());
            host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(11, list.getCount()); // the first page's rows and one loading row
        }
        host.server.expiredTokens.remove(user.getToken());
        backAndToTheEnd(list);
        host.waitUntil(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);
        // Three page 2 requests: two refused and the one that loaded.
        assertEquals(3, count("GET /api/notifications?page=2 "));
    }

    @Test
    public void aRotationKeepsTheLoadedPagesOnceAndAReplyAfterLeavingIsDropped() {
        Activity dash = dashboard();
        ListView list = inbox(dash);
        list.setSelection(list.getCount() - 1);
        host.waitUntil(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);
        Activity turned = host.controller(dash).recreate().get();
        settle();
        assertEquals(12, ((ListView) turned.findViewById(R.id.list_view_notification)).getCount());
        // There is still one page 2 request: the recreated screen shows the loaded rows without
        // asking again.
        assertEquals(1, count("GET /api/notifications?page=2 "));

        // Inbox again and, before its first page comes, Events
        View inboxRow = entry(turned, "Inbox");
        ListView drawer = turned.findViewById(R.id.nav_drawer_menu_list);
        View eventsRow = row(drawer, "Events");
        // Events follows Inbox straight away, so Inbox's page 1 reply comes after it is left; the
        // title must stay Events.
        drawer.performItemClick(inboxRow, drawer.getPositionForView(inboxRow), 0);
        drawer.performItemClick(eventsRow, drawer.getPositionForView(eventsRow), 0);
        host.waitUntil(() -> count("GET /api/notifications?page=1 ") == 2);
        settle();
        assertEquals("Events", turned.getTitle().toString());
    }
}
