/*
 * Maps driver states between server text codes and integer values, with some numbers shared by
 * alternate codes. Its numbers differ from BookingStateEnum's for states with the same name:
 * PICKING_UP is 2 here and 6 there, so the two numberings cannot be mixed.
 */
package com.solrazo.passenger.model;

public enum DriverStateEnum {
    UNKNOWN(0, ""),
    COMPLETED(1, "COMPLETED"),
    PICKING_UP(2, "PICKING_UP"),
    DROPPING_OFF(3, "DROPPING_OFF"),
    ADVANCE_AWARDED(4, "ADVANCE_AWARDED"),
    ADVANCEAWARDED(4, "ADVANCE-AWARDED"),
    AWARDED(5, "AWARDED"),
    READY(6, "READY"),
    READY_ADVANCE(6, "READY_ADVANCE"),
    BID(7, "BID"),
    BROADCAST(8, "BROADCAST"),
    BROADCASTED(8, "BROADCASTED"),
    LOADED(9, "LOADED"),
    SURFACED(9, "SURFACED"),
    DECLINED(10, "DECLINED"),
    BID_CANCELLED(11, "BID_CANCELLED"),
    IGNORED(12, "IGNORED"),
    UNREAD(13, "UNREAD"),
    REJECTED(14, "REJECTED"),
    REJECTED_ACK(15, "REJECTED_ACK"),
    NOT_ONLINE(16, "NOT_ONLINE"),
    WON_ANOTHER_JOB(17, "WON_ANOTHER_JOB"),
    DRIVER_ABORT(18, "DRIVER_ABORT"),
    PASSENGER_NO_SHOW(19, "PASSENGER_NO_SHOW"),
    NEVER_RECEIVED(20, "NEVER_RECEIVED"),
    NEVERECEIVED(20, "NEVERECEIVED"),
    CANCELLED_ACK(21, "CANCELLED_ACK"),
    NO_CREDIT(22, "NO_CREDIT"),
    NOT_ACTIVATED(23, "NOT_ACTIVATED"),
    UNKNOWN_ERROR(24, "UNKNOWN_ERROR");

    private final int mValue;
    private final String mServerValue;

    private DriverStateEnum(int value, String serverValue) {
        mValue = value;
        mServerValue = serverValue;
    }

    public String getServerValue() {
        return mServerValue;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unlike BookingStateEnum, a null or unmatched code falls back to UNKNOWN silently, without
     * logging.
     */
    public static DriverStateEnum getByString(String serverValue) {
        for (DriverStateEnum dse : DriverStateEnum.values()) {
            if (dse.getServerValue().equals(serverValue)) {
                return dse;
            }
        }

        return DriverStateEnum.UNKNOWN;
    }

    /**
     * The first declared match wins: 6 gives READY, 8 gives BROADCAST, 9 gives LOADED and 20 gives
     * NEVER_RECEIVED. Any number outside 0 to 24 gives UNKNOWN.
     */
    public static DriverStateEnum getByValue(int value) {
        for (DriverStateEnum bse : DriverStateEnum.values()) {
            if (bse.getValue() == value) {
                return bse;
            }
        }

        return DriverStateEnum.UNKNOWN;
    }
}
