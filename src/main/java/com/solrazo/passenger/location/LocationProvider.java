/*
 * A process-wide singleton: init stores the application context and the LocationManager.
 * getLastKnownLocation then picks one fix from the cached fixes of the enabled providers.
 * getCountryCode and getCity both start from that fix, turning it into a country code through
 * CountryLookup or into a locality through the platform Geocoder. Before init, every method
 * returns its empty value.
 */
package com.solrazo.passenger.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's location: the newest last-known fix among the enabled providers, and the country
 * and city at that fix.
 */
public class LocationProvider {
    private static final LocationProvider INSTANCE = new LocationProvider();
    private Context context;
    private LocationManager locationManager;

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity that was
        // passed in.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Null before init, without a location permission, or when no provider has a fix.
     */
    @SuppressWarnings("unchecked")
    public Location getLastKnownLocation() {
        // Set only by init; null means init has not run.
        if (locationManager == null) {
            return null;
        }
        List<Location> fixes = new ArrayList<>();
        try {
            // true limits the list to enabled providers; a provider with no cached fix is skipped.
            for (String name : locationManager.getProviders(true)) {
                Location fix = locationManager.getLastKnownLocation(name);
                if (fix != null) {
                    fixes.add(fix);
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        // Picks the greatest fix under LocationTimeComparator; Collections.max throws on an empty
        // list, hence the check.
        return fixes.isEmpty() ? null : Collections.max(fixes, new LocationTimeComparator(this));
    }

    /**
     * The ISO code of the country at the last known location, or "" when unknown.
     */
    public String getCountryCode() {
        Location location = getLastKnownLocation();
        return location == null ? "" : CountryLookup.countryCodeAt(location.getLatitude(), location.getLongitude());
    }

    /**
     * The city at the last known location from the platform geocoder, or "" when unknown.
     */
    public String getCity() {
        Location location = getLastKnownLocation();
        // Geocoder.isPresent is false when the platform has no geocoding backend, and then
        // getFromLocation cannot give results.
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            // Asks for at most one address; the call runs synchronously.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            // A network or service failure gives "", like any other unknown city.
            return "";
        }
        return "";
    }
}
