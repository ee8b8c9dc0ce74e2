/*
 * Static entry points for cancel-booking prompts: the two fragment-based dialogs go through
 * CancelBookingDialogFragment.show, while the resend prompt is a plain AlertDialog whose yes
 * button cancels through CancelBookingClickListener and whose no button just dismisses.
 */
package com.zalnonia.passenger.tracking;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.grabbike.passenger.R;

import java.util.List;

/**
 * Manages the displaying of cancel booking dialogs
 */
public final class CancelBookingDialogs {

    public static void showCancelConfirm(FragmentManager fragmentManager, String bookingId, String message, int requestCode) {
        CancelBookingDialogFragment.show(fragmentManager, bookingId,
                CancelBookingDialogFragment.CancelDialogType.CANCEL_BOOKING_CONFIRM_DIALOG, message, requestCode);
    }

    public static void showDriverNearby(FragmentManager fragmentManager) {
        // No booking id or request code is needed because the driver-nearby layout only has an OK
        // button, which dismisses.
        CancelBookingDialogFragment.show(fragmentManager, null,
                CancelBookingDialogFragment.CancelDialogType.CANCEL_BOOKING_DRIVER_NEARBY, "", 0);
    }

    /**
     * comments becomes the cancel reason sent to PassengerAPI when the user taps yes; if show
     * fails, the exception is swallowed and no prompt appears.
     */
    public static void showResendConfirm(Context context, String bookingId, List<Integer> bookingIdList, String comments) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(context.getString(R.string.cancel_booking_resend));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.yes), new CancelBookingClickListener(bookingId, bookingIdList, comments));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.no), new DismissClickListener());
        try {
            // show() fails if the dialog cannot attach to the window
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }
}
