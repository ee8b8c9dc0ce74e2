/*
 * Sends log messages to logcat when debugEnabled is true, and otherwise to the Crashlytics log.
 * init must run first: it starts Fabric and sets the flag. Before init, messages go to logRemote,
 * which drops them because Fabric is not yet initialised.
 */
package com.solrazo.passenger.preferences;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Logs to logcat when debug is enabled, otherwise to the crash reporter.
 */
public final class Logger {

    /**
     * Public and mutable, so any code can switch the output path; init overwrites it.
     */
    public static boolean debugEnabled = false;

    public static void init(Context context, boolean debug) {
        Fabric.with(context, new Crashlytics());
        debugEnabled = debug;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            // Concatenating with "" turns a null msg into the text "null".
            Log.d(tag, "" + msg);
        } else {
            logRemote(tag, "" + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, "" + msg);
        } else {
            logRemote(tag, "" + msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (debugEnabled) {
            Log.w(tag, "" + msg);
        } else {
            logRemote(tag, "" + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, "" + msg);
        } else {
            logRemote(tag, "" + msg);
        }
    }

    private static void logRemote(String tag, String msg) {
        // Without this check, messages sent before Fabric.with are dropped rather than passed to
        // Crashlytics.
        if (Fabric.isInitialized()) {
            Crashlytics.log(tag + ": " + msg);
        }
    }

    public static void logException(Throwable e) {
        if (debugEnabled) {
            e.printStackTrace();
        } else {
            Crashlytics.logException(e);
        }
    }

}
