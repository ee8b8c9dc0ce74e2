/*
 * Pushes a booking's addresses, cashless state and fare onto a LocatingView held only through a
 * weak reference, so the presenter never keeps the view alive. bind hands off to bindView, which
 * reads the view once and drops the whole update if the view has been collected.
 */
package com.zalnonia.passenger.locate.locating.presenter;

import com.solrazo.passenger.model.Booking;
import com.zalnonia.passenger.locate.locating.view.LocatingView;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.text.WordUtils;

public class LocatingPresenterImpl implements LocatingPresenter {

    private WeakReference<LocatingView> view;

    public LocatingPresenterImpl(LocatingView view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void bind(Booking booking, boolean isUnknownFare) {
        bindView(booking, isUnknownFare);
    }

    private void bindView(Booking booking, boolean isUnknownFare) {
        LocatingView locatingView = view.get();
        if (locatingView != null) {
            // The pickup is dereferenced without a check, so callers must pass a booking that has
            // one; capitalizeFully turns "12 MAIN st" into "12 Main St".
            locatingView.showPickUpAddress(WordUtils.capitalizeFully(booking.getPickUp().getAddress()));
            // A missing drop-off is sent to the view as an empty string.
            locatingView.showDropOffAddress((booking.getDropOff()!=null)? WordUtils.capitalizeFully(booking.getDropOff().getAddress()):"");
            locatingView.setCashlessSelected(booking.isCashlessSelected());
            locatingView.setCashlessIconVisible(booking.isCashlessSelected());

            // An unknown fare shows only the surge text, with an empty message, and skips every
            // fare call.
            if (isUnknownFare) {
                locatingView.setSurgeTextVisible(true);
                locatingView.setSurgeFareMessage("");
            } else {
                locatingView.setSurgeTextVisible(false);
                String currencySymbol = booking.getCurrencySymbol();
                int fareLower = booking.getFareLower();
                int fareUpper = booking.getFareUpper();

                // Either bound at zero means no usable fare: 0..15 shows the default fare, 10..10
                // a fixed fare of 10, and 8..12 the range 8 to 12.
                if (fareLower == 0 || fareUpper == 0) {
                    locatingView.showDefaultFare(currencySymbol);
                } else {
                    if (fareLower == fareUpper) {
                        locatingView.showFixedFare(currencySymbol, fareUpper);
                    } else {
                        locatingView.showFareRange(currencySymbol, fareLower, fareUpper);
                    }
                }
            }
        }
    }
}
