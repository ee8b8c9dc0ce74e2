/*
 * Defines the SQLite "Cache" table of key/value text rows with an update_time column. On any
 * upgrade it drops and recreates the table, so every cached row is lost whatever the versions are.
 */
package com.solrazo.passenger.db.schema;

import android.database.sqlite.SQLiteDatabase;

import com.solrazo.passenger.preferences.Logger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class CacheTable {

    private static final String TAG = CacheTable.class.getSimpleName();

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("Cache");

        sb.append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("key").append(" TEXT, ");
        sb.append("value").append(" TEXT, ");
        // update_time is declared TEXT, so sorting or comparing it works on strings, not numbers.
        sb.append("update_time").append(" TEXT");

        sb.append(")");

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sb.toString());
        } else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db,sb.toString() );
        }
    }

    /**
     * There is no switch on oldVersion: every call drops and rebuilds the table, and the versions
     * serve only the log message.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        String sql = "DROP TABLE IF EXISTS Cache";

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
        }

        createTable(db);
    }
}
