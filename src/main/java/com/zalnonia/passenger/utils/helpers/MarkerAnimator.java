/*
 * Moves a map marker from its current position to a target location over 1200 ms, animating its
 * position with LatLngEvaluator's straight-line interpolation of latitude and longitude.
 */
package com.zalnonia.passenger.utils.helpers;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimator {

    public static void animateMarker(Marker marker, LatLng location)
    {
        TypeEvaluator<LatLng> latLngTypeEvaluator = new LatLngEvaluator();

        // Property.of binds to the marker's getPosition and setPosition accessors by the name
        // "position".
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, latLngTypeEvaluator, location);
        animator.setDuration(1200);
        animator.start();
    }
}
