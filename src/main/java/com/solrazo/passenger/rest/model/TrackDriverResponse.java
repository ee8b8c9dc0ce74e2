/*
 * Response carrying one Driver through plain accessors; it stays null until set or filled in.
 */
package com.solrazo.passenger.rest.model;

import com.solrazo.passenger.model.Driver;

public class TrackDriverResponse extends DefaultResponse {
    private Driver driver;

    public final Driver getDriver() {
        return driver;
    }

    public final void setDriver(final Driver driver) {
        this.driver = driver;
    }
}
