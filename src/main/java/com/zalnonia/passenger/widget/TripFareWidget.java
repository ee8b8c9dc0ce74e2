/*
 * Inflates the fare strip and shows or hides its rows according to the current Mode. setMode fixes
 * which rows appear, while the setters fill the fare text, the surge text and the cash or cashless
 * payment icon and label. updateBackground lets a caller animate the strip's colour by passing in
 * an animation fraction.
 */
package com.zalnonia.passenger.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnonia.passenger.R;

/**
 * The fare strip: a fare line (with the payment method in some modes) and a surge line.
 * FARE shows the fare, and the surge line when asked; FARE_WITH_PAYMENT adds the payment method;
 * ALL shows payment, fare and surge; SURGE shows only the surge line.
 */
public class TripFareWidget extends LinearLayout {

    public enum Mode {
        ALL, FARE_WITH_PAYMENT, SURGE, FARE
    }

    private View fareRow;
    private ImageView paymentIcon;
    private TextView paymentText;
    private TextView fareText;
    private TextView surgeText;
    /**
     * Only setSurgeViewVisibility reads this field; init sets it again through setMode(FARE).
     */
    private Mode mode = Mode.FARE;

    public TripFareWidget(Context context) {
        super(context);
        init(context);
    }

    public TripFareWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_trip_fare, this, true);
        fareRow = findViewById(R.id.trip_fare_row);
        paymentIcon = (ImageView) findViewById(R.id.trip_fare_payment_icon);
        paymentText = (TextView) findViewById(R.id.trip_fare_payment_text);
        fareText = (TextView) findViewById(R.id.trip_fare_text);
        surgeText = (TextView) findViewById(R.id.trip_fare_surge_text);
        setBackgroundColor(ContextCompat.getColor(context, R.color.trip_fare_background));
        // Applies the FARE visibilities, so the strip does not rely on the layout's own defaults.
        setMode(Mode.FARE);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Resulting visibilities: ALL shows the fare row, payment and surge; FARE_WITH_PAYMENT
        // shows the fare row and payment; FARE shows only the fare row; SURGE shows only the surge
        // line. A surge line made visible earlier is reset here.
        boolean payment = mode == Mode.ALL || mode == Mode.FARE_WITH_PAYMENT;
        // In SURGE mode the whole fare row is hidden, payment views included, so the payment
        // setters have no visible effect.
        fareRow.setVisibility(mode == Mode.SURGE ? GONE : VISIBLE);
        paymentIcon.setVisibility(payment ? VISIBLE : GONE);
        paymentText.setVisibility(payment ? VISIBLE : GONE);
        surgeText.setVisibility(mode == Mode.ALL || mode == Mode.SURGE ? VISIBLE : GONE);
    }

    public void setTripFare(CharSequence fare) {
        fareText.setText(fare);
    }

    public void setTripFare(int resId) {
        fareText.setText(resId);
    }

    public void setSurgeFare(String surge) {
        surgeText.setText(surge);
    }

    /**
     * Shows or hides the surge line (in FARE mode, where it is hidden until a surge applies).
     */
    public void setSurgeViewVisibility(boolean visible) {
        // This applies in ALL, SURGE and FARE. In FARE_WITH_PAYMENT the call is ignored and the
        // line stays hidden, as setMode left it. A later setMode overrides what this sets.
        if (mode != Mode.FARE_WITH_PAYMENT) {
            surgeText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setPaymentIcon(boolean cashless) {
        paymentIcon.setImageResource(cashless ? R.drawable.ic_trip_fare_card : R.drawable.ic_trip_fare_cash);
    }

    public void setPaymentText(boolean cashless) {
        paymentText.setText(cashless ? R.string.trip_fare_payment_cashless : R.string.trip_fare_payment_cash);
    }

    /**
     * Fades the strip's background from its own colour (fraction 0) to the dimmed colour (1).
     */
    public void updateBackground(ArgbEvaluator evaluator, float fraction) {
        // Both colours are fetched on each call. At fraction 0.5 each ARGB channel lands halfway,
        // so red going from 0x20 to 0x60 gives 0x40.
        int from = ContextCompat.getColor(getContext(), R.color.trip_fare_background);
        int to = ContextCompat.getColor(getContext(), R.color.trip_fare_background_dimmed);
        setBackgroundColor((Integer) evaluator.evaluate(fraction, from, to));
    }
}
