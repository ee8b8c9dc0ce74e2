/*
 * Maps the build's application id to an AppFlavor constant by exact package-name match, returning
 * UNKNOWN when nothing matches. The display name of the result becomes the first part of the
 * User-Agent built in HeaderUtils.
 */
package com.solrazo.passenger.preferences;

import com.solrazo.passenger.BuildConfigValues;

/**
 * This class allows determination of the product flavor we are running on.
 */
public class FlavorLookup {

    public static AppFlavor getCurrentFlavor() {
        final String packageName = BuildConfigValues.applicationId;
        return AppFlavor.fromPackageName(packageName);
    }

    public enum AppFlavor {
        //Note: 'Unknown' can be returned from AppFlavor.fromPackageName()
        ZALNONIA("Ridehail", "com.zalnonia.passenger"),
        /**
         * Shares its display name with ZALNONIA, so the two flavors give the same User-Agent
         * prefix.
         */
        SOLRAZO("Ridehail", "com.solrazo.passenger"),
        GRABBIKE("Motohail", "com.grabbike.passenger"),
        /**
         * This constant is also visited by the loop below, so "com.unknown" matches it directly
         * with the same result as no match.
         */
        UNKNOWN("unknown", "com.unknown");

        private final String displayName;
        private final String packageName;

        AppFlavor(final String displayName, final String packageName) {
            this.displayName = displayName;
            this.packageName = packageName;
        }

        public static AppFlavor fromPackageName(final String packageName) {
            // Scans in declaration order and the first match wins; a null packageName matches
            // nothing, because equals(null) is false, and falls through to UNKNOWN.
            for (AppFlavor f : AppFlavor.values()) {
                if (f.getPackageName().equals(packageName)) {
                    return f;
                }
            }
            return UNKNOWN;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
