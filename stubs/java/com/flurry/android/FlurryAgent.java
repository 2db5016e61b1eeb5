// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics). The served Flurry 12.x lacks
// onStartSession(Context, String), setLogEnabled, setLogEvents and setLogLevel, which the app
// calls; this stand-in has the members the app calls and records nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }
}
