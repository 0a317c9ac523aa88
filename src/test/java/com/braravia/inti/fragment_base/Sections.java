/*
 * Shared base for the dashboard section tests, holding an AppHost rule (fake server and app) and
 * the signed-in user. dashboard() must run first: it signs in through the fake server, caches the
 * user, starts from the splash and waits for the drawer. entry() and open() then navigate the
 * drawer with row() finding rows by text. count() tallies the server's recorded requests by
 * prefix, page() reads a web screen's URL, and touch() and pull() dispatch synthetic gestures.
 */
package com.braravia.inti.fragment_base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braravia.inti.AppHost;
import com.braravia.inti.R;
import com.braravia.inti.activity.SplashScreenActivity;
import com.braravia.inti.model.User;
import com.braravia.inti.util.LocalCacheManager;
import com.google.gson.Gson;

import org.junit.Rule;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of the dashboard sections share: a signed-in user, the drawer, list rows and a user's gestures. */
public abstract class Sections {

    public static final String AISHA = "aisha.tan@example.com";

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Set by signIn from the server's JSON; null until a test signs in.
     */
    protected User user;

    protected void signIn(String email) {
        // Saving the parsed user to the local cache is what lets the splash screen go straight to
        // the dashboard.
        user = new Gson().fromJson(host.server.signIn(email), User.class);
        LocalCacheManager.saveUser(host.app, user);
    }

    /** Starts the app from the splash as the returning user and closes the one-time announcement. */
    protected Activity dashboard() {
        signIn(AISHA);
        host.launch(SplashScreenActivity.class);
        Activity dash = host.next();
        // With two or fewer rows the menu is not yet loaded, and a later open() would fail in
        // row().
        host.waitUntil(() -> ((ListView) dash.findViewById(R.id.nav_drawer_menu_list)).getCount() > 2);
        // The dialog may be absent, for example when the announcement was already opened, so it is
        // closed only when present.
        if (AppHost.dialog() != null) {
            host.click(AppHost.dialog().findViewById(R.id.announcement_close_img));
        }
        return dash;
    }

    /** Opens the drawer: the entry's row. */
    protected View entry(Activity dash, String title) {
        ((DrawerLayout) dash.findViewById(R.id.nav_drawer_layout)).openDrawer(GravityCompat.START);
        host.idle();
        return row(dash.findViewById(R.id.nav_drawer_menu_list), title);
    }

    protected void open(Activity dash, String title) {
        View row = entry(dash, title);
        ListView drawer = dash.findViewById(R.id.nav_drawer_menu_list);
        // The adapter position of the visible row lets performItemClick fire the list's item
        // listener as a tap would.
        int position = drawer.getPositionForView(row);
        drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
        host.idle();
    }

    /**
     * Only attached children are searched, so a row scrolled out of view is not found. The first
     * child whose text starts with the given text wins, so a prefix such as "Set" can match an
     * earlier row.
     */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
    }

    /**
     * Matching is by prefix: with requests "GET /api/side-bar" and "GET /api/side-bar -> 200",
     * count("GET /api/side-bar") gives 2 and count("GET /api/side-bar -> 200") gives 1.
     */
    protected int count(String request) {
        int n = 0;
        for (String r : host.server.requests) {
            n += r.startsWith(request) ? 1 : 0;
        }
        return n;
    }

    protected static String page(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview_container)).getLastLoadedUrl();
    }

    /** A finger down on the view at y and moved to each further y, then lifted. */
    protected void touch(View v, int... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, v.getWidth() / 2f, ys[i], 0));
        }
    }

    /** Pulls the view down and lets go; then the frames of the spinner's animation, timed as a device's renderer does. */
    protected void pull(View v) {
        // Twelve events: DOWN at 10, ten MOVEs in 40 px steps up to 410, then UP at 410, so the
        // finger lifts without moving on.
        touch(v, 10, 50, 90, 130, 170, 210, 250, 290, 330, 370, 410, 410);
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            // Draw-time animations read mDrawingTime from the attach info, so it is set to the
            // current clock before each draw. Twenty 50 ms idles advance the looper by one second
            // in all.
            ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            v.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
