/*
 * Turns app data into display values: it converts dp to pixels, picks a map marker bitmap for a
 * taxi pin type, and picks a card-brand icon from a card type string. It also formats a fare
 * estimate from a TaxiType's bounds using string resources. Each picker starts from a default and
 * replaces it only for a recognised value.
 */
package com.zalnonia.passenger.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.grabbike.passenger.R;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.NumberFormatter;

public class UiUtils {

    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        // applyDimension returns dp times the density scale as a float, and the cast truncates it;
        // for example, 1 dp at density 1.5 gives 1 px, not 2.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static BitmapDescriptor getMarkerIcon(final TaxiType.ServiceTypePinEnum pinType) {
        // The taxi marker is used for any pin type that has no case of its own.
        int markerId = R.drawable.overlay_marker_taxi;

        switch (pinType) {
            case BIKE: {
                markerId = R.drawable.overlay_marker_bike;
                break;
            }
            case CAR: {
                markerId = R.drawable.overlay_marker_car;
                break;
            }
            case CAR_PREMIUM: {
                markerId = R.drawable.overlay_marker_car_premium;
                break;
            }
            case HELICOPTER: {
                markerId = R.drawable.overlay_marker_heli;
                break;
            }
            default: {
                break;
            }
        }

        return BitmapDescriptorFactory.fromResource(markerId);
    }

    public static int getCardIcon(String cardType) {
        // Matching ignores case but needs the exact spelling. "Diners Club" matches, while
        // "diners" or a null type gets the generic card icon.
        int cardIconResId = R.drawable.card;

        if ("visa".equalsIgnoreCase(cardType)) {
            cardIconResId = R.drawable.visa;
        } else if ("mastercard".equalsIgnoreCase(cardType)) {
            cardIconResId = R.drawable.master;
        } else if ("amex".equalsIgnoreCase(cardType)) {
            cardIconResId = R.drawable.amex;
        } else if ("diners club".equalsIgnoreCase(cardType)) {
            cardIconResId = R.drawable.dinersclub;
        } else if ("discover".equalsIgnoreCase(cardType)) {
            cardIconResId = R.drawable.discover;
        } else if ("jcb".equalsIgnoreCase(cardType)) {
            cardIconResId = R.drawable.jcb;
        }

        return cardIconResId;
    }

    public static String getTripCostText(Context context, TaxiType taxiType) {
        // taxiType must not be null; context is used only when both bounds are non-zero.
        String currencySymbol = taxiType.getCurrencySymbol();
        int lowBound = taxiType.getLowerBound();
        int upperBound = taxiType.getUpperBound();

        String tripCost = currencySymbol + " ---";
        // A zero in either bound means there is no estimate, and the symbol followed by dashes is
        // returned, such as "$ ---".
        if (lowBound == 0 || upperBound == 0) {
            return tripCost;
        }

        // Equal bounds use the fixed-price string and different bounds the range string, with each
        // amount passed through NumberFormatter.formatCompact. For example, bounds 12 and 12 fill
        // the fixed-price resource with 12 formatted once.
        if (lowBound == upperBound) {
            tripCost = context.getResources().getString(R.string.trip_cost_fixed, currencySymbol, NumberFormatter.formatCompact(lowBound));
        } else {
            tripCost = context.getResources().getString(R.string.trip_cost_range, currencySymbol, NumberFormatter.formatCompact(lowBound), NumberFormatter.formatCompact(upperBound));
        }

        return tripCost;
    }
}
