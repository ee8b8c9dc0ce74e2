/*
 * Adds the session id string to what DefaultResponse carries; both accessors are final, and the id
 * is null until it is set.
 */
package com.solrazo.passenger.rest.model;

/**
 * Result of POST profiles/activate: the session id that every later authorized call sends.
 */
public class ProfileActivationResponse extends DefaultResponse {

    private String sessionId;

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
