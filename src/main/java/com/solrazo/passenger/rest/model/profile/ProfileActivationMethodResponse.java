/*
 * Response body carrying the profile activation methods; a missing list reads back as a new empty
 * array, so callers never get null.
 */
package com.solrazo.passenger.rest.model.profile;

import com.solrazo.passenger.rest.model.DefaultResponse;

public class ProfileActivationMethodResponse extends DefaultResponse {
    private ProfileActivationType[] methods;

    public final ProfileActivationType[] getMethods() {
        return methods == null ? new ProfileActivationType[0] : methods;
    }

    public final void setMethods(final ProfileActivationType[] methods) {
        this.methods = methods;
    }
}
