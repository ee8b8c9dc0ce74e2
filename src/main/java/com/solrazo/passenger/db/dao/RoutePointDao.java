/*
 * Saves and reads a booking's route points through the route point content provider, one row per
 * point with booking id, latitude, longitude and a long dateTime. Unlike the other DAOs,
 * coordinates are kept in two separate double columns. One eagerly created instance is shared via
 * getInstance.
 */
package com.solrazo.passenger.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solrazo.passenger.db.providers.RoutePointContentProvider;
import com.solrazo.passenger.model.RoutePoint;

public class RoutePointDao extends ContentProviderDao<RoutePoint> {

    protected static final RoutePointDao INSTANCE = new RoutePointDao();

    private RoutePointDao() {
        super();
    }

    public static RoutePointDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected ContentValues toContentValues(RoutePoint point) {
        ContentValues values = null;
        if (point != null) {
            values = new ContentValues();

            values.put("bookingId", point.getBookingId());
            values.put("latitude", point.getLatitude());
            values.put("longitude", point.getLongitude());
            values.put("dateTime", point.getDateTime());
        }
        return values;
    }

    /**
     * Returns null for a null cursor and throws IllegalArgumentException when any of the four
     * columns is missing from the projection.
     */
    @Override
    protected RoutePoint fromCursor(Cursor cursor) {
        RoutePoint point = null;
        if (cursor != null) {
            point = new RoutePoint();

            point.setBookingId(
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("bookingId")));
            point.setLatitude(cursor.getDouble(
                    cursor.getColumnIndexOrThrow("latitude")));
            point.setLongitude(cursor.getDouble(
                    cursor.getColumnIndexOrThrow("longitude")));

            point.setDateTime(
                    cursor.getLong(
                            cursor.getColumnIndexOrThrow("dateTime")));
        }
        return point;
    }

    /**
     * Every point recorded for one booking returns the same bookingId, so this key is shared by
     * all of that booking's points rather than naming a single point.
     */
    @Override
    protected String getId(RoutePoint point) {
        return point.getBookingId();
    }

    @Override
    protected String getIdColumn() {
        return "bookingId";
    }

    @Override
    protected Uri getContentUri() {
        return RoutePointContentProvider.getContentUri();
    }

    @Override
    protected String getAuthority() {
        return RoutePointContentProvider.getAuthority();
    }
}
