/*
 * Web page screen tests built on the Sections helpers. One test reaches the page from a feed row
 * and runs its four toolbar share actions, checking the started VIEW intents, the clipboard, the
 * toast and the share events the fake server records. The other reaches a drawer page without a
 * menu and hands links straight to the web view's client through follow. It checks the dialer, a
 * PDF viewer, loading in place, and the inticallback commands that log, open or close pages. It
 * also checks the toast shown when nothing can dial.
 */
package com.braravia.inti.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.braravia.inti.R;
import com.braravia.inti.fragment_base.Sections;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: the web page screen, its share menu on feed pages and its link routing. */
@RunWith(RobolectricTestRunner.class)
public class WebviewContentActivityTest extends Sections {

    /**
     * Prefix of every page URL the fake server serves, rebuilt from its url() before each test.
     */
    private String pages;

    @Before
    public void setUp() {
        pages = host.server.url() + "/pages/";
    }

    @Test
    public void aFeedRowOpensItsPageWhoseMenuSharesTheLink() {
        ListView feed = dashboard().findViewById(R.id.list_view_feed_content);
        // Two children means the header and at least one row are laid out, so the row can be found
        // and tapped.
        host.waitUntil(() -> feed.getChildCount() >= 2);
        host.click(row(feed, "Orientation week schedule"));
        Activity page = host.next();
        assertEquals("Orientation week schedule", page.getTitle());
        assertEquals(pages + "orientation", page(page));

        Menu menu = ((Toolbar) page.findViewById(R.id.tool_bar)).getMenu();
        assertEquals(4, menu.size());
        menu.performIdentifierAction(R.id.action_share_fb, 0);
        // The Facebook sharer gets the page URL Uri-encoded as its u parameter; for Twitter only
        // the prefix is checked.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + android.net.Uri.encode(pages + "orientation"),
                viewed().getDataString());
        menu.performIdentifierAction(R.id.action_share_twitter, 0);
        assertTrue(viewed().getDataString().startsWith("https://twitter.com/intent/tweet?url=http"));
        menu.performIdentifierAction(R.id.action_share_copy_link, 0);
        ClipboardManager clipboard = page.getSystemService(ClipboardManager.class);
        assertEquals(pages + "orientation", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied.", ShadowToast.getTextOfLatestToast());
        menu.performIdentifierAction(R.id.action_share_browser, 0);
        assertEquals(pages + "orientation", viewed().getDataString());

        // Each action logs one share event, so four follow the four actions; the wait covers posts
        // still on their way.
        host.waitUntil(() -> analyticsCount("share") == 4);
        JsonObject share = host.server.analytics.get(host.server.analytics.size() - 1);
        assertEquals("208", share.get("action_value_id").getAsString());
        assertEquals("Orientation week schedule", share.get("action_value").getAsString());
    }

    @Test
    public void thePagesLinksGoToTheDialerAViewerANewPageBackOrTheServer() {
        open(dashboard(), "About Us");
        Activity page = host.next();
        assertEquals("About Us", page.getTitle());
        assertEquals(pages + "about", page(page));
        // A page opened from the drawer gets no share items.
        assertEquals(0, ((Toolbar) page.findViewById(R.id.tool_bar)).getMenu().size());

        follow(page, "tel:0312345678");
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0312345678", dial.getDataString());

        follow(page, pages + "brochure.pdf");
        Intent pdf = viewed();
        assertEquals("application/pdf", pdf.getType());
        assertEquals(pages + "brochure.pdf", pdf.getDataString());

        follow(page, pages + "fees");
        assertEquals(pages + "fees", page(page));

        // The callback is checked through the prep_completion event it sends to the server.
        follow(page, "inticallback:surveyCompletion");
        host.waitUntil(() -> analyticsCount("prep_completion") == 1);

        // An openwindows target that is no web address starts nothing, while a page URL opens a
        // second web screen with an empty title.
        follow(page, "inticallback:openwindows::not-a-web-address");
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        follow(page, "inticallback:openwindows::" + pages + "apply");
        Activity opened = host.next();
        assertEquals(WebviewContentActivity.class, opened.getClass());
        assertEquals("", opened.getTitle());
        assertEquals(pages + "apply", page(opened));

        // closeWindows finishes only the screen whose web view followed it.
        follow(opened, "inticallback:closeWindows");
        assertTrue(opened.isFinishing());
        assertFalse(page.isFinishing());

        // With activity checks on, an intent no installed app resolves fails to start, and the
        // page reports that in a toast.
        shadowOf(host.app).checkActivities(true); // a device without a dialer
        follow(page, "tel:0312345678");
        assertEquals("Application is not installed in your device.", ShadowToast.getTextOfLatestToast());
    }

    /** A link the page follows: the web view asks its client, as Android's WebView would. */
    private void follow(Activity page, String url) {
        WebView webView = page.findViewById(R.id.webview_container);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // True means the client handled the link itself; idling then runs what it posted before
        // the caller checks.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        host.idle();
    }

    private Intent viewed() {
        // Takes the intent off the started queue, so the next call sees the one after it.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    private int analyticsCount(String actionObject) {
        int n = 0;
        for (JsonObject event : host.server.analytics) {
            // Events are matched on their action_object, so each recorded event must carry that
            // key.
            if (actionObject.equals(event.get("action_object").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
