/*
 * Maps booking states between the server's text codes and integer values. Several states have two
 * spellings, underscore and hyphen, that share one number, and PENDING_NOMINATION and BROADCAST
 * share 2.
 */
package com.solrazo.passenger.model;

import com.solrazo.passenger.preferences.Logger;

public enum BookingStateEnum {
    UNKNOWN(0, ""),
    NEW(1, "NEW"),
    PENDING_NOMINATION(2, "PENDING_NOMINATION"),
    BROADCAST(2, "BROADCAST"),
    BIDDING(3, "BIDDING"),
    CONFIRMED(4, "CONFIRMED"),
    AWARDED(5, "AWARDED"),
    PICKING_UP(6, "PICKING_UP"),
    DROPPING_OFF(7, "DROPPING_OFF"),
    COMPLETED(8, "COMPLETED"),
    CANCELLED_PASSENGER(9, "CANCELLED_PASSENGER"),
    CANCELLEDPASSENGER(9, "CANCELLED-PASSENGER"),
    CANCELLED_OPERATOR(10, "CANCELLED_OPERATOR"),
    CANCELLEDOPERATOR(10, "CANCELLED-OPERATOR"),
    CANCELLED_DRIVER(11, "CANCELLED_DRIVER"),
    CANCELLEDDRIVER(11, "CANCELLED-DRIVER"),
    UNALLOCATED(12, "UNALLOCATED"),
    ADVANCE_AWARDED(13, "ADVANCE_AWARDED"),
    ADVANCEAWARDED(13, "ADVANCE-AWARDED"),
    CONFIRMED_STUCK(14, "CONFIRMED_STUCK"),
    UNKNOWN_ERROR(99, "UNKNOWN_ERROR"),
    COMPLETED_CUSTOMER(100, "COMPLETED_CUSTOMER"),
    COMPLETEDCUSTOMER(100, "COMPLETED-CUSTOMER");

    private final int mValue;
    private final String mServerValue;

    private BookingStateEnum(int value, String serverValue) {
        mValue = value;
        mServerValue = serverValue;
    }

    public int getValue() {
        return mValue;
    }

    public String getServerValue() {
        return mServerValue;
    }

    /**
     * Matches the exact text, case-sensitively. A null or unmatched code is logged as a warning
     * and becomes UNKNOWN rather than throwing.
     */
    public static BookingStateEnum getByString(String serverValue) {
        for (BookingStateEnum bse : BookingStateEnum.values()) {
            if (bse.getServerValue().equals(serverValue)) {
                return bse;
            }
        }

        Logger.warn(BookingStateEnum.class.getSimpleName(), "Unknown state detected: " + serverValue);
        return BookingStateEnum.UNKNOWN;
    }

    /**
     * Returns the first declared constant with that number, so 9 gives CANCELLED_PASSENGER and 2
     * gives PENDING_NOMINATION. The hyphenated variants and BROADCAST are reachable only through
     * getByString, and reordering the constants changes the results.
     */
    public static BookingStateEnum getByValue(int value) {
        for (BookingStateEnum bse : BookingStateEnum.values()) {
            if (bse.getValue() == value) {
                return bse;
            }
        }

        Logger.warn(BookingStateEnum.class.getSimpleName(), "Unknown state detected: " + value);
        return BookingStateEnum.UNKNOWN;
    }
}
