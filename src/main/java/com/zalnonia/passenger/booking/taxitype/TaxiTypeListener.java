/*
 * Calls that the presenter, adapter and list make to read booking state: the draft, taxi types,
 * current selection, scheduled time, promo code and remarks. They also push selection, payment and
 * schedule changes through it, and ask it to open details, payment, cashless, tag and notes
 * screens.
 */
package com.zalnonia.passenger.booking.taxitype;

import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.model.TaxiType;

import java.util.Calendar;
import java.util.List;

public interface TaxiTypeListener {

    Booking getBookingDraft();

    void showNotesDialog(String notes);

    PointOfInterest getPickUpPoint();

    PointOfInterest getDropOffPoint();

    TaxiType findTaxiTypeById(String id);

    void setPaymentTypeId(String paymentTypeId);

    void selectTaxiType(TaxiType taxiType);

    void setScheduledMillis(Long timeHalfHourMillis);

    void setBooking(Booking booking);

    void showTaxiTypeDetails();

    void refreshTaxiTypes();

    void showCashlessInfo();

    void showExpenseTags();

    void showPaymentMethods();

    void reloadTaxiTypes();

    String getPromoCode();

    TaxiType getSelectedTaxiType();

    Calendar getScheduledTime();

    String getRemarks();

    List<TaxiType> getTaxiTypes();

}
