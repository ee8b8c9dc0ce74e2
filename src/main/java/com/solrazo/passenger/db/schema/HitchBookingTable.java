/*
 * Defines and migrates the SQLite "HitchBooking" table, with one row per booking holding
 * passenger, route, fare, driver and vehicle details plus four reserved text columns. createTable
 * builds the CREATE TABLE statement and runs it on the given database. onUpgrade drops and
 * rebuilds the table for old versions 1 through 9 and leaves it alone for any other version. The
 * class keeps no state beyond its log tag.
 */
package com.solrazo.passenger.db.schema;

import android.database.sqlite.SQLiteDatabase;

import com.solrazo.passenger.preferences.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class HitchBookingTable {
    private static final String TAG = HitchBookingTable.class.getSimpleName();

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("HitchBooking");

        sb.append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("passengerId").append(" TEXT, ");
        sb.append("passengerPhone").append(" TEXT, ");
        sb.append("passengerCount").append(" INTEGER, ");
        sb.append("passengerGender").append(" TEXT, ");
        sb.append("passengerAvatar").append(" TEXT, ");
        sb.append("passengerName").append(" TEXT, ");
        // passengerRating, like driverRating below, is TEXT, so ratings are stored and compared as
        // strings rather than numbers.
        sb.append("passengerRating").append(" TEXT, ");
        sb.append("passengerEmail").append(" TEXT, ");
        sb.append("paymentTypeId").append(" TEXT, ");
        sb.append("bookingCode").append(" TEXT, ");
        sb.append("bookingNotes").append(" TEXT, ");
        // bookingDistance, bookingFare and pickUpDistance are REAL, so fractional values keep
        // their decimals, unlike the Booking table's INTEGER fare columns.
        sb.append("bookingDistance").append(" REAL, ");
        sb.append("bookingFare").append(" REAL, ");
        sb.append("bookingCurrencySymbol").append(" TEXT, ");
        sb.append("bookingTaxiTypeId").append(" TEXT, ");
        sb.append("bookingPaymentType").append(" TEXT, ");
        sb.append("pickUpTime").append(" INTEGER, ");
        sb.append("pickUpDistance").append(" REAL, ");
        sb.append("pickUpId").append(" TEXT, ");
        sb.append("pickUpAddress").append(" TEXT, ");
        sb.append("pickUpCity").append(" TEXT, ");
        sb.append("pickUpFullAddress").append(" TEXT, ");
        sb.append("pickUpLatlong").append(" TEXT, ");
        sb.append("dropOffId").append(" TEXT, ");
        sb.append("dropOffAddress").append(" TEXT, ");
        sb.append("dropOffCity").append(" TEXT, ");
        sb.append("dropOffFullAddress").append(" TEXT, ");
        sb.append("dropOffLatlong").append(" TEXT, ");
        sb.append("bookingStatus").append(" TEXT, ");
        sb.append("driverId").append(" TEXT, ");
        sb.append("driverName").append(" TEXT, ");
        sb.append("driverPhone").append(" TEXT, ");
        sb.append("driverRating").append(" TEXT, ");
        sb.append("driverEmail").append(" TEXT, ");
        sb.append("driverGender").append(" TEXT, ");
        sb.append("driverAvatar").append(" TEXT, ");
        sb.append("driverVehiclePlateNumber").append(" TEXT, ");
        sb.append("driverVehicleAvatar").append(" TEXT, ");
        sb.append("driverVehicleModel").append(" TEXT, ");
        sb.append("sameGender").append(" INTEGER, ");
        sb.append("rateStatus").append(" INTEGER, ");

        sb.append("reservedString01").append(" TEXT, ");
        sb.append("reservedString02").append(" TEXT, ");
        sb.append("reservedString03").append(" TEXT, ");
        // The final column has no trailing comma because ")" follows; a column added after it
        // needs one here.
        sb.append("reservedString04").append(" TEXT");

        sb.append(")");

        // Because db is typed SQLiteDatabase, a non-null db always goes through
        // SQLiteInstrumentation.execSQL with the same SQL.
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sb.toString());
        } else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db,sb.toString() );
        }
    }

    /**
     * Only oldVersion picks the action. Versions 1–9 lose every stored row through the drop and
     * rebuild. Version 10 and above, or 0 and below, match no case and keep the table as it is, so
     * a later schema change needs a new case here.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                String sql = "DROP TABLE IF EXISTS HitchBooking";

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

                // Recreating from createTable yields the whole current column set in one step, so
                // no column-by-column migration follows.
                createTable(db);
                break;
        }
    }
}
