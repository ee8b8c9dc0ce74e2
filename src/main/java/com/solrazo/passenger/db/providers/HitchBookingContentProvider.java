/*
 * Exposes the HitchBooking SQLite table through the Android ContentProvider interface and routes
 * each request by URI pattern. The matcher maps the table URI to code 1 (the whole table, filtered
 * only by the caller's selection), an "_ID/<digits>" URI to code 2 (one row by _id) and any single
 * extra segment to code 3 (rows by bookingCode). Query, insert, delete and update each match the
 * URI, then take a database from the AppDatabaseHelper stored by onCreate; the write paths then
 * notify observers of the request URI. applyBatch runs a list of operations inside one transaction
 * on that database.
 */
package com.solrazo.passenger.db.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.db.helper.AppDatabaseHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class HitchBookingContentProvider extends ContentProvider{

    private static final String logTag = HitchBookingContentProvider.class.getSimpleName();

    /**
     * Static, so every instance of the provider shares it. UriMatcher compares segment by segment:
     * "HitchBooking/_ID/5" gives 2, "HitchBooking/AB12" gives 3, and "HitchBooking/_ID/x" gives no
     * match, because it has three segments and the last one is not digits.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Assigned in onCreate; every query and write reads it, so they rely on onCreate having run
     * first.
     */
    private AppDatabaseHelper dbHelper;

    /**
     * Each time an instance is built, the three patterns are added to the static matcher; "#"
     * accepts only digits and "*" accepts any text in exactly one segment.
     */
    public HitchBookingContentProvider() {
        uriMatcher.addURI(HitchBookingContentProvider.getAuthority(), "HitchBooking", 1);
        uriMatcher.addURI(HitchBookingContentProvider.getAuthority(), "HitchBooking/_ID/#", 2);
        uriMatcher.addURI(HitchBookingContentProvider.getAuthority(), "HitchBooking/*", 3);
    }

    /**
     * Built from the build's application id: for an applicationId of a.b it is
     * a.b.model.db.HitchBookingContentProvider. The matcher patterns and getContentUri both depend
     * on it.
     */
    public static String getAuthority() {
        return BuildConfigValues.applicationId + ".model.db." + HitchBookingContentProvider.class.getSimpleName();
    }

    /**
     * The base URI, which maps to code 1; append "/_ID/<n>" for one row or "/<bookingCode>" for a
     * booking code.
     */
    public static Uri getContentUri() {
        return Uri.parse("content://" + getAuthority() + "/" + "HitchBooking");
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
                // select all with given criteria
                builder.setTables("HitchBooking");
                break;
            case 2:
                // select by id
                builder.setTables("HitchBooking");
                // sqlEscapeString wraps the segment in single quotes and doubles any quote inside
                // it, so "42" becomes '42' in the WHERE.
                builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case 3:
                // select by bookingCode
                builder.setTables("HitchBooking");
                // Example: HitchBooking/AB'1 filters on bookingCode='AB''1'.
                builder.appendWhere("bookingCode=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so the notifyChange calls in insert, update and
        // delete can prompt holders of the cursor to re-query.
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
                    // The new row id; by SQLiteDatabase.insert's contract it is -1 when no row was
                    // inserted.
                    long id = SQLiteInstrumentation.insert(dbConn, "HitchBooking", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    returnUri = Uri.parse(uri + "/_ID/" + id);
                    break;
                // Only the table URI accepts inserts; row and bookingCode URIs land here and
                // throw.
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
                    // With a null or empty selection, every row in the table is removed, because
                    // SQLite deletes all rows when no WHERE is given.
                    rowsDeleted = SQLiteInstrumentation.delete(dbConn, "HitchBooking", selection, selectionArgs);
                    break;
                case 2:
                    id = uri.getLastPathSegment();
                    // With no caller selection, the key becomes the only "?" and replaces any
                    // selectionArgs the caller passed; StringUtils.isEmpty treats null and ""
                    // alike.
                    if(StringUtils.isEmpty(selection)) {
                        selection = "_id= ?";
                        selectionArgs = new String[] { id };
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "HitchBooking", selection, selectionArgs);
                    } else {
                        // The key is inlined as an escaped literal so the caller's selectionArgs
                        // still line up with the placeholders in their own selection. For example,
                        // id 42 with "status=?" gives "_id='42' and status=?".
                        whereClause = "_id=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "HitchBooking", whereClause, selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    // Same two branches as code 2, keyed on the bookingCode from the last segment.
                    if(StringUtils.isEmpty(selection)) {
                        selection = "bookingCode= ?";
                        selectionArgs = new String[] { id };
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "HitchBooking", selection, selectionArgs);
                    } else {
                        whereClause = "bookingCode=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "HitchBooking", whereClause, selectionArgs);
                    }
                    break;
                default: {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            }
            // Sent for every matched URI, even when rowsDeleted is 0.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch(RuntimeException e) {
            throw e;
        }

        return rowsDeleted;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase dbConn = dbHelper.getWritableDatabase();
        String whereClause = null;
        String id = null;
        int rowsUpdated = 0;
        try {
            switch (uriType) {
                case 1:
                    // A null or empty selection applies values to every row.
                    rowsUpdated = SQLiteInstrumentation.update(dbConn, "HitchBooking", values, selection, selectionArgs);
                    break;
                case 2:
                    id = uri.getLastPathSegment();
                    if(StringUtils.isEmpty(selection)) {
                        selection = "_id= ?";
                        selectionArgs = new String[] { id };
                        rowsUpdated = SQLiteInstrumentation.update(dbConn, "HitchBooking", values, selection, selectionArgs);
                    } else {
                        // For example, "HitchBooking/_ID/3" with "status=?" updates where "_id='3'
                        // and status=?".
                        whereClause = "_id=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsUpdated = SQLiteInstrumentation.update(dbConn, "HitchBooking", values, whereClause, selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    if(StringUtils.isEmpty(selection)) {
                        selection = "bookingCode= ?";
                        selectionArgs = new String[] { id };
                        rowsUpdated = SQLiteInstrumentation.update(dbConn, "HitchBooking", values, selection, selectionArgs);
                    } else {
                        whereClause = "bookingCode=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsUpdated = SQLiteInstrumentation.update(dbConn, "HitchBooking", values, whereClause, selectionArgs);
                    }
                    break;
                default: {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            }
            // Notifies the request URI even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch(RuntimeException e) {
            throw e;
        }

        return rowsUpdated;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException{
        ContentProviderResult[] result;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            result = super.applyBatch(operations);
            // Reached only when every operation in the list returned without throwing.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        return result;
    }
}
