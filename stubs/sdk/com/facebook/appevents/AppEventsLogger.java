// Stand-in for the Facebook SDK's AppEventsLogger (analytics of the sign-in service): records the
// events it is given.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    /**
     * Each logged event with its parameters (null when logged without any).
     */
    public static final List<Pair<String, Bundle>> LOGGED_EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        LOGGED_EVENTS.add(new Pair<String, Bundle>("fb_mobile_activate_app", null));
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        LOGGED_EVENTS.add(new Pair<String, Bundle>(eventName, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED_EVENTS.add(new Pair<>(eventName, parameters));
    }
}
