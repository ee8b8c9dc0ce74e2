package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Apptimize SDK's ApptimizeVar (the A/B-testing SDK is not served): a dynamic
 * variable that, with no experiment joined, always holds its default value.
 */
public final class ApptimizeVar<T> {
    private final String name;
    private final T defaultValue;

    private ApptimizeVar(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static ApptimizeVar<Double> createDouble(String name, double defaultValue) {
        return new ApptimizeVar<Double>(name, defaultValue);
    }

    public static ApptimizeVar<Map<String, Boolean>> createMapOfBooleans(String name, Map<String, Boolean> defaultValue) {
        return new ApptimizeVar<Map<String, Boolean>>(name,
                Collections.unmodifiableMap(new HashMap<String, Boolean>(defaultValue)));
    }

    public String name() {
        return name;
    }

    public T value() {
        return defaultValue;
    }
}
