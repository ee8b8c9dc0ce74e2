package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app-event logger (the SDK needs a Facebook app on a device):
 * keeps the logged event names in memory.
 */
public class AppEventsLogger {
    private final List<String> events = new ArrayList<>();

    /**
     * The context is ignored here; the SDK's logger takes the app and its Facebook app ID from it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add(eventName);
    }

    /** Ends the app's event session in the SDK; the stand-in keeps no session. */
    public static void deactivateApp(Context context) {
    }
}
