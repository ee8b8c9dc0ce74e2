/*
 * Custom view that shows a Hitch booking's pick-up and drop-off addresses, the fare or the
 * driver's income, the pick-up distance and the notes. Its child views come from a layout that is
 * inflated into the widget in onFinishInflate. For that reason bindBooking must only be called
 * once the widget itself has been inflated from XML. bindBooking then fills every text from one
 * HitchBooking.
 */
package com.zalnonia.passenger.hitch.tracking;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.preferences.GeoUtils;
import com.solrazo.passenger.preferences.Logger;

/**
 * This custom view that hosts the estimated fare amount and pick up & drop off locations.
 */
public class HitchFareAddressWidget extends LinearLayout {

    private static final String TAG = HitchFareAddressWidget.class.getSimpleName();

    private TextView pickUpText;
    private TextView dropOffText;
    private TextView estimatedFareText;
    private TextView notesText;

    private TextView fareTypeText;
    private TextView distanceText;
    private TextView currencyText;
    private TextView fareText;

    private LinearLayout containerLayout;

    public HitchFareAddressWidget(Context context) {
        super(context);
    }

    public HitchFareAddressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HitchFareAddressWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public HitchFareAddressWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after this inflation; constructing the widget in code alone
        // leaves every field null.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_hitch_fare_address_view, this, true);

        containerLayout = (LinearLayout) findViewById(R.id.llContainer);
        notesText = (TextView) findViewById(R.id.tvNoteToDriver);
        estimatedFareText = (TextView) findViewById(R.id.tvEstimatedFare);
        fareTypeText = (TextView) findViewById(R.id.tvFareType);
        pickUpText = (TextView) findViewById(R.id.hitch_booking_pick_up_text);
        dropOffText = (TextView) findViewById(R.id.hitch_booking_drop_off_text);
        currencyText = (TextView) findViewById(R.id.booking_currency);
        fareText = (TextView) findViewById(R.id.booking_fare);
        distanceText = (TextView) findViewById(R.id.booking_distance);
    }

    /**
     * showDriverIncome picks which amount appears in both the fare text and the estimate: the
     * driver's income or the booking fare. A null booking leaves all views as they were.
     */
    public void bindBooking(HitchBooking booking, boolean showDriverIncome) {
        if (booking == null) {
            Logger.debug(TAG, "HitchBooking object shouldn't be null!");
            return;
        }

        // A missing pick-up keeps the previous text, while a missing drop-off shows a placeholder
        // string.
        if (booking.getPickUp() != null) {
            pickUpText.setText(booking.getPickUp().getAddress());
        }

        if (booking.getDropOff() != null) {
            dropOffText.setText(booking.getDropOff().getAddress());
        }
        else {
            dropOffText.setText(getResources().getString(R.string.history_no_drop_off));
        }

        String currSymbol = booking.getBookingCurrencySymbol();
        String estimatedFare = "";

        fareText.setText(showDriverIncome ? booking.getFormattedDriverIncome(): booking.getFormattedBookingFare());

        double fare = showDriverIncome ? booking.getDriverIncome() : booking.getBookingFare();
        // A zero amount shows the currency symbol followed by "---" and leaves the fare-type label
        // untouched. Any other amount goes through the trip_cost_fixed format with the symbol and
        // the formatted amount.
        if (fare != 0) {
            estimatedFare = getResources().getString(R.string.trip_cost_fixed, currSymbol,
                        showDriverIncome ? booking.getFormattedDriverIncome() : booking.getFormattedBookingFare());
            fareTypeText.setText(getResources().getString(R.string.fare_type_fixed) + ":");
        } else {
            estimatedFare = currSymbol + "---";
        }
        estimatedFareText.setText(String.valueOf(estimatedFare));
        notesText.setText(TextUtils.isEmpty(booking.getBookingNotes()) ? getResources().getString(R.string.hitch_note_none) : booking.getBookingNotes());
        // Pick-up distance is divided by 1000 before rounding to one decimal, so 2350 becomes 2.35
        // and is then shown with a km suffix.
        distanceText.setText(GeoUtils.toOneDecimal(booking.getPickUpDistance() / 1000.0) + "km");
        currencyText.setText(currSymbol);

        // The notes text is set above to either the notes or a fallback string, so the container
        // is hidden only when that result is empty.
        containerLayout.setVisibility(TextUtils.isEmpty(notesText.getText()) ? GONE : VISIBLE);
    }
}
