/*
 * Finishes the booking panel's slide by syncing the host activity's UI to its panelOpen flag once
 * the animation ends or is cancelled. When the panel has closed, it also acts on the activity's
 * pending bookingMode, either opening registration or saving booking preferences and starting the
 * locating screen, and then clears that mode.
 */
package com.zalnonia.passenger.booking;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.locate.locating.LocatingActivity;
import com.zalnonia.passenger.register.simplifiedregistration.SimplifiedRegisterActivity;
import com.zalnonia.passenger.utils.KeyboardUtils;

class BookingPanelListener extends ViewPropertyAnimatorListenerAdapter {

    final BookingTaxiActivity activity;

    BookingPanelListener(BookingTaxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(View panel) {
        super.onAnimationEnd(panel);
        updatePanel();
    }

    /**
     * Cancel runs the same update as end, so the UI matches panelOpen even when the slide is
     * interrupted.
     */
    @Override
    public void onAnimationCancel(View panel) {
        super.onAnimationCancel(panel);
        updatePanel();
    }

    private void updatePanel() {
        if (activity.panelOpen) {
            activity.updateMenuIcon();
            activity.updateBackgroundAlpha(1.0f);

        } else {
            KeyboardUtils.hideKeyboard(activity);

            activity.updateBackgroundAlpha(0.0f);
            activity.updateMenuIcon();

            // Mode 1 starts simplified registration, mode 2 stores booking details and starts
            // locating, and any other value does nothing.
            switch (activity.bookingMode) {
                case 1:
                    SimplifiedRegisterActivity.start(activity, false);
                    break;
                case 2:
                    // The booking counts as paid by group exactly when the cashless manager holds
                    // its payment type ID.
                    boolean isCashless = CashlessManager.getInstance().hasPaymentType(activity.booking.getPaymentTypeID());
                    activity.booking.setPaidByGroup(isCashless);
                    PreferenceHelper.setLastExpenseTag(activity, activity.booking.getExpenseTag());
                    PreferenceHelper.setLastUserGroupId(activity, activity.booking.getUserGroupId());

                    activity.startActivity(LocatingActivity
                            .createIntent(activity,
                                          activity.booking,
                                          activity.taxiTypes,
                                          false,
                                          activity.surgeShown,
                                          activity.supplyPooling,
                                          activity.nearbyDrivers));
                    break;
                default:
                    break;
            }

            // Resetting to 0 means a later close with no new mode set only updates the UI.
            activity.bookingMode = 0;
        }
    }

}
