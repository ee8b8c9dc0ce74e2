/*
 * Booking snapshot with an id, pickup and drop-off places with coordinates, distance, taxi type,
 * fare range, state, remarks, tip and a list of drivers. It also carries a winner Driver that is
 * set only through its setter and is left out of serialization. Only the drivers getter has logic;
 * all other accessors read or write one field.
 */
package com.solrazo.passenger.rest.model;

import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.model.Driver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LocateDriverResponse extends DefaultResponse {

    private String id;

    /**
     * Boxed types such as this Long and the Double coordinates stay null when absent, so callers
     * must check before unboxing.
     */
    private Long pickUpTime;

    private String pickUpKeywords;

    private String pickUpAddress;

    private Double pickUpLatitude;

    private Double pickUpLongitude;

    private String dropOffKeywords;

    private String dropOffAddress;

    private Double dropOffLatitude;

    private Double dropOffLongitude;

    private Double distance;

    /**
     * Boxed, so an absent value reads as null, not false.
     */
    private Boolean advance;

    private String taxiTypeId;

    /**
     * The fare bounds are primitive floats that start at 0, so an absent bound reads as 0 rather
     * than null.
     */
    private float fareLowerBound = (float) 0.0F;

    private float fareUpperBound = (float) 0.0F;

    private String currencySymbol;

    private BookingStateEnum state;

    private String remarks;

    /**
     * Three states: true, false, or null when not reported.
     */
    private Boolean customerComplete;

    private BigDecimal tip;

    /**
     * May be null until the getter below creates it.
     */
    private List<Driver> drivers;

    /**
     * transient, so Java serialization skips it and Gson with default settings does too; it holds
     * a value only after setWinner is called.
     */
    private transient Driver winner;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Lets callers overwrite the inherited application code that checks such as isUserBanned read.
     */
    public final void setCode(String code) {
        this.code = code;
    }

    public final Long getPickUpTime() {
        return pickUpTime;
    }

    public final void setPickUpTime(Long pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public final String getPickUpKeywords() {
        return pickUpKeywords;
    }

    public final void setPickUpKeywords(String pickUpKeywords) {
        this.pickUpKeywords = pickUpKeywords;
    }

    public final String getPickUpAddress() {
        return pickUpAddress;
    }

    public final void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public final Double getPickUpLatitude() {
        return pickUpLatitude;
    }

    public final void setPickUpLatitude(Double pickUpLatitude) {
        this.pickUpLatitude = pickUpLatitude;
    }

    public final Double getPickUpLongitude() {
        return pickUpLongitude;
    }

    public final void setPickUpLongitude(Double pickUpLongitude) {
        this.pickUpLongitude = pickUpLongitude;
    }

    public final String getDropOffKeywords() {
        return dropOffKeywords;
    }

    public final void setDropOffKeywords(String dropOffKeywords) {
        this.dropOffKeywords = dropOffKeywords;
    }

    public final String getDropOffAddress() {
        return dropOffAddress;
    }

    public final void setDropOffAddress(String dropOffAddress) {
        this.dropOffAddress = dropOffAddress;
    }

    public final Double getDropOffLatitude() {
        return dropOffLatitude;
    }

    public final void setDropOffLatitude(Double dropOffLatitude) {
        this.dropOffLatitude = dropOffLatitude;
    }

    public final Double getDropOffLongitude() {
        return dropOffLongitude;
    }

    public final void setDropOffLongitude(Double dropOffLongitude) {
        this.dropOffLongitude = dropOffLongitude;
    }

    public final Boolean getAdvance() {
        return advance;
    }

    public final void setAdvance(Boolean advance) {
        this.advance = advance;
    }

    public final String getTaxiTypeId() {
        return taxiTypeId;
    }

    public final void setTaxiTypeId(String taxiTypeId) {
        this.taxiTypeId = taxiTypeId;
    }

    public final Double getDistance() {
        return distance;
    }

    public final void setDistance(Double distance) {
        this.distance = distance;
    }

    public final float getFareLowerBound() {
        return fareLowerBound;
    }

    public final void setFareLowerBound(float fareLowerBound) {
        this.fareLowerBound = fareLowerBound;
    }

    public final float getFareUpperBound() {
        return fareUpperBound;
    }

    public final void setFareUpperBound(float fareUpperBound) {
        this.fareUpperBound = fareUpperBound;
    }

    public final String getCurrencySymbol() {
        return currencySymbol;
    }

    public final void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public final BookingStateEnum getState() {
        return state;
    }

    public final void setState(BookingStateEnum state) {
        this.state = state;
    }

    public final String getRemarks() {
        return remarks;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public final Boolean getCustomerComplete() {
        return customerComplete;
    }

    public final void setCustomerComplete(Boolean customerComplete) {
        this.customerComplete = customerComplete;
    }

    public final BigDecimal getTip() {
        return tip;
    }

    public final void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    /**
     * Creates and stores an empty list on the first call when none is set, so items added to the
     * returned list stay in this response.
     */
    public final List<Driver> getDrivers() {
        if (this.drivers == null) {
            this.drivers = new ArrayList<>();
        }
        return this.drivers;
    }

    public final void setDrivers(List<Driver> drivers) {
        this.drivers = drivers;
    }

    /**
     * Returns null until setWinner has been called on this instance.
     */
    public Driver getWinner() {
        return winner;
    }

    public void setWinner(Driver winner) {
        this.winner = winner;
    }

}
