/*
 * Mutable request body: the constructor fixes the booking id and the setters fill the rest before
 * sending; any field never set stays null.
 */
package com.solrazo.passenger.model;

import java.util.List;

/**
 * JSON body of POST bookings/cancel: the booking, the chosen reason ids, the passenger's comment
 * and the device values the cancel call copies from PassengerAPI's extra query map.
 */
public class CancelBooking {

    private String bookingId;
    private String commentFromPassenger;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show up in the
     * body.
     */
    private List<Integer> responseIds;
    private String deviceManufacturer;
    private String deviceModel;
    private String applicationVersion;
    private String source;

    /**
     * The only required value; bookingId has no setter, so it cannot change afterwards.
     */
    public CancelBooking(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setCommentFromPassenger(String commentFromPassenger) {
        this.commentFromPassenger = commentFromPassenger;
    }

    public void setResponseIds(List<Integer> responseIds) {
        this.responseIds = responseIds;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
