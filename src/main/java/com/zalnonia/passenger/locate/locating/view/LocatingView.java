package com.zalnonia.passenger.locate.locating.view;

/**
 * View for the locating screen, driven by LocatingPresenterImpl. At most one of showDefaultFare,
 * showFixedFare and showFareRange is called per bind. None of them is called when the fare is
 * unknown; in that case the surge text is made visible with an empty message.
 */
public interface LocatingView {

    /**
     * update the pickup address
     *
     * @param pickUpAddress updated pickup address
     */
    void showPickUpAddress(String pickUpAddress);

    /**
     * update the dropoff address
     *
     * @param dropOffAddress updated dropoff address, or empty if there is none
     */
    void showDropOffAddress(String dropOffAddress);

    /**
     * update the fare range
     *
     * @param currencySymbol currency symbol
     * @param fareLower      lower fare value
     * @param fareUpper      upper fare value
     */
    void showFareRange(String currencySymbol, int fareLower, int fareUpper);

    /**
     * update the fare value
     *
     * @param currencySymbol currency symbol
     * @param fare           fare value
     */
    void showFixedFare(String currencySymbol, int fare);

    /**
     * update the fare when no fare bounds are known
     *
     * @param currencySymbol currency symbol
     */
    void showDefaultFare(String currencySymbol);

    /**
     * update the cashless option selected
     *
     * @param cashlessSelected true if selected, false otherwise
     */
    void setCashlessSelected(boolean cashlessSelected);

    /**
     * visibility of the cashless icon
     *
     * @param shouldShow true if should show, false otherwise
     */
    void setCashlessIconVisible(boolean shouldShow);

    /**
     * update the surge fare message
     *
     * @param fareSurge the message
     */
    void setSurgeFareMessage(String fareSurge);

    /**
     * visibility of the surge text
     *
     * @param visible true if visible, false otherwise
     */
    void setSurgeTextVisible(boolean visible);
}
