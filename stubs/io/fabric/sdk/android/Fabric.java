package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (the crash-reporting SDK is not served): remembers that it was started.
 */
public final class Fabric {
    private static boolean initialized;

    private Fabric() {
    }

    /**
     * Only sets a flag and ignores both arguments, unlike Fabric, which starts the given kits.
     */
    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
