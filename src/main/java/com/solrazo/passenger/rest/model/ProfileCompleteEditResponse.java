/*
 * Adds no fields; success and errors come from the inherited status and code.
 */
package com.solrazo.passenger.rest.model;

public class ProfileCompleteEditResponse extends DefaultResponse {
}
