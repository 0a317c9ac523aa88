/*
 * Dashboard feed tests on the fake server's data, with native graphics and, where needed, a tall
 * screen so rows are laid out and drawn. openDashboard fills dash and list and must run first. row
 * and position find a feed row by title, started takes the next started intent, and drag plays a
 * finger gesture through the main looper. The tests cover page 1's highlights, its row types with
 * their taps and analytics, and loading page 2 through a network drop. They also cover view
 * recycling, pull to refresh, an empty feed with news coming later, and recreating the activity.
 */
package com.braravia.inti.fragment_base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.activity.DashboardActivity;
import com.braravia.inti.activity.WebviewContentActivity;
import com.braravia.inti.adapter.FeedContentAdapter;
import com.braravia.inti.model.Feed;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the news feed on the dashboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentFeedTest extends Sections {

    private DashboardActivity dash;
    private ListView list;

    private void openDashboard() {
        dash = (DashboardActivity) dashboard();
        list = dash.findViewById(R.id.list_view_feed_content);
        // The header and at least one row must be laid out before tests look rows up.
        host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() >= 2);
    }

    private View row(String title) {
        return row(list, title + "\n");
    }

    private int position(String title) {
        // Header and footer items are not Feed and are skipped; the loop has no upper bound, so
        // the title must be in the list.
        for (int i = 0; ; i++) {
            if (list.getItemAtPosition(i) instanceof Feed && ((Feed) list.getItemAtPosition(i)).getTitle().equals(title)) return i;
        }
    }

    private Intent started() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    /** A finger drags the view from one height to another and rests before it lifts. */
    private void drag(View v, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        // There are twenty-two events: DOWN at fromY at step 0, MOVEs at steps 1 to 20 with 16 ms
        // of looper time before each, and UP after a 300 ms rest. Math.min keeps the UP at toY;
        // dragging from 500 to 100, step 10 gives 500 + (-400) * 10 / 20 = 300.
        for (int k = 0; k <= 21; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(k == 21 ? 300 : 16));
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int y = fromY + (toY - fromY) * Math.min(k, 20) / 20;
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0));
        }
        host.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h1800dp") // a tall screen shows all rows of a page
    public void page1ShowsHighlightsAndRowsWhoseTapsOpenThePageTheLinkOrTheVideo() {
        openDashboard();
        ViewPager highlights = dash.findViewById(R.id.pager);
        assertEquals(3, highlights.getAdapter().getCount());
        assertTrue(AppHost.texts(highlights).startsWith("Open Day: 20 April\n"));

        assertEquals("Orientation week schedule\n12 April 2024\nOrientation starts on Monday. Read the full schedule at "
                + host.server.url() + "/pages/orientation\n", AppHost.texts(row("Orientation week schedule")));
        ViewPager photos = row("Graduation day photos").findViewById(207); // the pager takes the feed id
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(View.VISIBLE, row("New student lounge").findViewById(R.id.feed_img).getVisibility());
        assertEquals(View.VISIBLE, row("Campus tour video").findViewById(R.id.feed_img_play).getVisibility());

        // The type 5 row plays in the player, given the developer key.
        host.waitUntil(() -> AppHost.texts(row("A day in the design studio")).contains("\u25B6 aqz-KE-bpKQ\n"));
        // Each YouTube player fragment on the dashboard must have been given the adapter's API
        // key.
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) {
            if (f instanceof YouTubePlayerSupportFragment) {
                assertEquals(FeedContentAdapter.API_KEY, ((YouTubePlayerSupportFragment) f).developerKey);
            }
        }
        assertTrue(host.server.requests.toString().contains("GET /api/feed?page=1&token="));

        host.click(row("Graduation day photos"));
        Intent page = started();
        assertEquals(WebviewContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.server.url() + "/pages/graduation", page.getStringExtra("url"));
        assertEquals("Graduation day photos", page.getStringExtra("title"));

        // Tapping the first highlight's image opens its page, here the open-day one.
        host.click(((ViewGroup) dash.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image));
        assertEquals(host.server.url() + "/pages/open-day", started().getStringExtra("url"));

        // A finger on the link in the description
        TextView description = row("Orientation week schedule").findViewById(R.id.txt_feed_content);
        Layout layout = description.getLayout();
        // An offset two characters into the URL lands inside the link. The touch point is that
        // character's left edge, 2 px above its line's baseline, so it falls on the glyph.
        int at = description.getText().toString().indexOf("http") + 2;
        description.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, layout.getPrimaryHorizontal(at),
                layout.getLineBaseline(layout.getLineForOffset(at)) - 2, 0));
        host.click(description);
        Intent linked = started();
        assertEquals(host.server.url() + "/pages/orientation", linked.getStringExtra("url"));
        // A tap on the link opens the web screen with is_link set.
        assertTrue(linked.getBooleanExtra("is_link", false));

        // The video row opens the YouTube app (this host lets any app take it), or the web page without one.
        host.click(row("Campus tour video"));
        assertEquals(Uri.parse("vnd.youtube://M7lc1UVf-VE"), started().getData());
        // A full pause-to-resume round trip, after which no dialog may show.
        host.controller(dash).pause().stop().restart().start().resume(); // back from the YouTube app
        host.idle();
        assertNull(AppHost.dialog());
        // Activity checks make the vnd.youtube intent unresolvable, so the row falls back to the
        // web screen with the watch URL.
        shadowOf(host.app).checkActivities(true);
        host.click(row("Campus tour video"));
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", started().getStringExtra("url"));

        // Splitting on the id gives three parts when it occurs exactly twice in the recorded
        // events.
        host.waitUntil(() -> host.server.analytics.toString().split("\"action_value_id\":\"204\"").length == 3);
        assertTrue(host.server.analytics.toString().contains("\"action_value_id\":\"1\",\"action_type\":\"tap\""));
    }

    @Test
    public void scrollingToTheEndLoadsPage2WithASeveralPhotoRowOnScreen() {
        JsonArray feedData = host.server.data.getAsJsonArray("feed"); // page 1 ends with a several-photo row
        // Item 4, the fifth and last of page 1's five rows, takes item 1's photo list.
        feedData.get(4).getAsJsonObject().add("photos", feedData.get(1).getAsJsonObject().get("photos"));
        openDashboard();
        FragmentFeed feed = (FragmentFeed) dash.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ConnectivityManager network = host.app.getSystemService(ConnectivityManager.class);
        // The current network info is kept to be put back after the dialog.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null); // a brief drop: page 2 fails, and comes at the next scroll
        // Up to ten upward drags, stopping once pagination leaves 1 or the dialog shows.
        for (int i = 0; i < 10 && feed.pagination == 1 && AppHost.dialog() == null; i++) {
            drag(list, 500, 100);
        }
        host.waitForDialog();
        assertTrue(AppHost.dialogText().startsWith(dash.getString(R.string.no_network)));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(network).setActiveNetworkInfo(online);
        // Rounds stop once pagination leaves 1, and each gives the load a second of looper time.
        for (int i = 0; i < 10 && feed.pagination == 1; i++) { // a little back up, and to the end again
            drag(list, 100, 300);
            drag(list, 500, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        host.waitUntil(() -> list.getCount() == 10); // header, 5 + 3 rows, footer
        assertTrue(host.server.requests.toString().contains("GET /api/feed?page=2&token="));
        // Position 6 is the first row of page 2: the header is at 0 and page 1's rows are at 1 to
        // 5.
        assertEquals("Robotics team wins regional cup", ((Feed) list.getItemAtPosition(6)).getTitle());

        // The video row was bound again on the way: it holds one player, kept off the back stack, so Back leaves.
        int players = 0;
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) {
            players += f instanceof YouTubePlayerSupportFragment ? 1 : 0;
        }
        assertEquals(1, players);
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void aTextOnlyRowBoundOntoARecycledVideoRowShowsNoPlayButton() {
        openDashboard();
        // A fresh video row is passed back as the convert view for a text row, as ListView does
        // when it recycles a row.
        View video = list.getAdapter().getView(position("Campus tour video"), null, list);
        assertEquals(View.VISIBLE, video.findViewById(R.id.feed_img_play).getVisibility());
        View text = list.getAdapter().getView(position("Orientation week schedule"), video, list);
        assertEquals(View.GONE, text.findViewById(R.id.feed_img_play).getVisibility());
    }

    @Test
    public void pullingDownLoadsTheFeedAgain() throws Exception {
        openDashboard();
        // Changing the served title makes the reload visible in the list.
        host.server.data.getAsJsonArray("feed").get(0).getAsJsonObject().addProperty("title", "Orientation moves to Tuesday");
        View refresh = dash.findViewById(R.id.activity_main_swipe_refresh_layout);
        drag(refresh, 350, 900);
        // The spinner's animation ends (a frame this host does not draw), which starts the refresh.
        View spinner = ((ViewGroup) refresh).getChildAt(1);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        host.waitUntil(() -> AppHost.texts(list).contains("Orientation moves to Tuesday\n"));
        // Two page 1 requests: the first load and the refresh.
        assertEquals(2, count("GET /api/feed?page=1&"));
    }

    @Test
    public void aFeedWithNothingShowsTheEmptyRowAndNewsThatComeLater() {
        JsonArray feed = host.server.data.getAsJsonArray("feed");
        // The copy keeps the news while the served array itself is emptied in place.
        JsonArray news = feed.deepCopy();
        while (feed.size() > 0) feed.remove(0);
        openDashboard();
        host.waitUntil(() -> AppHost.texts(list).contains("There is no news yet.\n"));
        // No loading row may remain once the empty row shows.
        assertFalse(AppHost.texts(list).contains("Loading"));

        feed.addAll(news); // the user pushes the list up: the next page's rows go below the empty row
        // The drag runs from 10 px below the second child's top up to y 5.
        drag(list, list.getChildAt(1).getTop() + 10, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.waitUntil(() -> AppHost.texts(list).contains("Robotics team wins regional cup\n"));
    }

    @Test
    public void aRotationShowsTheFeedAndItsHighlightsAgain() {
        openDashboard();
        // Recreating stands in for a rotation; dash and list must then point at the new instance's
        // views.
        dash = (DashboardActivity) host.controller(dash).recreate().get();
        list = dash.findViewById(R.id.list_view_feed_content);
        host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() >= 2);
        assertTrue(AppHost.texts(list).startsWith("Open Day: 20 April\n"));
        assertEquals("Orientation week schedule\n12 April 2024\nOrientation starts on Monday. Read the full schedule at "
                + host.server.url() + "/pages/orientation\n", AppHost.texts(row("Orientation week schedule")));
    }
}
