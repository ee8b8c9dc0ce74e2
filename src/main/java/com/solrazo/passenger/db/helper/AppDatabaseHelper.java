/*
 * Opens one shared SQLite database at schema version 13 and hands each table's creation and
 * migration to that table's schema class. Both the create path and the upgrade path call the same
 * five classes in the same order.
 */
package com.solrazo.passenger.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrazo.passenger.db.schema.BookingTable;
import com.solrazo.passenger.db.schema.CacheTable;
import com.solrazo.passenger.db.schema.HitchBookingTable;
import com.solrazo.passenger.db.schema.PointOfInterestTable;
import com.solrazo.passenger.db.schema.RoutePointTable;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static AppDatabaseHelper instance;
    /**
     * Synchronized lazy singleton, so every provider and caller shares one helper and its
     * connection; the context from the first call is the one kept, and later contexts are ignored.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if(instance == null){
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    private AppDatabaseHelper(Context context) {
        // Raising this version makes existing installs run onUpgrade with the old and new numbers.
        super(context, "zalnonia.db", null, 13);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        BookingTable.createTable(sqLiteDatabase);
        PointOfInterestTable.createTable(sqLiteDatabase);
        RoutePointTable.createTable(sqLiteDatabase);
        HitchBookingTable.createTable(sqLiteDatabase);
        CacheTable.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        BookingTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        PointOfInterestTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        RoutePointTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        HitchBookingTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        CacheTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }
}
