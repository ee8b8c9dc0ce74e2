/*
 * Mutable record that ties a latitude/longitude pair and a dateTime value to one booking id. Every
 * field has a getter and a setter, so rows can be filled field by field.
 */
package com.solrazo.passenger.model;

/**
 * One position of the driver on a booking's route, kept by RoutePointDao.
 */
public class RoutePoint {
    private String bookingId;
    private double latitude;
    private double longitude;
    /**
     * A raw long that this class gives no unit; new objects start at 0.
     */
    private long dateTime;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
