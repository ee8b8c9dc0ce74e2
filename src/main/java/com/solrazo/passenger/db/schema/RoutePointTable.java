/*
 * Defines the SQLite "RoutePoint" table of timestamped coordinates tied to a bookingId text value.
 * On upgrade from old versions 1–9 it drops and recreates the table, discarding every stored
 * point.
 */
package com.solrazo.passenger.db.schema;

import android.database.sqlite.SQLiteDatabase;

import com.solrazo.passenger.preferences.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class RoutePointTable {
    private static final String TAG = RoutePointTable.class.getSimpleName();

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append("RoutePoint");

        sb.append(" (").append("_id").append(" integer primary key autoincrement, ");
        sb.append("bookingId").append(" text, ");
        // SQLite gives the declared type "double" REAL affinity. "long" contains none of the words
        // SQLite looks for, so it gets NUMERIC affinity, and whole-number values stored there are
        // kept as integers.
        sb.append("latitude").append(" double, ");
        sb.append("longitude").append(" double, ");
        sb.append("dateTime").append(" long ");

        sb.append(")");

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sb.toString());
        } else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db,sb.toString() );
        }
    }

    /**
     * Old versions 10 and up match no case and leave the table and its rows untouched, and
     * newVersion appears only in the log message.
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
                Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                String sql = "DROP TABLE IF EXISTS RoutePoint";

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

                createTable(db);
                break;
        }
    }
}
