/*
 * Serves the PointOfInterest table through a ContentProvider, using a three-code URI scheme in
 * which code 3 is keyed on the column id rather than _id. Each request matches the URI, gets a
 * database from the AppDatabaseHelper stored by onCreate, and runs its SQL through
 * SQLiteQueryBuilder or the SQLiteInstrumentation wrappers. Writes notify observers of the request
 * URI, which query registers on the cursors it returns. Batches use the inherited applyBatch,
 * which applies operations one by one without opening a transaction of its own.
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

public class PointOfInterestContentProvider extends ContentProvider{

    /**
     * Static and shared by all instances. UriMatcher matches segment by segment:
     * "PointOfInterest/_ID/9" gives 2, "PointOfInterest/abc" gives 3, and
     * "PointOfInterest/_ID/abc" matches nothing.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Assigned in onCreate and used by every read and write below.
     */
    private AppDatabaseHelper dbHelper;

    /**
     * Adds the three patterns to the shared matcher whenever an instance is constructed.
     */
    public PointOfInterestContentProvider() {
        uriMatcher.addURI(PointOfInterestContentProvider.getAuthority(), "PointOfInterest", 1);
        uriMatcher.addURI(PointOfInterestContentProvider.getAuthority(), "PointOfInterest/_ID/#", 2);
        uriMatcher.addURI(PointOfInterestContentProvider.getAuthority(), "PointOfInterest/*", 3);
    }

    /**
     * applicationId + ".model.db.PointOfInterestContentProvider"; every matcher pattern and
     * getContentUri change with the application id.
     */
    public static String getAuthority() {
        return BuildConfigValues.applicationId + ".model.db." + PointOfInterestContentProvider.class.getSimpleName();
    }

    /**
     * Base URI for code 1; row URIs append "/_ID/<n>" or "/<id value>".
     */
    public static Uri getContentUri() {
        return Uri.parse("content://" + getAuthority() + "/" + "PointOfInterest");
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
                builder.setTables("PointOfInterest");
                break;
            case 2:
                // select by id
                builder.setTables("PointOfInterest");
                // The segment is quoted with sqlEscapeString, so "7" becomes '7'.
                builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case 3:
                // select by id
                builder.setTables("PointOfInterest");
                // Code 3 filters the id column, which is separate from the _id used by code 2;
                // PointOfInterest/P1 gives id='P1'.
                builder.appendWhere("id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the write methods' notifyChange calls prompt holders of this cursor to re-query.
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
                    // Per SQLiteDatabase.insert, the value is -1 when the row could not be
                    // inserted.
                    long id = SQLiteInstrumentation.insert(dbConn, "PointOfInterest", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The id is whatever the insert returned, appended after "_ID" so the URI
                    // matches code 2.
                    returnUri = Uri.parse(uri + "/_ID/" + id);
                    break;
                // Row URIs (codes 2 and 3) are rejected for inserts.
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
                    // A null or empty selection deletes every point of interest.
                    rowsDeleted = SQLiteInstrumentation.delete(dbConn, "PointOfInterest", selection, selectionArgs);
                    break;
                case 2:
                    id = uri.getLastPathSegment();
                    // TextUtils.isEmpty treats null and "" alike; the key is then bound as the
                    // sole argument, replacing any selectionArgs the caller passed.
                    if(TextUtils.isEmpty(selection)) {
                        selection = "_id= ?";
                        selectionArgs = new String[] { id };
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "PointOfInterest", selection, selectionArgs);
                    } else {
                        // The key is inlined, escaped, so the caller's arguments still match their
                        // own placeholders: id 9 with "status=?" gives "_id='9' and status=?".
                        whereClause = "_id=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "PointOfInterest", whereClause, selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    // Same two branches as code 2, on the id column.
                    if(TextUtils.isEmpty(selection)) {
                        selection = "id= ?";
                        selectionArgs = new String[] { id };
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "PointOfInterest", selection, selectionArgs);
                    } else {
                        whereClause = "id=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsDeleted = SQLiteInstrumentation.delete(dbConn, "PointOfInterest", whereClause, selectionArgs);
                    }
                    break;
                default: {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            }
            // Fired for every matched URI, including when nothing was deleted.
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
                    // With no selection, values are written to every row.
                    rowsUpdated = SQLiteInstrumentation.update(dbConn, "PointOfInterest", values, selection, selectionArgs);
                    break;
                case 2:
                    id = uri.getLastPathSegment();
                    if(TextUtils.isEmpty(selection)) {
                        selection = "_id= ?";
                        selectionArgs = new String[] { id };
                        rowsUpdated = SQLiteInstrumentation.update(dbConn, "PointOfInterest", values, selection, selectionArgs);
                    } else {
                        whereClause = "_id=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsUpdated = SQLiteInstrumentation.update(dbConn, "PointOfInterest", values, whereClause, selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    if(TextUtils.isEmpty(selection)) {
                        selection = "id= ?";
                        selectionArgs = new String[] { id };
                        rowsUpdated = SQLiteInstrumentation.update(dbConn, "PointOfInterest", values, selection, selectionArgs);
                    } else {
                        // For example, PointOfInterest/P1 with "status=?" updates where "id='P1'
                        // and status=?".
                        whereClause = "id=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection;
                        rowsUpdated = SQLiteInstrumentation.update(dbConn, "PointOfInterest", values, whereClause, selectionArgs);
                    }
                    break;
                default: {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            }
            // Notifies the request URI even when rowsUpdated is 0.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch(RuntimeException e) {
            throw e;
        }

        return rowsUpdated;
    }

}
