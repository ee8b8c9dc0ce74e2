package com.apptimize;

import android.util.Log;

/**
 * Stand-in for the Apptimize SDK's Apptimize class (the A/B-testing SDK is not served). No
 * experiment is ever joined: every test runs its baseline, and tracked events go to the log.
 */
public final class Apptimize {
    private static final String TAG = "Apptimize";

    private Apptimize() {
    }

    public static void runTest(String testName, ApptimizeTest test) {
        Log.i(TAG, "runTest " + testName + ": baseline");
        // Always the baseline here; the SDK may pick a variation.
        test.baseline();
    }

    public static void track(String eventName) {
        Log.i(TAG, "track " + eventName);
    }
}
