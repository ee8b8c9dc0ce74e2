/*
 * Carries no own fields; callers use only the inherited status checks.
 */
package com.solrazo.passenger.rest.model;

public class RequestProfileActivationCallResponse extends DefaultResponse {
}
