/*
 * Compound view that shows a booking's pickup and drop-off addresses, fare estimate, payment type,
 * note to driver, tip, promo code and expense tag. onFinishInflate inflates the inner layout into
 * this LinearLayout and caches the child views, so setupView, updateSectionVisibility and
 * applyDarkTheme can only be used after inflation. setupView fills the text views from a Booking
 * and then calls updateSectionVisibility, which hides the note, tip and promo rows and their
 * separators when their text is empty. Taps on the tag widget are forwarded to an optional
 * OnTagClickListener.
 */
package com.zalnonia.passenger.tracking;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.NumberFormatter;
import com.zalnonia.passenger.grabbiz.BookingTagWidget;

import org.apache.commons.lang3.text.WordUtils;

public class FareAddressWidget extends LinearLayout implements  View.OnClickListener {

    private final static String TAG = FareAddressWidget.class.getSimpleName();

    private TextView pickupText;
    private TextView dropoffText;
    private TextView noteToDriverText;
    private TextView tipText;
    private TextView promoText;
    private TextView estimatedFareText;
    private TextView fareTypeText;
    private TextView paymentTypeText;
    private BookingTagWidget tagWidget;

    /**
     * Optional; while it is null, taps on the tag widget are ignored.
     */
    private OnTagClickListener itemClickListener;

    private View noteToDriverContainer;
    private View tipContainer;
    private View promoContainer;
    private View tipPromoContainer;
    private View fareContainer;

    private View noteSeparator;
    private View promoSeparator;
    private View horizontalSeparator;

    public FareAddressWidget(Context context) {
        super(context);
    }


    public FareAddressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public FareAddressWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FareAddressWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Vertical orientation is forced here, whatever the XML says, before the inner children
        // are added.
        setOrientation(VERTICAL);

        // attachToRoot true adds the inner layout's children directly to this widget, and every
        // findViewById call below depends on that.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_fare_address, this, true);

        noteToDriverContainer = findViewById(R.id.llNoteToDriver);
        tipContainer = findViewById(R.id.llTip);
        promoContainer = findViewById(R.id.llPromo);
        tipPromoContainer = findViewById(R.id.llTipPromo);

        horizontalSeparator = findViewById(R.id.vHorizontalSeparator);
        noteSeparator = findViewById(R.id.vNoteSeparator);
        promoSeparator = findViewById(R.id.vPromoSeparator);

        fareContainer = findViewById(R.id.fare_container);

        noteToDriverText = (TextView) findViewById(R.id.tvNoteToDriver);
        tipText = (TextView) findViewById(R.id.tvTip);
        promoText = (TextView) findViewById(R.id.tvPromo);
        estimatedFareText = (TextView) findViewById(R.id.tvEstimatedFare);
        fareTypeText = (TextView) findViewById(R.id.tvFareType);
        paymentTypeText = (TextView) findViewById(R.id.tvPaymentType);
        pickupText = (TextView)findViewById(R.id.history_item_pickup);
        dropoffText = (TextView)findViewById(R.id.history_item_dropoff);

        tagWidget = (BookingTagWidget) findViewById(R.id.tag_widget);
        tagWidget.setTagIconVisible(false);
        // Clicks on the tag widget come back to this class's onClick, which relays them to
        // itemClickListener.
        tagWidget.setOnClickListener(this);
    }

    /**
     * Reads the current text back from the note, tip and promo views, so it reflects whatever was
     * set last, by setupView or otherwise. Example: tip "$5" and an empty promo show the tip row,
     * the shared tip/promo row and the promo separator, but hide the promo row and the horizontal
     * separator, which needs both tip and promo.
     */
    public void updateSectionVisibility() {
        boolean isNoteNotEmpty = !TextUtils.isEmpty(noteToDriverText.getText());
        boolean isTipNotEmpty = !TextUtils.isEmpty(tipText.getText());
        boolean isPromoNotEmpty =  !TextUtils.isEmpty(promoText.getText());

        noteToDriverContainer.setVisibility(isNoteNotEmpty ? View.VISIBLE : View.GONE);
        tipContainer.setVisibility(isTipNotEmpty ? View.VISIBLE : View.GONE);
        promoContainer.setVisibility(isPromoNotEmpty ? View.VISIBLE : View.GONE);
        tipPromoContainer.setVisibility(isTipNotEmpty || isPromoNotEmpty ? View.VISIBLE : View.GONE);

        noteSeparator.setVisibility(isNoteNotEmpty ? VISIBLE : GONE);
        promoSeparator.setVisibility(isPromoNotEmpty || isTipNotEmpty ? VISIBLE : GONE);
        horizontalSeparator.setVisibility(isTipNotEmpty && isPromoNotEmpty ? VISIBLE : GONE);
    }


    /**
     * Precondition: booking.getPickUp() must be non-null, since it is read without a check, unlike
     * the drop-off. A null booking is logged and leaves every view unchanged.
     */
    public void setupView(Booking booking) {
        if (booking == null) {
            Logger.error(TAG, "Booking object shouldn't be null!");
            return;
        }

        // capitalizeFully lowercases each word and then capitalizes its first letter, so "12 MAIN
        // st" becomes "12 Main St".
        String capitalizedPickupAddress = WordUtils.capitalizeFully(booking.getPickUp().getAddress());
        pickupText.setText(capitalizedPickupAddress);

        if (booking.getDropOff() != null) {
            String capitalizedDropOffAddress = WordUtils.capitalizeFully(booking.getDropOff().getAddress());
            dropoffText.setText(capitalizedDropOffAddress);
        } else {
            dropoffText.setText(getContext().getResources().getString(R.string.history_no_drop_off));
        }

        // Fare
        String fareStr;
        final String currencySymbol = booking.getCurrencySymbol();
        final int lowerFare = booking.getFareLower();
        final int upperFare = booking.getFareUpper();

        // A zero bound means the fare is unknown: lower 0 with upper 15000 shows the currency
        // symbol followed by "---". Equal bounds use the fixed-fare string, and unequal ones use
        // the range string with both bounds compactly formatted. Only the fixed branch writes the
        // fare-type label; the other branches leave its current text as it was.
        if (lowerFare == 0 || upperFare == 0) {
            fareStr = currencySymbol + "---";
        } else if (lowerFare == upperFare) {
            fareStr = getResources().getString(R.string.trip_cost_fixed, booking.getCurrencySymbol(), NumberFormatter.formatCompact(booking.getFareUpper()));
            fareTypeText.setText(getResources().getString(R.string.fare_type_fixed));
        } else {
            fareStr = getResources().getString(R.string.trip_cost_range,
                    currencySymbol, NumberFormatter.formatCompact(lowerFare), NumberFormatter.formatCompact(upperFare));
        }

        // The colon prefix is added here rather than in the string resources.
        estimatedFareText.setText(": " + fareStr);

        // Payment type
        paymentTypeText.setText(booking.isCashlessSelected() ? getResources().getString(R.string.tracking_card) :
                getResources().getString(R.string.tracking_cash));

        noteToDriverText.setText(booking.getRemarks());

        int iTip = booking.getTipsValue();
        // Only positive tips are shown: symbol "$" and tip 5 give "$5". Zero or a negative value
        // clears the text, so updateSectionVisibility hides the tip row.
        if (iTip > 0) {
            tipText.setText(currencySymbol + Integer.toString(iTip));
        } else {
            tipText.setText("");
        }

        // Promo code and remarks are set as they are; null or empty text hides their rows in
        // updateSectionVisibility.
        promoText.setText(booking.getPromoCode());

        tagWidget.setBookingTag(booking.getExpenseTag());
        tagWidget.setVisibility(booking.isCancelled() ? GONE : VISIBLE);
        tagWidget.setConcurVisible(booking.isSendReceiptToConcur());

        updateSectionVisibility();
    }

    /**
     * Recolours only the fare area and the payment chip. No method here reverts it, so a widget
     * stays dark once this is applied. It needs onFinishInflate to have run first.
     */
    public void applyDarkTheme() {
        fareContainer.setBackgroundResource(R.color.black_rebranding);
        fareTypeText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        estimatedFareText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        paymentTypeText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        paymentTypeText.setBackgroundResource(R.drawable.bg_trans_stroke_light);
    }


    public void setOnItemClickListener(OnTagClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // onFinishInflate registers this listener only on the tag widget, so other ids fall
        // through.
        switch (v.getId()) {
            case R.id.tag_widget:
                if (itemClickListener != null) {
                    itemClickListener.onTagClick();
                }
                break;
        }
    }

    public interface OnTagClickListener {
        void onTagClick();
    }
}
