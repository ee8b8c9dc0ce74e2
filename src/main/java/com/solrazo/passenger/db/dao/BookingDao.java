/*
 * Stores Booking objects as rows behind BookingContentProvider and reads them back, using one
 * shared instance. Writes pass through the base class: insert2 and insertAll delete any row with
 * the same bookingId, then insert the ContentValues built by bookingToValues. Reads build a
 * selection string, call query2 and turn each cursor row back into a Booking with cursorToBooking.
 * The state-based queries share queryByStates, which puts a "status IN (...)" clause ahead of any
 * extra selection. attachContext must be called on the instance before any query or write, because
 * every provider call goes through the stored context.
 */
package com.solrazo.passenger.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.solrazo.passenger.db.providers.BookingContentProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.preferences.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Data access object for booking history and upcoming bookings.
 */
public final class BookingDao extends ContentProviderDao<Booking> {
    /**
     * Statuses treated as finished. getCompletedBookings, getFavoriteBookings and getBookingsSince
     * filter on this set.
     */
    private static final EnumSet<BookingStateEnum> completedStates = EnumSet.of(BookingStateEnum.CANCELLED_PASSENGER,
            BookingStateEnum.CANCELLED_OPERATOR, BookingStateEnum.CANCELLED_DRIVER, BookingStateEnum.COMPLETED,
            BookingStateEnum.COMPLETED_CUSTOMER);
    /**
     * Statuses of bookings still in progress. Only getRecentActiveBookings uses this set.
     */
    private static final EnumSet<BookingStateEnum> activeStates = EnumSet.of(BookingStateEnum.PENDING_NOMINATION,
            BookingStateEnum.BROADCAST, BookingStateEnum.BIDDING, BookingStateEnum.CONFIRMED,
            BookingStateEnum.CONFIRMED_STUCK, BookingStateEnum.AWARDED, BookingStateEnum.PICKING_UP,
            BookingStateEnum.DROPPING_OFF);
    /**
     * A single-state set, so getUpcomingAdvanceBookings can reuse queryByStates.
     */
    private static final EnumSet<BookingStateEnum> advanceAwardedStates = EnumSet.of(BookingStateEnum.ADVANCE_AWARDED);

    /**
     * Created eagerly when the class loads. The constructor is private, so this is the only
     * BookingDao, and its context stays null until attachContext is called.
     */
    protected static final BookingDao instance = new BookingDao();

    /**
     * Called by insert2 and insertAll in the base class for each Booking they write.
     */
    @Override
    protected ContentValues toContentValues(Booking t) {
        return bookingToValues(t);
    }

    /**
     * Called by query2 once for each cursor row, with the cursor already positioned on that row.
     */
    @Override
    protected Booking fromCursor(Cursor cursor) {
        return cursorToBooking(cursor);
    }

    /**
     * The base class deletes rows matching this id before inserting, so saving a booking again
     * replaces its old row instead of adding a copy.
     */
    @Override
    protected String getId(Booking t) {
        return bookingKey(t);
    }

    private BookingDao() {
        super();
    }

    public static BookingDao getInstance() {
        return instance;
    }

    /**
     * @param bookingId string id used to find Booking object in db
     * @return null if not found, else latest ONE booking
     */
    public Booking findByBookingId(String bookingId) {
        // A null or empty id returns null without touching the provider. Otherwise the first row
        // query2 returns is used, and no sort order is passed.
        Booking value = null;
        if (!TextUtils.isEmpty(bookingId)) {
            List<Booking> result = query2(
                    "bookingId = ?",
                    new String[]{bookingId}, null);
            if (result != null && result.size() != 0) {
                value = result.get(0);
            }
        }
        return value;
    }

    /**
     * Returns all completed {@link Booking}s on the device, ordered by {@code dateTime} field in
     * descending order (latest booking first).
     * <p/>
     * Completed {@link Booking}s are defined as ones with state of either {@link BookingStateEnum#CANCELLED_PASSENGER},
     * {@link BookingStateEnum#CANCELLED_OPERATOR}, {@link BookingStateEnum#CANCELLED_DRIVER},
     * {@link BookingStateEnum#COMPLETED} or {@link BookingStateEnum#COMPLETED_CUSTOMER}.
     *
     * @return Latest booking first
     */
    public List<Booking> getCompletedBookings() {
        // No extra selection, so this is the plain status IN query over the five completed states.
        return queryByStates(completedStates, null, null, "dateTime DESC");
    }

    /**
     * Returns only completed {@link Booking}s on the device, ordered by {@code dateTime} field in
     * descending order (latest booking first).
     * <p/>
     * Completed {@link Booking}s are defined as ones with state of either {@link BookingStateEnum#CANCELLED_PASSENGER},
     * {@link BookingStateEnum#CANCELLED_OPERATOR}, {@link BookingStateEnum#CANCELLED_DRIVER},
     * {@link BookingStateEnum#COMPLETED} or {@link BookingStateEnum#COMPLETED_CUSTOMER}
     * and mark as favourite.
     *
     * @return Latest booking first
     */
    public List<Booking> getFavoriteBookings() {
        // The favourite flag is stored in reservedInt02 as 1 or 0 (see bookingToValues), so the
        // argument "1" keeps only favourites among completed bookings.
        String[] selectionParams = new String[]{String.valueOf(1)};
        return queryByStates(completedStates, "reservedInt02 = ?", selectionParams, "dateTime DESC");
    }

    /**
     * Returns non-completed {@link Booking}s on the device whose {@code dateTime} is within the past 90 minutes
     * Ordered by {@code dateTime} field in descending order (latest booking first).
     * <p/>
     * Non-completed {@link Booking}s are defined as ones with state of
     * {@link BookingStateEnum#PENDING_NOMINATION}, {@link BookingStateEnum#BROADCAST}, {@link BookingStateEnum#BIDDING},
     * {@link BookingStateEnum#CONFIRMED}, {@link BookingStateEnum#CONFIRMED_STUCK}, {@link BookingStateEnum#AWARDED},
     * {@link BookingStateEnum#PICKING_UP} or {@link BookingStateEnum#DROPPING_OFF}.
     *
     * @return Latest booking first
     */
    public List<Booking> getRecentActiveBookings() {
        // recent booking is defined as booking within 90mins
        long cutOff = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(90);
        // dateTime holds the pickup time in epoch milliseconds. With now = 10,000,000 ms the
        // cutoff is 10,000,000 - 5,400,000 = 4,600,000, and active bookings whose pickup is at or
        // after that are returned.
        String[] selectionParams = new String[]{String.valueOf(cutOff)};
        return queryByStates(activeStates, "dateTime >= ?", selectionParams, "dateTime DESC");
    }

    /**
     * Returns completed bookings (not active ones) whose pickup time is at or after cutOff, an
     * epoch-millisecond value compared against dateTime, newest first.
     */
    public List<Booking> getBookingsSince(long cutOff) {
        String[] selectionParams = new String[]{String.valueOf(cutOff)};
        return queryByStates(completedStates, "dateTime >= ?", selectionParams, "dateTime DESC");
    }

    /**
     * Returns the most recent {@link Booking} regardless of state, or null if none is found
     *
     * @return latest booking or null, immediate and advance
     */
    public Booking getLatestBookingAny() {
        // Passing null makes getLatestBooking skip the advance/immediate filter and return the
        // newest row.
        return getLatestBooking(null);
    }

    /**
     * @param isAdvance null for latest of both types
     * @return latest booking immediate or advance
     */
    public Booking getLatestBooking(Boolean isAdvance) {
        // Loads every booking row, newest pickup first, and filters the advance flag in memory
        // instead of in SQL.
        List<Booking> result = query2(null, null,
                "dateTime DESC");

        Booking value = null;
        if (result != null && !result.isEmpty()) {
            // With a flag given, the first booking whose isAdvanceBooking equals it is the newest
            // of that kind, because the list is already sorted descending.
            if (isAdvance != null) {
                boolean match = false;
                for (Booking booking : result) {
                    match = (booking.isAdvanceBooking() == isAdvance);
                    if (match) {
                        value = booking;
                        break;
                    }
                }
                // match is still false only when the loop found nothing, for example every stored
                // booking being immediate while isAdvance is true.
                if (!match) {
                    return null; // intentional, none found
                }
            } else {
                // With no flag, the head of the descending list is the latest booking. An empty
                // result skips this block and null is returned.
                value = result.get(0);
            }
        }
        return value;
    }

    public List<Booking> getUpcomingAdvanceBookings() {
        // The window reaches 90 minutes into the past, so an advance booking stays upcoming until
        // 90 minutes after its pickup time. Sorting is ascending, so the soonest pickup comes
        // first.
        long threshold = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(90);
        // These two arguments fill the "advance = ?" and "dateTime > ?" placeholders in that
        // order. queryByStates places them after the status argument.
        String[] selectionParams = new String[]{String.valueOf(1), String.valueOf(threshold)};
        return queryByStates(advanceAwardedStates,
                "advance = ? AND dateTime > ?", selectionParams,
                "dateTime ASC");
    }

    /**
     * Builds "status IN (?, ...) " with one placeholder per state and appends " AND " plus
     * selection when one is given. The state values come first in the argument array, then
     * selectionArgs, matching the placeholder order. For the five completed states and "dateTime
     * >= ?" this gives "status IN (?, ?, ?, ?, ?)  AND dateTime >= ?" with six arguments. A null
     * state set returns an empty list without querying.
     */
    public List<Booking> queryByStates(EnumSet<BookingStateEnum> states,
                                       String selection, String[] selectionArgs, String sortOrder) {
        List<Booking> result = new ArrayList<>();

        if (states != null) {
            StringBuilder builder = new StringBuilder();
            // The index is only used to emit "status IN (?" for the first state and ", ?" for each
            // later one.
            for (int i = 0; i < states.size(); i++) {
                if (i == 0) {
                    builder.append("status");
                    builder.append(" IN (");
                    builder.append("?");
                } else {
                    builder.append(", ?");
                }
            }

            if (builder.length() > 0) {
                builder.append(") ");
            }

            // Each state is bound by its integer getValue, the same form bookingToValues writes to
            // the status column. Because every placeholder is the same, the EnumSet's iteration
            // order does not matter.
            String[] stateArgs = new String[states.size()];
            int idx = 0;
            for (BookingStateEnum state : states) {
                stateArgs[idx++] = String.valueOf(state.getValue());
            }

            if (!TextUtils.isEmpty(selection)) {
                builder.append(" AND ");
                builder.append(selection);
            }

            String[] args = stateArgs;
            // With no extra arguments the state arguments are used alone. Otherwise both arrays
            // are concatenated so the selection's placeholders follow the status ones.
            if (selectionArgs != null && selectionArgs.length > 0) {
                args = new String[stateArgs.length + selectionArgs.length];
                System.arraycopy(stateArgs, 0, args, 0, stateArgs.length);
                System.arraycopy(selectionArgs, 0, args, stateArgs.length, selectionArgs.length);
            }

            result = query2(builder.toString(), args, sortOrder);
        }

        return result;
    }

    /**
     * Returns null for a null booking, and insertAll skips null values. Booleans are stored as 1
     * or 0. getPickUp must be non-null because its fields are read unconditionally. The reserved
     * columns carry named fields: reservedInt01 no drop-off, 02 favourite, 03 show reverse, 04
     * cashless, reservedString01 promo code, 02 requested taxi type name, 03 vehicle model.
     * cursorToBooking reads the same mapping, so the two methods must change together.
     */
    protected ContentValues bookingToValues(Booking booking) {
        if (booking == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("advance", (booking.isAdvanceBooking()) ? 1 : 0);
        values.put("promotion", (booking.isPromo()) ? 1 : 0);
        values.put("bookingId", booking.getBookingId());
        values.put("comment", booking.getComment());
        // The dateTime column holds the pickup time, and every time filter and sort order in this
        // class relies on it.
        values.put("dateTime", booking.getPickUpTime());
        values.put("distance", booking.getDistance());
        values.put("driverId", booking.getDriverId());
        values.put("driverName", booking.getDriverName());
        values.put("driverPhone", booking.getDriverPhoneNum());
        values.put("driverFleetName", booking.getDriverFleetName());
        values.put("driverVirtualPhoneNumber", booking.getDriverVirtualPhoneNumber());
        values.put("driverPlateNum", booking.getDriverPlateNum());
        values.put("reservedString03", booking.getDriverVehicleModel());
        // The customer id is stored in the phoneNumber column and read back from it into
        // setCustomerId.
        values.put("phoneNumber", booking.getCustomerId());
        values.put("reservedInt01", (booking.getNoDropOff()) ? 1 : 0);
        // Drop-off columns are written only when the booking has a drop-off. The reservedInt01
        // flag tells cursorToBooking whether to read them.
        if (!booking.getNoDropOff()) {
            PointOfInterest poi = booking.getDropOff();
            values.put("dropOffFullAddress", poi.getFullAddress());
            values.put("dropOffAddress", poi.getAddress());
            values.put("dropOffCity", poi.getCity());
            values.put("dropOffId", poi.getUid());
            // Latitude and longitude are packed into one string by LocationUtils.formatLatLng, and
            // cursorToBooking splits them back with parseLatLng.
            values.put("dropOffLatlong", LocationUtils.formatLatLng(poi.getLatitude(), poi.getLongitude()));
        }
        values.put("currencySymbol", booking.getCurrencySymbol());
        values.put("fareLower", booking.getFareLower());
        values.put("fareUpper", booking.getFareUpper());
        values.put("tip", booking.getTipsValue());
        values.put("taxiTypeId", booking.getTaxiTypeId());
        PointOfInterest pickUp = booking.getPickUp();
        values.put("pickUpFullAddress", pickUp.getFullAddress());
        values.put("pickUpAddress", pickUp.getAddress());
        values.put("pickUpCity", pickUp.getCity());
        values.put("pickUpId", pickUp.getUid());
        values.put("pickUpLatlong", LocationUtils.formatLatLng(pickUp.getLatitude(), pickUp.getLongitude()));
        values.put("rating", booking.getRating());
        values.put("remarks", booking.getRemarks());
        // The state is stored as its integer value, and cursorToBooking turns it back into the
        // enum with BookingStateEnum.getByValue.
        values.put("status", booking.getState().getValue());
        values.put("paymentTypeID", booking.getPaymentTypeID());

        String[] content = booking.getDriverCashlessPaymentMethod();
        // The array is stored as a JSON array string. When it is null the column is left out, and
        // cursorToBooking then skips it because the text is empty.
        if (content != null) {
            values.put("driverCashlessPaymentMethod", GsonHolder.getGson().toJson(content));
        }

        values.put("reservedInt02", (booking.isFavorite()) ? 1 : 0);
        values.put("reservedInt03", (booking.isShowReverse()) ? 1 : 0);
        values.put("reservedInt04", (booking.isCashless()) ? 1 : 0);
        values.put("reservedString01", booking.getPromoCode());
        values.put("userGroupId", booking.getUserGroupId());
        values.put("expenseTag", booking.getExpenseTag());
        values.put("expenseCode", booking.getExpenseCode());
        values.put("sendReceiptToConcur", booking.isSendReceiptToConcur() ? 1 : 0);
        values.put("paidByGroup", booking.isPaidByGroup() ? 1 : 0);
        values.put("expenseDescription", booking.getExpenseDescription());
        values.put("reservedString02", booking.getRequestedTaxiTypeName());
        return values;
    }

    /**
     * Reads the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException if the
     * provider's projection lacks any of these columns. A null cursor yields null.
     */
    protected Booking cursorToBooking(Cursor c) {
        if (c == null) {
            return null;
        }

        Booking booking = new Booking();

        booking.setAdvanceBooking(c.getInt(c.getColumnIndexOrThrow("advance")) != 0);
        booking.setPromo(c.getInt(c.getColumnIndexOrThrow("promotion")) != 0);


        booking.setBookingId(c.getString(c.getColumnIndexOrThrow("bookingId")));
        booking.setComment(c.getString(c.getColumnIndexOrThrow("comment")));
        booking.setCustomerId(c.getString(c.getColumnIndexOrThrow("phoneNumber")));
        booking.setPickUpTime(c.getLong(c.getColumnIndexOrThrow("dateTime")));
        booking.setDistance(c.getDouble(c.getColumnIndexOrThrow("distance")));
        booking.setCurrencySymbol(c.getString(c.getColumnIndexOrThrow("currencySymbol")));
        booking.setFareLower(c.getInt(c.getColumnIndexOrThrow("fareLower")));
        booking.setFareUpper(c.getInt(c.getColumnIndexOrThrow("fareUpper")));
        booking.setTipsValue(c.getInt(c.getColumnIndexOrThrow("tip")));
        booking.setTaxiTypeId(c.getString(c.getColumnIndexOrThrow("taxiTypeId")));
        booking.setFavorite(c.getInt(c.getColumnIndexOrThrow("reservedInt02")) != 0);
        booking.setShowReverse(c.getInt(c.getColumnIndexOrThrow("reservedInt03")) != 0);
        booking.setCashless(c.getInt(c.getColumnIndexOrThrow("reservedInt04")) != 0);
        booking.setPromoCode(c.getString(c.getColumnIndexOrThrow("reservedString01")));
        booking.setUserGroupId(c.getInt(c.getColumnIndexOrThrow("userGroupId")));
        booking.setExpenseTag(c.getString(c.getColumnIndexOrThrow("expenseTag")));
        booking.setExpenseCode(c.getString(c.getColumnIndexOrThrow("expenseCode")));
        booking.setSendReceiptToConcur(c.getInt(c.getColumnIndexOrThrow("sendReceiptToConcur")) != 0);
        booking.setPaidByGroup(c.getInt(c.getColumnIndexOrThrow("paidByGroup")) != 0);
        booking.setExpenseDescription(c.getString(c.getColumnIndexOrThrow("expenseDescription")));
        booking.setRequestedTaxiTypeName(c.getString(c.getColumnIndexOrThrow("reservedString02")));

        // Index 0 is latitude and index 1 is longitude, the order in which bookingToValues passed
        // them to formatLatLng.
        double[] latLng = LocationUtils.parseLatLng(c.getString(c.getColumnIndexOrThrow("pickUpLatlong")));
        PointOfInterest pickUp = new PointOfInterest(c.getString(c.getColumnIndexOrThrow("pickUpId")),
                c.getString(c.getColumnIndexOrThrow("pickUpAddress")),
                c.getString(c.getColumnIndexOrThrow("pickUpCity")),
                c.getString(c.getColumnIndexOrThrow("pickUpFullAddress")),
                latLng[0], latLng[1]);
        booking.setPickUp(pickUp);

        // Drop-off is rebuilt only when the reservedInt01 flag is 0. Bookings saved without one
        // keep no drop-off point.
        boolean noDropOff = c.getInt(c.getColumnIndexOrThrow("reservedInt01")) != 0;
        if (!noDropOff) {
            double[] latLong = LocationUtils.parseLatLng(c.getString(c.getColumnIndexOrThrow("dropOffLatlong")));
            PointOfInterest dropOff = new PointOfInterest(c.getString(c.getColumnIndexOrThrow("dropOffId")),
                    c.getString(c.getColumnIndexOrThrow("dropOffAddress")),
                    c.getString(c.getColumnIndexOrThrow("dropOffCity")),
                    c.getString(c.getColumnIndexOrThrow("dropOffFullAddress")),
                    latLong[0], latLong[1]);
            booking.setDropOff(dropOff);
        }

        booking.setDriverId(c.getString(c.getColumnIndexOrThrow("driverId")));
        booking.setDriverName(c.getString(c.getColumnIndexOrThrow("driverName")));
        booking.setDriverPhoneNum(c.getString(c.getColumnIndexOrThrow("driverPhone")));
        booking.setDriverFleetName(c.getString(c.getColumnIndexOrThrow("driverFleetName")));
        booking.setDriverVirtualPhoneNumber(c.getString(c.getColumnIndexOrThrow("driverVirtualPhoneNumber")));
        booking.setDriverPlateNum(c.getString(c.getColumnIndexOrThrow("driverPlateNum")));
        booking.setDriverVehicleModel(c.getString(c.getColumnIndexOrThrow("reservedString03")));
        booking.setRating(c.getInt(c.getColumnIndexOrThrow("rating")));
        booking.setRemarks(c.getString(c.getColumnIndexOrThrow("remarks")));
        booking.setState(BookingStateEnum.getByValue(c.getInt(c.getColumnIndexOrThrow("status"))));
        booking.setPaymentTypeID(c.getString(c.getColumnIndexOrThrow("paymentTypeID")));

        // Empty or missing JSON leaves the cashless methods unset. Malformed JSON is logged and
        // the booking is still returned without them.
        String cashlessPaymentMethodJSONString = c.getString(c.getColumnIndexOrThrow("driverCashlessPaymentMethod"));
        try {
            if (!TextUtils.isEmpty(cashlessPaymentMethodJSONString)) {
                String[] content = GsonHolder.getGson().fromJson(cashlessPaymentMethodJSONString, String[].class);
                booking.setDriverCashlessPaymentMethod(content);
            }
        } catch (JsonSyntaxException e) {
            Logger.logException(e);
        }

        return booking;
    }

    /**
     * This id must match the bookingId column named by getIdColumn, because the base class deletes
     * by that column before each insert.
     */
    protected String bookingKey(Booking booking) {
        return booking.getBookingId();
    }

    @Override
    protected String getIdColumn() {
        return "bookingId";
    }

    /**
     * This URI is used for queries, single inserts and deletes, and batch operations.
     */
    @Override
    protected Uri getContentUri() {
        return BookingContentProvider.getContentUri();
    }

    /**
     * The base class passes this authority to applyBatch for insertAll and the batch deletes.
     */
    @Override
    protected String getAuthority() {
        return BookingContentProvider.getAuthority();
    }
}
