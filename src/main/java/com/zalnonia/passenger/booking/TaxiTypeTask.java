/*
 * Built with the booking screen and run once. It reads the last known location in doInBackground
 * and, back on the main thread, requests taxi types for that point only if the screen is still
 * alive and no pick-up has been set in the meantime.
 */
package com.zalnonia.passenger.booking;

import android.location.Location;
import android.os.AsyncTask;

import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.rest.PassengerAPI;

/**
 * Asks for the taxi types available where the user is when the booking screen opens, before a
 * pick-up has been chosen. The last known fix is read off the main thread; the answer arrives on
 * the bus as a TaxiTypeResponse, like the reload that follows each pick-up.
 */
class TaxiTypeTask extends AsyncTask<Void, Void, Location> {

    final BookingTaxiActivity activity;

    TaxiTypeTask(BookingTaxiActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Location doInBackground(Void... params) {
        // May be null when no fix is known; onPostExecute then sends nothing.
        return LocationProvider.getInstance().getLastKnownLocation();
    }

    @Override
    protected void onPostExecute(Location location) {
        // With a pick-up already set, setPickUp has asked for that point's types instead.
        if (location != null && activity.isActivityAlive() && activity.getPickUpPoint() == null) {
            PassengerAPI.getInstance().getAvailableTaxiType(location.getLatitude(), location.getLongitude(), null);
        }
    }
}
