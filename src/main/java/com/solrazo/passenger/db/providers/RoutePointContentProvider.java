/*
 * Gives ContentProvider access to the RoutePoint table, where code 3 URIs select the points whose
 * bookingId equals the last path segment. Query, insert and delete match the URI, take a database
 * from the AppDatabaseHelper set in onCreate, and notify observers of the request URI after a
 * write. Insert returns null instead of a row URI when the insert reports -1, and every update is
 * refused.
 */
package com.solrazo.passenger.db.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.db.helper.AppDatabaseHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class RoutePointContentProvider extends ContentProvider{
    /**
     * Static, so all instances share it: "RoutePoint/_ID/3" gives 2 and "RoutePoint/88" gives 3.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private AppDatabaseHelper dbHelper;

    /**
     * Adds the three patterns to the shared matcher on each construction; "#" takes digits only,
     * and "*" takes one segment.
     */
    public RoutePointContentProvider() {
        uriMatcher.addURI(RoutePointContentProvider.getAuthority(), "RoutePoint", 1);
        uriMatcher.addURI(RoutePointContentProvider.getAuthority(), "RoutePoint/_ID/#", 2);
        uriMatcher.addURI(RoutePointContentProvider.getAuthority(), "RoutePoint/*", 3);
    }

    /**
     * For an applicationId of a.b this gives a.b.model.db.RoutePointContentProvider.
     */
    public static String getAuthority() {
        return BuildConfigValues.applicationId + ".model.db." + RoutePointContentProvider.class.getSimpleName();
    }

    public static Uri getContentUri() {
        return Uri.parse("content://" + getAuthority() + "/" + "RoutePoint");
    }

    @Override
    public synchronized boolean onCreate() {
        dbHelper = AppDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch(uriMatcher.match(uri)){
            case 1:
                // select all
                builder.setTables("RoutePoint");
                break;
            case 2:
                // select by id
                builder.setTables("RoutePoint");
                builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case 3:
                // select by bookingId
                builder.setTables("RoutePoint");
                // Example: RoutePoint/88 gives bookingId='88', so every row with that bookingId is
                // returned.
                builder.appendWhere("bookingId=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets notifyChange on write URIs prompt holders of this cursor to re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase dbConn = dbHelper.getWritableDatabase();
        Uri returnUri = null;

        try {
            switch (uriType) {
                case 1:
                    long id = SQLiteInstrumentation.insert(dbConn, "RoutePoint", null, values);
                    // Sent before the id is checked, so it also fires when the insert failed.
                    getContext().getContentResolver().notifyChange(uri, null);
                    // A -1 from the insert yields null; otherwise id 5 gives
                    // ".../RoutePoint/_ID/5", which matches code 2.
                    returnUri = id == -1 ? null : Uri.parse(uri + "/_ID/" + id);
                    break;
                default: {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            }
        }
        catch(RuntimeException e) {
            throw e;
        }

        return returnUri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase dbConn = dbHelper.getWritableDatabase();
        String whereClause = null;
        String id = null;
        int rowsDeleted = 0;

        try {
            switch (uriType) {
                case 1:
                    // A null or empty selection removes every route point.
                    rowsDeleted = SQLiteInstrumentation.delete(dbConn, "RoutePoint", selection, selectionArgs);
                    break;
                case 2:
                    id = uri.getLastPathSegment();
                    // For a null or empty selection, the key becomes the only bound argument and
                    // replaces the caller's selectionArgs.
                    if(TextUtils.isEmpty(selection)) {
                        selection = "_id= ?";
                        selectionArgs = new String[] { id };
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "RoutePoint", selection, selectionArgs);
                    } else {
                        whereClause = "_id=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "RoutePoint", whereClause, selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    if(TextUtils.isEmpty(selection)) {
                        selection = "bookingId= ?";
                        selectionArgs = new String[] { id };
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "RoutePoint", selection, selectionArgs);
                    } else {
                        // The key is inlined, escaped: RoutePoint/88 with "seq>?" deletes where
                        // "bookingId='88' and seq>?", and the caller's args fill seq>?.
                        whereClause = "bookingId=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "RoutePoint", whereClause, selectionArgs);
                    }
                    break;
                default: {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            }
            // Sent for every matched URI, even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch(RuntimeException e) {
            throw e;
        }

        return rowsDeleted;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
