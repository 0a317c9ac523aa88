package com.braravia.inti;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.freshchat.consumer.sdk.Freshchat;
import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to the start and the tests: the stand-in server, the RoboSpice service
 * binding, creating the activities the app starts, idling the main looper while the app waits on the network,
 * and reading and saving what a screen shows. A test holds it as a rule, which stops it after each test.
 */
public final class AppHost extends ExternalResource {

    private static final long WAIT_MS = 15000;

    public final StubServer server;
    public final Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    public AppHost() {
        ShadowLog.stream = System.getProperty("app.log") != null ? System.out : null;
        // A fresh start has no Facebook account chosen for the sign-in stand-in, and no chat user.
        System.clearProperty("fb.token");
        System.clearProperty("fb.name");
        System.clearProperty("fb.email");
        app = RuntimeEnvironment.getApplication();
        Freshchat.resetUser(app);
        server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
        // Android creates the manifest's content providers at start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.braravia.inti.com.squareup.picasso");
        IntiSpiceService service = Robolectric.setupService(IntiSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IntiSpiceService.class), service.onBind(null));
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        for (ActivityController<?> c : controllers) {
            try {
                // Finished as a user leaves, so a reply that comes after the test shows no alert in the next one.
                c.get().finish();
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        server.stop();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** The controller that drives a launched activity's lifecycle. */
    public ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError("not launched by the host: " + a);
    }

    /** Waits for the next activity the app starts and creates it, as Android would. */
    @SuppressWarnings("unchecked")
    public Activity next() {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException | NullPointerException e) {
            throw new AssertionError("not an activity of the app: " + intent, e);
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public void click(View v) {
        if (!v.performClick()) {
            throw new AssertionError("nothing happens on a tap of " + v);
        }
        idle();
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE, ...) of the alert dialog on top. */
    public void clickDialogButton(int which) {
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog) {
            click(((android.app.AlertDialog) d).getButton(which));
        } else {
            click(((androidx.appcompat.app.AlertDialog) d).getButton(which));
        }
    }

    /** The texts of the dialog on top ("" when none shows). */
    public static String dialogText() {
        Dialog d = dialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** The dialog on top, if one shows. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public void waitForDialog() {
        waitUntil(() -> dialog() != null);
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                sb.append(s).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** What a person sees: the title, the visible texts and any dialog. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"\n");
        sb.append(texts(a.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog:\n").append(texts(d.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    public static File shot(Activity a, String name) {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            Canvas c = new Canvas(b);
            c.translate(Math.max(0, (v.getWidth() - dv.getWidth()) / 2f), Math.max(0, (v.getHeight() - dv.getHeight()) / 2f));
            dv.draw(c);
        }
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return f;
    }
}
