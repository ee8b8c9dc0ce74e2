/*
 * Copies the trimmed address typed in the dialog's AutoCompleteTextView into the booking
 * activity's notes field and adds it to the note history, without checking which button (i) was
 * pressed.
 */
package com.zalnonia.passenger.hitch;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

import com.solrazo.passenger.preferences.PreferenceHelper;

class HitchAddressDialogClickListener implements DialogInterface.OnClickListener {

    final HitchPassengerBookingActivity activity;
    final AutoCompleteTextView addressView;

    HitchAddressDialogClickListener(HitchPassengerBookingActivity activity, AutoCompleteTextView addressView) {
        this.activity = activity;
        this.addressView = addressView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String text = addressView.getText().toString().trim();
        activity.notesText.setText(text);
        PreferenceHelper.addNoteToHistory(activity, text);
    }

}
