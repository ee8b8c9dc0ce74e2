/*
 * For each place, gives a GPS fix, re-initialises the LocationProvider singleton so it reads that
 * fix, and checks the country code it reports.
 */
package com.solrazo.passenger.location;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalnonia.passenger.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

    private static String countryAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.giveLocation(app, latitude, longitude);
        // This is called after each fix, so the shared instance picks up the new location rather
        // than keeping the one from the previous call.
        LocationProvider.getInstance().init(app);
        return LocationProvider.getInstance().getCountryCode();
    }

    @Test
    public void countryComesFromTheDeviceLocation() {
        assertEquals("SG", countryAt(1.3006, 103.8555));
        assertEquals("MY", countryAt(3.1390, 101.6869));
        assertEquals("MY", countryAt(5.9804, 116.0735));
        // Brunei is a hole in Malaysia's part of Borneo.
        assertEquals("", countryAt(4.9031, 114.9398));
        assertEquals("TH", countryAt(13.7563, 100.5018));
        // A point outside every covered country gives an empty code, not null.
        assertEquals("", countryAt(51.5074, -0.1278));
    }
}
