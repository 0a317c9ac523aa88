/*
 * Drives the dashboard under Robolectric with real drawing. openDashboard caches a signed-in user,
 * goes through the splash screen and waits for the drawer list to fill. The three tests then work
 * the announcement dialog, the drawer entries and Logout. Every helper reads the shared dash and
 * drawer fields, so openDashboard must run first. openDrawer relies on frames because the drawer
 * only slides as frames are drawn, and badgeShows paints the badge drawable into a bitmap and
 * samples one pixel. What reached the server (accounts, requests, analytics) is read back through
 * the host rule's server.
 */
package com.braravia.inti.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.fragment_base.*;
import com.braravia.inti.model.NavDrawerItem;
import com.braravia.inti.model.User;
import com.braravia.inti.util.LocalCacheManager;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 drawer and badge, J17 study-path announcement, J9 log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

    /**
     * Signs in on the server and then keys every account lookup, so the cached user and the
     * checked account are the same.
     */
    private static final String EMAIL = "aisha.tan@example.com";

    /**
     * Supplies the app, the test server and the launch, next, click and waitUntil helpers that
     * every step below uses.
     */
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Assigned only by openDashboard; any helper called before it fails on a null dereference.
     */
    private DashboardActivity dash;
    private ListView drawer;

    /** A saved user starts the app; the splash opens the dashboard. */
    private void openDashboard() {
        // The server's sign-in JSON becomes the cached User, so the splash finds a user and opens
        // the dashboard rather than the email login (compare the logout test, where the cache is
        // empty).
        LocalCacheManager.saveUser(host.app, new Gson().fromJson(host.server.signIn(EMAIL), User.class));
        host.launch(SplashScreenActivity.class);
        dash = (DashboardActivity) host.next();
        drawer = dash.findViewById(R.id.nav_drawer_menu_list);
        // A count above two waits for the list to grow past its first rows; the full list checked
        // later has nine entries.
        host.waitUntil(() -> drawer.getAdapter() != null && drawer.getCount() > 2);
    }

    private void closeAnnouncement() {
        // Assumes a dialog is showing, since AppHost.dialog() is dereferenced without a null
        // check.
        host.click(AppHost.dialog().findViewById(R.id.announcement_close_img));
    }

    private void tapEntry(String title) {
        // Linear search over the adapter's items; the first item whose title is equal wins.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((NavDrawerItem) drawer.getItemAtPosition(i)).getTitle().equals(title)) {
                // Child index i stands for position i only while the list is unscrolled; the
                // position is also passed as the row id.
                drawer.performItemClick(drawer.getChildAt(i), i, i);
                // Lets the click's fragment swap or activity start run before the caller asserts.
                host.idle();
                return;
            }
        }
        // An unknown title fails the test outright rather than tapping nothing.
        throw new AssertionError("no drawer entry " + title);
    }

    /** Draws a frame (frames move the drawer) every tenth of a second, for a second or until done. */
    private void frames(BooleanSupplier done) {
        View screen = dash.getWindow().getDecorView();
        // One bitmap the size of the window is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // At most ten rounds of 100 ms, so one second of looper time in all; done is checked
        // before each round, so an already-true condition draws nothing, and () -> false runs all
        // ten.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            // Advancing the main looper's clock runs the posted animation steps that the following
            // draw then applies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
    }

    /** Taps the toolbar's toggle and lets the drawer open. */
    private void openDrawer() {
        Toolbar toolbar = dash.findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar, which is where the navigation toggle
            // sits.
            if (toolbar.getChildAt(i) instanceof ImageButton) host.click(toolbar.getChildAt(i));
        }
        DrawerLayout layout = dash.findViewById(R.id.nav_drawer_layout);
        frames(() -> layout.isDrawerOpen(GravityCompat.START));
        // Fails if a full second of frames did not finish opening the drawer.
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
    }

    private Fragment shown() {
        // Returns whatever now fills frame_container, so the loop below can check which screen
        // each entry swapped in.
        return dash.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Whether the toggle draws its badge dot (top right). */
    private boolean badgeShows() {
        // Draws the badge drawable alone into a 100 by 100 bitmap; pixel (85, 15) lies in the
        // top-right corner, so it matches menu_indicator only when the dot is painted.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        dash.badgeDrawable.setBounds(0, 0, 100, 100);
        dash.badgeDrawable.draw(new Canvas(b));
        return b.getPixel(85, 15) == dash.getResources().getColor(R.color.menu_indicator);
    }

    @Test
    public void theDrawerListsHomeTheServerEntriesAndLogoutWithTheBadgeAndOpensTheirScreens() {
        openDashboard();
        closeAnnouncement();
        assertNull(AppHost.dialog());
        assertEquals("Home", dash.getTitle());

        openDrawer();
        // Each poll also advances the looper 50 ms, so image loads and the badge update can
        // complete between checks.
        host.waitUntil(() -> { // the count, the badge and the server's icons (loaded once laid out)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // texts joins view texts with newlines, so "Inbox\n4\n" means the count row comes
            // right after the Inbox title.
            return badgeShows() && AppHost.texts(drawer).contains("Inbox\n4\n")
                    && ((ImageView) drawer.getChildAt(1).findViewById(R.id.nav_drawer_item_icon)).getDrawable() != null;
        });
        // Pins the full order: Home first, the server's entries with the Inbox count, then
        // Settings and Logout last.
        assertEquals("Home\nEvents\nCourses\nInbox\n4\nQuestionaire\nCampus Video\nAbout Us\nSettings\nLogout\n",
                AppHost.texts(drawer));

        JsonObject account = host.server.account(EMAIL); // Freshchat's restore id reaches the server
        // Compares the restore id stored on the server with the one the Freshchat SDK holds for
        // the app.
        host.waitUntil(() -> account.get("fc_restore_id").getAsString().equals(Freshchat.getInstance(host.app).getUser().getRestoreId()));

        // Parallel arrays: tapping entries[i] must show a fragment of class screens[i]; Home comes
        // last and brings the feed back.
        String[] entries = {"Events", "Courses", "Inbox", "Settings", "Campus Video", "Home"};
        Class<?>[] screens = {FragmentEvent.class, FragmentCourses.class, FragmentNotification.class,
                FragmentSettings.class, YoutubeFragment.class, FragmentFeed.class};
        for (int i = 0; i < entries.length; i++) {
            tapEntry(entries[i]);
            assertEquals(screens[i], shown().getClass());
            // Index 4 is Campus Video, whose fragment fills in the video id only after the server
            // answers, hence the wait.
            if (i == 4) host.waitUntil(() -> AppHost.texts(shown().getView()).contains("M7lc1UVf-VE"));
        }
        // Questionaire and About Us start activities rather than swapping fragments, so they are
        // checked through started intents.
        tapEntry("Questionaire");
        assertEquals(QuestionaireFormActivity.class, host.next().getClass());
        tapEntry("About Us");
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebviewContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("About Us", web.getStringExtra("title"));
        assertEquals(host.server.url() + "/pages/about", web.getStringExtra("url"));
        // The tap is also logged to analytics with the entry's title as action_value and
        // sidebar_item as action_object.
        host.waitUntil(() -> host.server.analytics.toString()
                .contains("\"action_value\":\"About Us\",\"action_object\":\"sidebar_item\""));
    }

    @Test
    public void theAnnouncementShowsOnceAndTakeTheTestOpensTheStudyPathPage() {
        openDashboard();
        assertTrue(AppHost.dialogText().startsWith("Not sure what to study?\n"));
        AppHost.dialog().onBackPressed(); // Back does not close it
        host.idle();
        assertTrue(AppHost.dialogText().startsWith("Not sure what to study?\n"));
        host.click(AppHost.dialog().findViewById(R.id.popup_take_test_ll));
        assertNull(AppHost.dialog());
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebviewContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://study-path.example/?email=aisha.tan%40example.com&mobile_no=0121234567"
                + "&name=Aisha%20Tan&school=SMK%20Taman%20Seri&platform=android", web.getStringExtra("url"));
        // Launching the captured intent for real and firing onPageFinished checks the settings the
        // web screen applies.
        WebView page = host.launch(WebviewContentActivity.class, web).findViewById(R.id.webview_container);
        shadowOf(page).getWebViewClient().onPageFinished(page, web.getStringExtra("url"));
        assertFalse(page.getSettings().supportZoom() || page.getSettings().getBuiltInZoomControls());

        // Relaunched with the same cached state, the dashboard must not show the announcement
        // again.
        host.launch(DashboardActivity.class); // the next opening
        assertNull(AppHost.dialog());
    }

    @Test
    public void logoutClearsTheUserAndOpensTheEmailLogin() {
        openDashboard();
        closeAnnouncement();
        openDrawer();
        tapEntry("Logout");
        frames(() -> false); // the frames that follow ask the server for nothing without a user
        assertNull(Freshchat.getInstance(host.app).getUser().getRestoreId());
        assertTrue(dash.isFinishing());
        Intent login = shadowOf(host.app).peekNextStartedActivity();
        // Masking checks that CLEAR_TASK is among the flags, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(EmailLoginActivity.class, host.next().getClass());

        // The splash goes to the email login only because logout emptied the cached user.
        host.launch(SplashScreenActivity.class); // a later start finds no saved user
        assertEquals(EmailLoginActivity.class, host.next().getClass());
    }

}
