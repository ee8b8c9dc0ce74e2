/*
 * Defines and migrates the SQLite "Booking" table, whose rows hold pickup and drop-off places, a
 * fare range, driver details, rating, expense fields and spare reserved columns. createTable
 * builds one CREATE TABLE statement and runs it on the caller's open database. onUpgrade either
 * drops and rebuilds the table or appends columns with ALTER TABLE, depending on the old schema
 * version, and addColumn only formats the ALTER text it runs. Neither static method keeps any
 * state between calls.
 */
package com.solrazo.passenger.db.schema;

import android.database.sqlite.SQLiteDatabase;

import com.solrazo.passenger.preferences.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class BookingTable {

    private static final String TAG = BookingTable.class.getSimpleName();

    /**
     * Columns that onUpgrade adds with ALTER (the expense fields, userGroupId, sendReceiptToConcur
     * and paidByGroup) also appear here. A new column therefore needs a line here and an ALTER
     * step in onUpgrade.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("Booking");

        sb.append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("bookingId").append(" TEXT, ");
        sb.append("name").append(" TEXT, ");
        sb.append("phoneNumber").append(" TEXT, ");
        sb.append("dateTime").append(" INTEGER, ");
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
        sb.append("advance").append(" INTEGER, ");
        sb.append("promotion").append(" INTEGER, ");
        sb.append("remarks").append(" TEXT, ");
        sb.append("distance").append(" REAL, ");
        sb.append("currencySymbol").append(" TEXT, ");
        sb.append("fareUpper").append(" INTEGER, ");
        sb.append("fareLower").append(" INTEGER, ");
        sb.append("tip").append(" INTEGER, ");


        sb.append("taxiTypeId").append(" TEXT, ");
        sb.append("status").append(" INTEGER, ");
        sb.append("driverId").append(" TEXT, ");

        sb.append("driverName").append(" TEXT, ");
        sb.append("driverPhone").append(" TEXT, ");
        sb.append("driverFleetName").append(" TEXT, ");
        sb.append("driverVirtualPhoneNumber").append(" TEXT, ");

        sb.append("driverPlateNum").append(" TEXT, ");
        sb.append("driverCashlessPaymentMethod").append(" TEXT, ");
        sb.append("rating").append(" INTEGER, ");
        sb.append("comment").append(" TEXT, ");

        sb.append("paymentTypeID").append(" TEXT, ");

        sb.append("reservedString01").append(" TEXT, ");
        sb.append("reservedString02").append(" TEXT, ");
        sb.append("reservedString03").append(" TEXT, ");

        sb.append("userGroupId").append(" INTEGER, ");
        sb.append("expenseTag").append(" TEXT, ");
        sb.append("expenseCode").append(" TEXT, ");
        sb.append("expenseDescription").append(" TEXT, ");
        sb.append("sendReceiptToConcur").append(" INTEGER, ");
        sb.append("paidByGroup").append(" INTEGER, ");

        sb.append("reservedInt01").append(" INTEGER, ");
        sb.append("reservedInt02").append(" INTEGER, ");
        sb.append("reservedInt03").append(" INTEGER, ");
        // The last column has no trailing ", " because the closing parenthesis follows, so adding
        // a column after it means adding a comma here.
        sb.append("reservedInt04").append(" INTEGER");

        sb.append(")");

        // db's declared type is SQLiteDatabase, so any non-null db takes the else branch, and the
        // statement runs through SQLiteInstrumentation.execSQL with the same database and SQL
        // text.
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sb.toString());
        } else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db,sb.toString() );
        }
    }

    /**
     * Only oldVersion picks the migration, and newVersion appears only in the log message.
     * Versions 1–8 lose every stored booking, and from 9 on the rows are kept while columns are
     * appended. An oldVersion outside 1–12 matches no case and leaves the table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String sql;
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                sql = "DROP TABLE IF EXISTS Booking";

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

                // Rebuilding with createTable already gives the full current column set. That is
                // why this path breaks instead of falling into the ALTER steps below, where SQLite
                // would reject adding columns that already exist.
                createTable(db);
                break;

            // No break follows this group or the next, so each old version runs its own step and
            // every later one. For example, oldVersion 9 adds expenseTag, expenseCode and
            // expenseDescription, then userGroupId and sendReceiptToConcur, then paidByGroup,
            // which is six ALTERs. oldVersion 12 adds only paidByGroup.
            case 9:
                // The DEFAULT clause is appended after the type, so existing rows read expenseTag
                // as 'PERSONAL'. expenseCode and expenseDescription get no default and read as
                // NULL.
                sql = addColumn("expenseTag", "TEXT") + " DEFAULT 'PERSONAL'";

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

                sql = addColumn("expenseCode", "TEXT");

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

                sql = addColumn("expenseDescription", "TEXT");

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

            // Versions 10 and 11 share this step, so both gain userGroupId and
            // sendReceiptToConcur, and then paidByGroup below.
            case 10:
            case 11:
                sql = addColumn("userGroupId", "INTEGER") + " DEFAULT 0";

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

                sql = addColumn("sendReceiptToConcur", "INTEGER") + " DEFAULT 0";

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

            case 12:
                sql = addColumn("paidByGroup", "INTEGER") + " DEFAULT 0";

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }
        }
    }

    /**
     * Builds "ALTER TABLE Booking ADD COLUMN <column> <type>" with no quoting, so both arguments
     * must be plain SQL words. Callers append any DEFAULT themselves, e.g.
     * addColumn("paidByGroup", "INTEGER") + " DEFAULT 0".
     */
    private static String addColumn(String column, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append("Booking")
                .append(" ADD COLUMN ").append(column).append(" ").append(type);
        return sb.toString();
    }

}
