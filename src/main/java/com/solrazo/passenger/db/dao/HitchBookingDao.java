/*
 * Persists ride bookings through the booking content provider. Each HitchBooking, including its
 * pick-up and drop-off places, is flattened into one row and rebuilt from a cursor.
 * toContentValues and fromCursor must stay in step: every column written by the first is read back
 * by name in the second. Places are split into prefixed columns, with their coordinates packed
 * into one string by LocationUtils. The booking code is the row key through getId and getIdColumn,
 * and one eagerly created instance is shared through getInstance.
 */
package com.solrazo.passenger.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.db.providers.HitchBookingContentProvider;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.solrazo.passenger.model.PointOfInterest;

import java.util.EnumSet;

public final class HitchBookingDao extends ContentProviderDao<HitchBooking> {

    private static final EnumSet<HitchBookingStateEnum> FINISHED_STATES =
            EnumSet.of(HitchBookingStateEnum.CANCELLED_PASSENGER,
                    HitchBookingStateEnum.CANCELLED_DRIVER,
                    HitchBookingStateEnum.CANCELLED_OPERATOR,
                    HitchBookingStateEnum.COMPLETED,
                    HitchBookingStateEnum.UNALLOCATED,
                    HitchBookingStateEnum.PAYING);
    private static final EnumSet<HitchBookingStateEnum> ACTIVE_STATES =
            EnumSet.of(HitchBookingStateEnum.WAITING,
                    HitchBookingStateEnum.PICKING_UP,
                    HitchBookingStateEnum.DROPPING_OFF);

    /**
     * Created once when the class loads; the private constructor means getInstance is the only way
     * to reach it.
     */
    protected static final HitchBookingDao INSTANCE = new HitchBookingDao();

    private HitchBookingDao() {
        super();
    }

    public static HitchBookingDao getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for a null booking. getDropOff, getPickUp and getBookingStatus are dereferenced
     * without checks, so each must be non-null or a NullPointerException is thrown. Passenger,
     * payment, booking, pick-up time and driver fields map to columns of matching names.
     */
    @Override
    protected ContentValues toContentValues(HitchBooking booking) {
        ContentValues values = null;
        if (booking != null) {
            values = new ContentValues();
            values.put("passengerId", booking.getPassengerId());
            values.put("passengerPhone", booking.getPassengerPhone());
            values.put("passengerCount", booking.getPassengerCount());
            values.put("passengerGender", booking.getPassengerGender());
            values.put("passengerAvatar", booking.getPassengerAvatar());
            values.put("passengerName", booking.getPassengerName());
            values.put("passengerRating", booking.getPassengerRating());
            values.put("passengerEmail", booking.getPassengerEmail());

            values.put("paymentTypeId", booking.getPaymentTypeId());

            values.put("bookingCode", booking.getBookingCode());
            values.put("bookingNotes", booking.getBookingNotes());
            values.put("bookingDistance", booking.getBookingDistance());
            values.put("bookingFare", booking.getBookingFare());
            values.put("bookingCurrencySymbol",
                    booking.getBookingCurrencySymbol());
            values.put("bookingTaxiTypeId",
                    booking.getBookingTaxiTypeId());
            values.put("bookingPaymentType",
                    booking.getBookingPaymentType());

            values.put("pickUpTime", booking.getPickUpTime());
            values.put("pickUpDistance", booking.getPickUpDistance());

            // Drop-off fields go into dropOff-prefixed columns, and pick-up fields below follow
            // the same pattern with the pickUp prefix.
            PointOfInterest dropOff = booking.getDropOff();

            values.put("dropOffFullAddress", dropOff.getFullAddress());
            values.put("dropOffAddress", dropOff.getAddress());
            values.put("dropOffCity", dropOff.getCity());
            values.put("dropOffId", dropOff.getUid());

            // The combined string is split back into latitude and longitude by parseLatLng in
            // fromCursor.
            values.put("dropOffLatlong",
                    LocationUtils.formatLatLng(dropOff.getLatitude(), dropOff.getLongitude()));

            PointOfInterest pickUp = booking.getPickUp();

            values.put("pickUpFullAddress", pickUp.getFullAddress());
            values.put("pickUpAddress", pickUp.getAddress());
            values.put("pickUpCity", pickUp.getCity());
            values.put("pickUpId", pickUp.getUid());

            values.put("pickUpLatlong",
                    LocationUtils.formatLatLng(pickUp.getLatitude(), pickUp.getLongitude()));

            values.put("driverId", booking.getDriverId());
            values.put("driverName", booking.getDriverName());
            values.put("driverPhone", booking.getDriverPhone());
            values.put("driverRating", booking.getDriverRating());
            values.put("driverEmail", booking.getDriverEmail());
            values.put("driverGender", booking.getDriverGender());
            values.put("driverAvatar", booking.getDriverAvatar());
            values.put("driverVehiclePlateNumber",
                    booking.getDriverVehiclePlateNumber());
            values.put("driverVehicleAvatar",
                    booking.getDriverVehicleAvatar());
            values.put("driverVehicleModel",
                    booking.getDriverVehicleModel());

            // stored as an integer flag
            if (booking.getSameGender()) {
                values.put("sameGender", 1);
            } else {
                values.put("sameGender", 0);
            }

            // The model's rating state is stored in the rateStatus column and read back as an int.
            values.put("rateStatus", booking.getRatingState());

            // The status is stored as the enum constant's name, so renaming a
            // HitchBookingStateEnum constant changes the text written here.
            values.put("bookingStatus", booking.getBookingStatus().name());
        }
        return values;
    }

    /**
     * Returns null for a null cursor. Otherwise it reads every column by name from the current
     * row, so column order in the projection does not matter. getColumnIndexOrThrow throws
     * IllegalArgumentException if any column is missing.
     */
    @Override
    protected HitchBooking fromCursor(Cursor cursor) {
        HitchBooking booking = null;
        if (cursor != null) {
            booking = new HitchBooking();

            booking.setPassengerId(cursor.getString(
                    cursor.getColumnIndexOrThrow("passengerId")));
            booking.setPassengerPhone(cursor.getString(
                    cursor.getColumnIndexOrThrow("passengerPhone")));
            booking.setPassengerCount(cursor.getInt(
                    cursor.getColumnIndexOrThrow("passengerCount")));
            booking.setPassengerGender(cursor.getString(
                    cursor.getColumnIndexOrThrow("passengerGender")));
            booking.setPassengerAvatar(cursor.getString(
                    cursor.getColumnIndexOrThrow("passengerAvatar")));
            booking.setPassengerName(cursor.getString(
                    cursor.getColumnIndexOrThrow("passengerName")));
            booking.setPassengerRating(cursor.getDouble(
                    cursor.getColumnIndexOrThrow("passengerRating")));
            booking.setPassengerEmail(cursor.getString(
                    cursor.getColumnIndexOrThrow("passengerEmail")));

            booking.setPaymentTypeId(cursor.getString(
                    cursor.getColumnIndexOrThrow("paymentTypeId")));

            booking.setBookingCode(cursor.getString(
                    cursor.getColumnIndexOrThrow("bookingCode")));
            booking.setBookingNotes(cursor.getString(
                    cursor.getColumnIndexOrThrow("bookingNotes")));
            booking.setBookingDistance(cursor.getDouble(
                    cursor.getColumnIndexOrThrow("bookingDistance")));
            booking.setBookingFare(cursor.getDouble(
                    cursor.getColumnIndexOrThrow("bookingFare")));
            booking.setBookingCurrencySymbol(cursor.getString(
                    cursor.getColumnIndexOrThrow("bookingCurrencySymbol")));
            booking.setBookingTaxiTypeId(cursor.getString(
                    cursor.getColumnIndexOrThrow("bookingTaxiTypeId")));
            booking.setBookingPaymentType(cursor.getString(
                    cursor.getColumnIndexOrThrow("bookingPaymentType")));

            booking.setPickUpTime(cursor.getLong(
                    cursor.getColumnIndexOrThrow("pickUpTime")));
            booking.setPickUpDistance(cursor.getDouble(
                    cursor.getColumnIndexOrThrow("pickUpDistance")));

            // parseLatLng yields latitude at index 0 and longitude at index 1. The PointOfInterest
            // constructor takes them after id, address, city and full address.
            double[] pickupLatLng = LocationUtils.parseLatLng(cursor.getString(
                    cursor.getColumnIndexOrThrow("pickUpLatlong")));

            // Only id, address, city, full address and coordinates are kept for each place; icon
            // and type are neither written nor read.
            booking.setPickUp(new PointOfInterest(cursor.getString(cursor.getColumnIndexOrThrow(
                    "pickUpId")),
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("pickUpAddress")),
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("pickUpCity")),
                    cursor.getString(cursor.getColumnIndexOrThrow(
                            "pickUpFullAddress")),
                    pickupLatLng[0], pickupLatLng[1]));

            double[] dropOffLatLng = LocationUtils.parseLatLng(cursor.getString(
                    cursor.getColumnIndexOrThrow("dropOffLatlong")));

            booking.setDropOff(new PointOfInterest(cursor.getString(cursor.getColumnIndexOrThrow(
                    "dropOffId")),
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("dropOffAddress")),
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("dropOffCity")),
                    cursor.getString(cursor.getColumnIndexOrThrow(
                            "dropOffFullAddress")),
                    dropOffLatLng[0], dropOffLatLng[1]));

            booking.setDriverId(cursor.getString(
                    cursor.getColumnIndexOrThrow("driverId")));
            booking.setDriverName(cursor.getString(
                    cursor.getColumnIndexOrThrow("driverName")));
            booking.setDriverPhone(cursor.getString(
                    cursor.getColumnIndexOrThrow("driverPhone")));
            booking.setDriverRating(cursor.getDouble(
                    cursor.getColumnIndexOrThrow("driverRating")));
            booking.setDriverEmail(cursor.getString(
                    cursor.getColumnIndexOrThrow("driverEmail")));
            booking.setDriverGender(cursor.getString(
                    cursor.getColumnIndexOrThrow("driverGender")));
            booking.setDriverAvatar(cursor.getString(
                    cursor.getColumnIndexOrThrow("driverAvatar")));
            booking.setDriverVehiclePlateNumber(
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("driverVehiclePlateNumber")));
            booking.setDriverVehicleModel(
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("driverVehicleModel")));
            booking.setDriverVehicleAvatar(
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("driverVehicleAvatar")));

            // The stored enum name string is passed straight to the setter.
            booking.setBookingStatus(cursor.getString(
                    cursor.getColumnIndexOrThrow("bookingStatus")));
            // Any non-zero value reads as true, which matches the 1 or 0 written by
            // toContentValues.
            booking.setSameGender(cursor.getInt(
                    cursor.getColumnIndexOrThrow("sameGender")) != 0);

            booking.setRatingState(cursor.getInt(
                    cursor.getColumnIndexOrThrow("rateStatus")));
        }
        return booking;
    }

    /**
     * The booking code is the row key, paired with the bookingCode column; the booking must be
     * non-null.
     */
    @Override
    protected String getId(HitchBooking booking) {
        return booking.getBookingCode();
    }

    @Override
    protected String getIdColumn() {
        return "bookingCode";
    }

    @Override
    protected Uri getContentUri() {
        return HitchBookingContentProvider.getContentUri();
    }

    @Override
    protected String getAuthority() {
        return HitchBookingContentProvider.getAuthority();
    }

}
