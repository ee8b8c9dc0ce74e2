/*
 * Keeps one process-wide instance that, on init, defines an Apptimize map-of-booleans variable
 * with the simplified registration flag defaulting to false.
 */
package com.zalnonia.passenger.featureflag;

import android.content.Context;

import com.apptimize.ApptimizeVar;

import java.util.HashMap;
import java.util.Map;

public class FeatureFlags {
    private static final FeatureFlags INSTANCE = new FeatureFlags();
    private ApptimizeVar<Map<String,Boolean>> flags;

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    /**
     * The context is only null-checked. Each call builds the variable again and replaces the
     * stored one.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        Map<String, Boolean> featureDefaults = new HashMap<>();
        featureDefaults.put("FEATURE_SIMPLIFIED_REGISTRATION", false);

        flags = ApptimizeVar.createMapOfBooleans("APPTIMIZE_FEATURE_FLAG", featureDefaults);
    }
}
