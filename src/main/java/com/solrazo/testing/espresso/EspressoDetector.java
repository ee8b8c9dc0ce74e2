/*
 * A static helper that cannot be instantiated and keeps one yes/no answer for the whole process.
 */
package com.solrazo.testing.espresso;

/**
 * Tells whether the app runs inside an Espresso instrumentation test, by checking whether the
 * Espresso class can be loaded. The answer is worked out once and kept.
 */
public final class EspressoDetector {

    private static final String ESPRESSO_CLASS = "android.support.test.espresso.Espresso";

    /**
     * A Boolean object rather than a boolean, so null can mean not yet checked.
     */
    private static Boolean runningOnEspresso;

    private EspressoDetector() {
    }

    /**
     * synchronized so that two first calls cannot both probe; after the first call, each call only
     * returns the cached value. Class.forName also initializes the class when it is found.
     */
    public static synchronized boolean isRunningOnEspresso() {
        if (runningOnEspresso == null) {
            try {
                Class.forName(ESPRESSO_CLASS);
                runningOnEspresso = true;
            } catch (ClassNotFoundException e) {
                runningOnEspresso = false;
            }
        }
        return runningOnEspresso;
    }
}
