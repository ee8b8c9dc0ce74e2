/*
 * Adds nothing to the inherited status, message and code fields.
 */
package com.solrazo.passenger.rest.model;

public class RateDriverResponse extends DefaultResponse {
}
