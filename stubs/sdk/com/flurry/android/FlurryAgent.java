// Stand-in for the Flurry SDK's FlurryAgent (analytics service): writes the sessions and events it is
// given to the log, and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String key) {
        Log.d(TAG, "onStartSession: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession: " + context.getClass().getSimpleName());
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    public static void logEvent(String eventName) {
        Log.d(TAG, "logEvent: " + eventName);
    }
}
