/*
 * Enumerates the places API providers, alongside an UNKNOWN value.
 */
package com.solrazo.passenger.poi;

public enum PlacesAPIType {
    UNKNOWN,
    SOLRAZO,
    FOURSQUARE,
    GOOGLE,
}
