/*
 * Booking states, each carrying a numeric code and the string the server uses, with lookups that
 * map either form back to a constant. Both lookups scan values() in declaration order; when
 * nothing matches, they log at debug level and return UNKNOWN.
 */
package com.solrazo.passenger.model;

import com.solrazo.passenger.preferences.Logger;

public enum HitchBookingStateEnum {

  UNKNOWN (0, "UNKNOWN"),
  WAITING (10, "WAITING"),
  PICKING_UP (20, "PICKING_UP"),
  DROPPING_OFF (30, "DROPPING_OFF"),
  UNALLOCATED (510, "UNALLOCATED"),
  CANCELLED_PASSENGER(520, "CANCELLED_PASSENGER"),
  PAYING (540, "PAYING"),
  CANCELLED_DRIVER(530, "CANCELLED_DRIVER"),
  CANCELLED_OPERATOR(535, "CANCELLED_OPERATOR"),
  COMPLETED (550, "COMPLETED");

  private final int mValue;
  private final String mServerValue;

  HitchBookingStateEnum(int value, String serverValue) {
    mValue = value;
    mServerValue = serverValue;
  }

  public int getValue() {
    return mValue;
  }

  public String getServerValue() {
    return mServerValue;
  }

  public static HitchBookingStateEnum getByString(String serverValue) {
    for (HitchBookingStateEnum enu : values()) {
      // The match is exact and case-sensitive; a null argument matches nothing and returns UNKNOWN
      // without throwing.
      if (enu.getServerValue().equals(serverValue)) {
        return enu;
      }
    }
    Logger.debug(HitchBookingStateEnum.class.getSimpleName(), "Unknown state detected: " + serverValue);
    return UNKNOWN;
  }

  public static HitchBookingStateEnum getByValue(int value) {
    for (HitchBookingStateEnum enu : values()) {
      // The codes are unique, so declaration order does not change the result even though PAYING
      // is declared before 530 and 535; for example, 535 gives CANCELLED_OPERATOR.
      if (enu.getValue() == value) {
        return enu;
      }
    }
    Logger.debug(HitchBookingStateEnum.class.getSimpleName(), "Unknown state detected: " + value);
    return UNKNOWN;
  }
}
