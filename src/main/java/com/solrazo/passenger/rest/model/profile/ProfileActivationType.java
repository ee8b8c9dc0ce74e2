/*
 * Maps server strings for profile activation methods to enum constants, with UNKNOWN returned for
 * null, empty or unmatched input. The lookup scans values() in declaration order and stops at the
 * first match.
 */
package com.solrazo.passenger.rest.model.profile;

import android.text.TextUtils;

public enum ProfileActivationType {
    UNKNOWN("UNKNOWN"),
    CUSTOMER_SERVICE("CUSTOMER_SERVICE"),
    SMS("SMS"),
    VOICE_CALL("VOICE_CALL");

    private final String serverValue;

    private ProfileActivationType(final String serverValue) {
        this.serverValue = serverValue;
    }

    public static final ProfileActivationType getProfileActivationType(final String serverValue) {
        ProfileActivationType profileActivationType = UNKNOWN;

        if (!TextUtils.isEmpty(serverValue)) {
            for (final ProfileActivationType iProfileActivationType : values()) {
                // Exact, case-sensitive equals, so "sms" falls through to UNKNOWN, while "UNKNOWN"
                // matches the UNKNOWN constant itself.
                if (iProfileActivationType.getServerValue().equals(serverValue)) {
                    profileActivationType = iProfileActivationType;
                    break;
                }
            }
        }

        return profileActivationType;
    }

    public String getServerValue() {
        return this.serverValue;
    }
}
