/*
 * Keeps the booking form in step with the selected taxi type. The form and the listener are held
 * through weak references, so each entry point first resolves them and quietly does nothing once
 * one is gone. Drop-off changes and updateBookingOptions all lead into applyTaxiType. It shows or
 * hides the OTB section, refreshes expense, payment, advance, promo and notes state, and then sets
 * the book button through canBookWith. The tag, payment, promo and notes click handlers only
 * forward to the listener's screens and dialogs.
 */
package com.zalnonia.passenger.booking.presenter;

import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.TaxiType;
import com.zalnonia.passenger.booking.form.BookingForm;
import com.zalnonia.passenger.booking.taxitype.TaxiTypeListener;
import com.zalnonia.passenger.cashless.CashlessManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class BookingPresenter implements BookingTaxiTypeListener {

    private WeakReference<BookingForm> formRef;
    private WeakReference<TaxiTypeListener> taxiTypeRef;

    public BookingPresenter(BookingForm bookingForm, TaxiTypeListener taxiTypeListener) {
        formRef = new WeakReference<BookingForm>(bookingForm);
        taxiTypeRef = new WeakReference<TaxiTypeListener>(taxiTypeListener);
    }

    @Override
    public void onTagClicked() {
        TaxiTypeListener listener = taxiTypeRef.get();
        if (listener != null) {
            listener.showExpenseTags();
        }
    }

    @Override
    public void onDropOffSelected() {
        TaxiTypeListener taxiTypeListener = taxiTypeRef.get();
        if (taxiTypeListener != null) {
            TaxiType taxiType = taxiTypeListener.getSelectedTaxiType();
            applyTaxiType(taxiType);
        }
    }

    @Override
    public void updateBookingOptions(TaxiType taxiType) {
        applyTaxiType(taxiType);
    }

    /**
     * True only when a pick-up and a non-empty taxi type id are set, the type takes cash or
     * cashless is ready, and the drop-off rule holds. Because && binds tighter than ||, that last
     * clause reads: a drop-off is present, or the type allows optional drop-off and cash is
     * chosen. Example: with no drop-off, an optional-drop-off type and cashless selected, the
     * result is false; the same case with cash gives true.
     */
    private boolean canBookWith(Booking booking, TaxiType taxiType) {
        return taxiType != null && booking != null
                && booking.getPickUp() != null
                && booking.getTaxiTypeId() != null
                && booking.getTaxiTypeId().length() > 0
                && (taxiType.isCashPaymentAvailable() || CashlessManager.getInstance().isCashlessReady())
                && (booking.getNoDropOff() == false || taxiType.isOptionalDropOff() && !booking.isCashlessSelected());
    }

    /**
     * Only clears the form's extras; the book button and the other sections are not recomputed
     * here.
     */
    @Override
    public void onPickUpTimeClicked() {
        BookingForm bookingForm = formRef.get();
        if (bookingForm != null) {
            bookingForm.resetExtras();
        }
    }

    @Override
    public void onDropOffCleared() {
        TaxiTypeListener taxiTypeListener = taxiTypeRef.get();
        if (taxiTypeListener != null) {
            TaxiType taxiType = taxiTypeListener.getSelectedTaxiType();
            applyTaxiType(taxiType);
        }
    }

    @Override
    public void onPaymentClicked() {
        TaxiTypeListener taxiTypeListener = taxiTypeRef.get();
        if (taxiTypeListener != null) {
            taxiTypeListener.showPaymentMethods();
        }
    }

    @Override
    public void onPromoClicked() {
        TaxiTypeListener taxiTypeListener = taxiTypeRef.get();
        if (taxiTypeListener != null) {
            taxiTypeListener.showCashlessInfo();
        }
    }

    /**
     * Opens the notes dialog with the form's notes, and only when both references are still
     * alive.
     */
    @Override
    public void onNotesClicked() {
        TaxiTypeListener taxiTypeListener = taxiTypeRef.get();
        if (taxiTypeListener != null) {
            BookingForm bookingForm = formRef.get();
            if (bookingForm != null) {
                taxiTypeListener.showNotesDialog(bookingForm.getNotesText());
            }
        }
    }

    /**
     * Does nothing for a null type. The branching below uses the passed type, while the apply
     * helpers read getSelectedTaxiType from the listener again.
     */
    private void applyTaxiType(TaxiType taxiType) {
        if (taxiType != null) {
            BookingForm bookingForm = formRef.get();
            if (bookingForm != null) {
                // Hitch and delivery types hide the payment and drop-off sections
                if (! taxiType.isGrabHitch() && !taxiType.doDelivery()) {
                    bookingForm.setOtbVisible(true);
                    applyExpenseInfo();
                    applyCashlessState();
                    applyAdvanceState();
                    applyPromo();
                    applyNotes();
                    // All three branches show the OTB button and compute the book button the same
                    // way. They differ only in panel expansion: expanded for optional-drop-off
                    // types or when a non-empty drop-off address exists, collapsed otherwise.
                    if (taxiType.isOptionalDropOff()) {
                        bookingForm.setOtbButtonVisible(true);
                        bookingForm.setPanelExpanded(true);
                        bookingForm.setBookButtonEnabled(canBookWith(bookingForm.getBooking(), taxiType));
                    } else if (bookingForm.getDropOffAddress() != null && !"".equals(bookingForm.getDropOffAddress())) {
                        bookingForm.setOtbButtonVisible(true);
                        bookingForm.setPanelExpanded(true);
                        bookingForm.setBookButtonEnabled(canBookWith(bookingForm.getBooking(), taxiType));
                    } else {
                        bookingForm.setOtbButtonVisible(true);
                        bookingForm.setPanelExpanded(false);
                        bookingForm.setBookButtonEnabled(canBookWith(bookingForm.getBooking(), taxiType));
                    }
                } else {
                    // This branch leaves the book button's enabled state as it was.
                    bookingForm.setOtbButtonVisible(false);
                    bookingForm.setOtbVisible(false);
                }
            }
        }
    }

    /**
     * Replaces the form's notes with the listener's remarks each time a type is applied.
     */
    private void applyNotes() {
        TaxiTypeListener taxiTypeListener = taxiTypeRef.get();
        if (taxiTypeListener != null) {
            BookingForm bookingForm = formRef.get();
            if (bookingForm != null) {
                bookingForm.setNotesText(taxiTypeListener.getRemarks());
            }
        }
    }

    /**
     * Passes the listener's current promo code to the form unchanged.
     */
    private void applyPromo() {
        TaxiTypeListener taxiTypeListener = taxiTypeRef.get();
        if (taxiTypeListener != null) {
            BookingForm bookingForm = formRef.get();
            if (bookingForm != null) {
                bookingForm.setPromoText(taxiTypeListener.getPromoCode());
            }
        }
    }

    private void applyAdvanceState() {
        TaxiTypeListener presenter = taxiTypeRef.get();
        if (presenter != null) {
            BookingForm bookingForm = formRef.get();
            if (bookingForm != null) {
                final TaxiType taxiType = presenter.getSelectedTaxiType();
                final Calendar scheduledTime = presenter.getScheduledTime();
                // Pick-up time is enabled only for advance types, while the text flag is true
                // whenever the listener holds a scheduled time, whatever the type.
                bookingForm.setPickUpTimeEnabled(taxiType != null && taxiType.isAdvance());
                bookingForm.setPickUpTimeText(scheduledTime != null);
            }
        }
    }

    /**
     * Copies the booking's expense tag and receipt setting to the form.
     */
    private void applyExpenseInfo() {
        BookingForm bookingForm = formRef.get();
        if (bookingForm != null) {
            Booking booking = bookingForm.getBooking();
            if (booking != null) {
                bookingForm.setExpenseTagText(booking.getExpenseTag());
                bookingForm.setConcurIconVisible(booking.isSendReceiptToConcur());
            }
        }
    }

    /**
     * Reads the payment choice from the listener's booking draft, whereas canBookWith reads the
     * form's booking. Cashless counts only if the type takes cards and the manager is not
     * credit-card-only.
     */
    private void applyCashlessState() {
        final TaxiTypeListener presenter = taxiTypeRef.get();
        if (presenter != null) {
            final TaxiType taxiType = presenter.getSelectedTaxiType();
            if (taxiType != null) {
                BookingForm bookingForm = formRef.get();
                if (bookingForm != null) {
                    Booking booking = presenter.getBookingDraft();
                    if (booking != null) {
                        boolean cashPaymentAvailable = taxiType.isCashPaymentAvailable();
                        boolean cashlessAvailable =
                                taxiType.isCardPaymentAvailable() && !CashlessManager.getInstance().hasCreditCardOnly();
                        // Example: the draft has cashless selected and the type takes cards, but
                        // the manager reports credit-card-only. cashlessAvailable is then false,
                        // so the form shows cash and the payment type id is cleared below.
                        boolean cashlessSelected = booking.isCashlessSelected() && cashlessAvailable;
                        bookingForm.setPaymentIcon(cashlessSelected);
                        bookingForm.setPaymentText(cashlessSelected, cashPaymentAvailable);
                        // The payment type id is cleared only when this step turned a cashless choice
                        // off.
                        if (cashlessSelected == false && booking.isCashlessSelected()) {
                            presenter.setPaymentTypeId(null);
                        }
                    }
                }
            }
        }
    }
}
