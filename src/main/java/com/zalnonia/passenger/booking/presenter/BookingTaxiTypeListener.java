/*
 * Declares the callbacks the booking screen's views fire. updateBookingOptions receives the newly
 * selected taxi type, and the drop-off methods report a drop-off being chosen or cleared.
 */
package com.zalnonia.passenger.booking.presenter;

import com.solrazo.passenger.model.TaxiType;

/**
 * The booking screen's events that BookingPresenter handles: taxi type changes and the taps on
 * the booking options (tag, payment, pick-up time, promo and notes).
 */
public interface BookingTaxiTypeListener {

    void onTagClicked();

    void onDropOffSelected();

    void updateBookingOptions(TaxiType taxiType);

    void onPickUpTimeClicked();

    void onDropOffCleared();

    void onPaymentClicked();

    void onPromoClicked();

    void onNotesClicked();
}
