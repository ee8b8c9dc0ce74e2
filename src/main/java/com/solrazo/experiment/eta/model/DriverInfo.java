/*
 * Immutable snapshot of a driver's position, state, GPS accuracy and bearing, taken from a Driver
 * when create is called and stamped with that moment.
 */
package com.solrazo.experiment.eta.model;

import com.solrazo.passenger.model.Driver;
import com.solrazo.passenger.model.DriverStateEnum;

@SuppressWarnings("unused")
public final class DriverInfo {
    private final Double lat;

    private final Double lng;

    private final DriverStateEnum state;

    private final long time;

    private final Double accuracy;

    private final Double bearing;

    public DriverInfo(Double lat, Double lng, DriverStateEnum state, long time, Double accuracy, Double bearing) {
        this.lat = lat;
        this.lng = lng;
        this.state = state;
        this.time = time;
        this.accuracy = accuracy;
        this.bearing = bearing;
    }

    /**
     * The time field is set from System.currentTimeMillis(), so it records when create ran. A null
     * driver throws NullPointerException.
     */
    public static DriverInfo create(Driver driver) {
        return new DriverInfo(driver.getLatitude(), driver.getLongitude(), driver.getState(), System.currentTimeMillis(),
                driver.getAccuracy(), driver.getBearing());
    }

}
