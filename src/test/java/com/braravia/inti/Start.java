package com.braravia.inti;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stand-in server, launches the manifest's launcher activity, follows each activity the app
 * starts, and prints and saves (target/screens/) every screen. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity screen = host.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        for (int i = 1; screen != null; i++) {
            System.out.println(AppHost.screen(screen));
            System.out.println("   saved " + AppHost.shot(screen, i + "-" + screen.getClass().getSimpleName()));
            Activity shown = screen;
            try {
                screen = host.next();
            } catch (AssertionError none) {
                screen = null;
                if (AppHost.dialog() != null) {
                    System.out.println(AppHost.screen(shown));
                    System.out.println("   saved " + AppHost.shot(shown, i + "-" + shown.getClass().getSimpleName() + "-dialog"));
                }
            }
        }
        host.stop();
    }
}
