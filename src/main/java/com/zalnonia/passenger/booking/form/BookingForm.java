package com.zalnonia.passenger.booking.form;

import com.solrazo.passenger.model.Booking;

/**
 * View side of the booking screen. BookingPresenter holds it only weakly, so an implementation can
 * be collected while the presenter lives on.
 */
public interface BookingForm {

    String getDropOffText();

    void setBookEnabled(boolean isBookable);

    void setDropOffVisible(boolean isVisible);

    void setDropOffEnabled(boolean isEnabled);

    void setPaymentVisible(boolean isVisible);

    void setExpenseTag(String tag);

    void setRouteNote(String note);

    void setCashlessSelected(boolean isSelected);

    void setTaxiTypeCode(String taxiTypeCode);

    void setAdvanceBooking(boolean isAdvanceBooking);

    void setScheduled(boolean isScheduled);

    Booking getBooking();

    void setPaymentState(boolean isCashlessSelected, boolean isCashPaymentAvailable);

    String getTaxiTypeId();

    void showBookingError();

    void setSendReceiptToConcur(boolean isSendingToConcur);
}
