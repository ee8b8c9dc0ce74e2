/*
 * Links a Booking to the promo-code flow. verifyPromoCode2 flattens the booking's pick-up,
 * drop-off, timing, tip, taxi type and payment fields into one PassengerAPI.verifyPromoCode call.
 * showBookingFragment opens a PromoCodeDialog for the same booking. Both methods do nothing when
 * the booking is null, and neither returns a result, so the outcome of the verification is not
 * handled in this class.
 */
package com.zalnonia.passenger.utils;

import android.support.v4.app.FragmentManager;

import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.zalnonia.passenger.booking.PromoCodeDialog;

import java.util.Calendar;

public class BookingHelper {

    public static void verifyPromoCode2(String promoCode, Booking booking) {
        if (booking != null) {
            String tag = UserPrefs2.getInstance().getPhoneNumber() + "-GBPH";
            Calendar bookingDateTime = booking.getDateTime();

            // A booking with no date and time is sent as happening now, so the millisecond
            // timestamp below is never read from a null Calendar.
            if (bookingDateTime == null) {
                bookingDateTime = DateFormatter.now();
            }

            // getPickUp() and getDropOff() are dereferenced without checks, so a caller must make
            // sure both locations are set before calling.
            PassengerAPI.getInstance().verifyPromoCode(
                    tag,
                    bookingDateTime.getTimeInMillis(),
                    booking.getPickUp().getAddress(),
                    booking.getPickUp().getFullAddress(),
                    booking.getPickUp().getLatitude(),
                    booking.getPickUp().getLongitude(),
                    booking.getDropOff().getAddress(),
                    booking.getDropOff().getFullAddress(),
                    booking.getDropOff().getLatitude(),
                    booking.getDropOff().getLongitude(),
                    booking.isAdvanceBooking(),
                    booking.getRemarks(),
                    booking.getTipsValue(),
                    booking.getTaxiTypeId(),
                    booking.getPaymentTypeID(),
                    promoCode);
        }
    }

    public static void showBookingFragment(FragmentManager fragmentManager, boolean showEmptyInput, Booking booking) {
        if (booking != null) {
            // showEmptyInput and the booking are passed to the dialog unchanged, and the dialog is
            // shown under PromoCodeDialog.TAG through the caller's FragmentManager.
            PromoCodeDialog instance = PromoCodeDialog.newInstance(showEmptyInput, booking);
            instance.show(fragmentManager, PromoCodeDialog.TAG);
        }
    }
}
