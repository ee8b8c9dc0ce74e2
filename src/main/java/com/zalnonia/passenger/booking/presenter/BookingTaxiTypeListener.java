package com.zalnonia.passenger.booking.presenter;

import com.solrazo.passenger.model.TaxiType;

/**
 * The booking screen's events that BookingPresenter handles: taxi type changes and the taps on
 * the booking options (tag, payment, pick-up time, promo and notes).
 */
public interface BookingTaxiTypeListener {

    void onLoadingStarted();

    void onTaxiTypeListUpdated();

    void onTaxiTypeSelected(TaxiType taxiType);

    void onDropOffError();

    void onPaymentChanged();

    void onTaxiTypeInfoShown();

    void onTaxiTypeDetailsRequested();

    void onTaxiTypeIdChanged();
}
