package com.apsalar.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Apsalar attribution SDK (not served): a session id per started session, and
 * events kept in memory instead of being sent.
 */
public final class Apsalar {
    private static String sessionId;
    private static String facebookAppId;
    private static final List<String> events = new ArrayList<>();

    private Apsalar() {
    }

    public static void setFBAppId(String appId) {
        facebookAppId = appId;
    }

    public static void startSession(Context context, String apiKey, String secret) {
        // The context, key and secret are ignored here and nothing is started remotely, unlike the
        // SDK.
        sessionId = UUID.randomUUID().toString();
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void eventJSON(String name, JSONObject data) {
        events.add(name + " " + data);
    }

    public static void event(String name, Object... keysAndValues) {
        StringBuilder event = new StringBuilder(name);
        for (Object part : keysAndValues) {
            event.append(' ').append(part);
        }
        events.add(event.toString());
    }
}
