/*
 * Has no members of its own; results come from DefaultResponse.
 */
package com.solrazo.passenger.rest.model;

public class RequestProfileActivationSmsResponse extends DefaultResponse {
}
