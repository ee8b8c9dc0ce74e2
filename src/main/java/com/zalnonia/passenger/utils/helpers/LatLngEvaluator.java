package com.zalnonia.passenger.utils.helpers;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

/**
 * A TypeEvaluator for LatLng
 */
final class LatLngEvaluator implements TypeEvaluator<LatLng> {
    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        return interpolate(fraction, startValue, endValue);
    }

    /**
     * Interpolate between latLng
     * @param fraction 0.0 - 1.0 percentage progress we want to get between start and end value
     * @param start to get values from
     * @param end to get values to
     * @return computed value for this fraction.
     */
    public LatLng interpolate(float fraction, LatLng start, LatLng end) {
        // Each coordinate is interpolated linearly. Fraction 0.5 between (0, 10) and (10, 20)
        // gives (5, 15). A fraction outside 0–1 extrapolates along the same line.
        return new LatLng(start.latitude + fraction * (end.latitude - start.latitude),
            start.longitude + fraction * (end.longitude - start.longitude));
    }

}
