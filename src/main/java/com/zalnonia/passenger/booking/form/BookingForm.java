/*
 * View contract that BookingPresenter drives. It reads back the booking, the drop-off address and
 * the notes. It is told which buttons and sections to enable, show or expand, and what payment,
 * promo, tag, notes and pick-up time to display.
 */
package com.zalnonia.passenger.booking.form;

import com.solrazo.passenger.model.Booking;

public interface BookingForm {

    String getDropOffAddress();

    void setBookButtonEnabled(boolean isBookable);

    void setOtbButtonVisible(boolean isVisible);

    void setPanelExpanded(boolean isExpanded);

    void setOtbVisible(boolean isVisible);

    void setExpenseTagText(String tag);

    void setPromoText(String promo);

    void setPaymentIcon(boolean isCashlessSelected);

    void setNotesText(String notes);

    void setPickUpTimeEnabled(boolean isAdvanceBooking);

    void setPickUpTimeText(boolean isScheduled);

    Booking getBooking();

    void setPaymentText(boolean isCashlessSelected, boolean isCashPaymentAvailable);

    String getNotesText();

    void resetExtras();

    void setConcurIconVisible(boolean isSendingToConcur);
}
