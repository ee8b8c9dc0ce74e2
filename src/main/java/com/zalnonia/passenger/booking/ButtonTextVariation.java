/*
 * Apptimize test whose arms each set the string resource that the booking extras widget uses for
 * its book button label; the baseline uses R.string.book and three variations swap in other
 * strings.
 */
package com.zalnonia.passenger.booking;

import com.apptimize.ApptimizeTest;
import com.grabbike.passenger.R;

class ButtonTextVariation extends ApptimizeTest {

    final BookingExtrasWidget widget;

    ButtonTextVariation(BookingExtrasWidget widget) {
        this.widget = widget;
    }

    @Override
    public void baseline() {
        widget.bookLabelRes = R.string.book;
    }

    public void variation1() {
        widget.bookLabelRes = R.string.btn_confirm_booking;
    }

    public void variation2() {
        widget.bookLabelRes = R.string.book_now;
    }

    public void variation3() {
        widget.bookLabelRes = R.string.go;
    }

}
