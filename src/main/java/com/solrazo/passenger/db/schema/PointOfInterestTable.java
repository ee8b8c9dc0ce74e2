/*
 * Defines and migrates the SQLite "PointOfInterest" table of places, each with a text id, address
 * parts, latlng text, icon, integer type and eight reserved columns. createTable runs a single
 * CREATE TABLE on the given database. onUpgrade rebuilds the table for old versions 1–9 and adds
 * the icon column for version 10, using addColumn to format the ALTER text.
 */
package com.solrazo.passenger.db.schema;

import android.database.sqlite.SQLiteDatabase;

import com.solrazo.passenger.preferences.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class PointOfInterestTable {
private static final String TAG = PointOfInterestTable.class.getSimpleName();
    
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("PointOfInterest");

        sb.append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        // This id is a separate TEXT value beside the auto-increment _id key, and no constraint
        // here makes it unique, so duplicate ids can be stored.
        sb.append("id").append(" TEXT, ");
        sb.append("address").append(" TEXT, ");
        sb.append("city").append(" TEXT, ");
        sb.append("full_address").append(" TEXT, ");
        sb.append("latlng").append(" TEXT, ");
        sb.append("icon").append(" TEXT, ");
        sb.append("type").append(" INTEGER, ");

        sb.append("reservedString01").append(" TEXT, ");
        sb.append("reservedString02").append(" TEXT, ");
        sb.append("reservedString03").append(" TEXT, ");
        sb.append("reservedString04").append(" TEXT, ");

        sb.append("reservedInt01").append(" INTEGER, ");
        sb.append("reservedInt02").append(" INTEGER, ");
        sb.append("reservedInt03").append(" INTEGER, ");
        sb.append("reservedInt04").append(" INTEGER");

        sb.append(")");

        // db is typed SQLiteDatabase, so a non-null db always takes the
        // SQLiteInstrumentation.execSQL branch.
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sb.toString());
        } else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db,sb.toString() );
        }
    }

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
            case 9:
                Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                sql = "DROP TABLE IF EXISTS PointOfInterest";

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }

                // The rebuilt table already has icon, which is why this path breaks before case
                // 10's ALTER.
                createTable(db);
                break;

            // Version 10 keeps its rows and gains only icon, which reads as NULL for existing
            // rows. Versions 11 and up match no case.
            case 10:
                sql = addColumn("icon", "TEXT");

                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
                }
        }
    }

    /**
     * Formats "ALTER TABLE PointOfInterest ADD COLUMN <column> <type>" with no quoting or DEFAULT,
     * e.g. ("icon", "TEXT") gives "ALTER TABLE PointOfInterest ADD COLUMN icon TEXT".
     */
    private static String addColumn(String column, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append("PointOfInterest")
                .append(" ADD COLUMN ").append(column).append(" ").append(type);
        return sb.toString();
    }
}
