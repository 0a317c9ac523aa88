// Stand-in for the Flurry SDK's FlurryAgent (analytics service): records the sessions and events it
// is given, and writes them to the log when its log is enabled.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /**
     * The logged event names, in order.
     */
    public static final List<String> LOGGED_EVENTS = new ArrayList<>();
    public static String apiKey;
    public static int openSessions;

    private static boolean logEnabled;
    private static boolean logEvents = true;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String key) {
        apiKey = key;
        openSessions++;
        log("onStartSession: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        log("onEndSession: " + context.getClass().getSimpleName());
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * When false, events are no longer recorded.
     */
    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logEvent(String eventName) {
        if (logEvents) {
            LOGGED_EVENTS.add(eventName);
            log("logEvent: " + eventName);
        }
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.println(logLevel, TAG, message);
        }
    }
}
