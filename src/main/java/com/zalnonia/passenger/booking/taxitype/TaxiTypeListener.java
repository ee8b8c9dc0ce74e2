package com.zalnonia.passenger.booking.taxitype;

import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.model.TaxiType;

import java.util.Calendar;
import java.util.List;

/**
 * Taxi-type state and actions used by BookingPresenter, TaxiTypeList and TaxiTypeAdapter. The
 * presenter and adapter hold it weakly, TaxiTypeList strongly.
 */
public interface TaxiTypeListener {

    /**
     * BookingPresenter takes the cashless choice from this draft when setting payment state.
     */
    Booking getBookingDraft();

    void setTaxiTypeId(String taxiTypeId);

    PointOfInterest getPickUpPoint();

    PointOfInterest getDropOffPoint();

    TaxiType findTaxiTypeById(String id);

    void setPromoCode(String code);

    void selectTaxiType(TaxiType taxiType);

    void setScheduledMillis(Long timeHalfHourMillis);

    void setBooking(Booking booking);

    void showTaxiTypeDetails();

    void refreshTaxiTypes();

    void showCashlessInfo();

    void showTaxiTypeLoading();

    void showNoTaxiTypeMessage();

    void reloadTaxiTypes();

    String getRouteNote();

    TaxiType getSelectedTaxiType();

    Calendar getScheduledTime();

    String getTaxiTypeCode();

    List<TaxiType> getTaxiTypes();

}
