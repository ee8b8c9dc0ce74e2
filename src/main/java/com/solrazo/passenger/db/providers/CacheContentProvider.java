/*
 * Serves the Cache key-value table through content URIs for the whole table, one row by numeric
 * _id, or rows whose key column equals the last path segment. Every call maps the URI to a match
 * code and builds the table and WHERE part from it. It then runs against the shared helper's
 * database and notifies observers of that URI afterwards. query, insert, update and delete are
 * synchronized per instance, and applyBatch wraps its operations in one transaction.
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

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CacheContentProvider extends ContentProvider {

    private static final String TAG = CacheContentProvider.class.getSimpleName();

    /**
     * Shared across instances; each constructor call registers "Cache" as 1, "Cache/_ID/<digits>"
     * as 2 and "Cache/<one segment>" as 3 on it.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private AppDatabaseHelper dbHelper;

    public CacheContentProvider() {

        uriMatcher.addURI(getAuthority(), "Cache", 1);
        uriMatcher.addURI(getAuthority(), "Cache/_ID/#", 2);
        // A key such as "abc" arrives as "Cache/abc" and matches code 3, with "abc" taken from the
        // last segment.
        uriMatcher.addURI(getAuthority(), "Cache/*", 3);
    }

    public static String getAuthority() {
        // URIs with any other authority match nothing, and each method then throws
        // IllegalArgumentException.
        return BuildConfigValues.applicationId + ".model.db.CacheContentProvider";
    }

    public static Uri getContentUri(){
        return Uri.parse("content://" + getAuthority() + "/Cache");
    }

    @Override
    public synchronized boolean onCreate() {
        // Only stores the helper reference; the database opens on first use.
        dbHelper = AppDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch(uriMatcher.match(uri)){
            case 1:
                qb.setTables("Cache");
                break;
            case 2:
                qb.setTables("Cache");
                // Joined by the builder with the caller's selection using AND; the segment is
                // quoted as-is, which the "#" pattern restricts to digits.
                qb.appendWhere("_id='" + uri.getLastPathSegment() + "'");
                break;
            case 3:
                qb.setTables("Cache");
                qb.appendWhere("key=");
                // The key is wrapped in single quotes with inner quotes doubled, e.g. a'b becomes
                // 'a''b'.
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null,  null, sortOrder);
        // Registers the cursor for this URI so that later changes notified here reach its
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Row and key URIs (codes 2 and 3) are rejected here; only the table URI inserts.
        final int uriType = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        try {
            switch (uriType) {
                case 1:
                    id = db.insert("Cache", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    // Returned as ".../Cache/_ID/<rowId>", which this matcher treats as code 2, a
                    // lookup by _id; a failed insert yields -1 here.
                    return Uri.parse(uri + "/_ID/" + id);
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (RuntimeException e){
            throw e;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        final int uriType = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsAffected;

        try {
            switch (uriType) {
                case 1:
                    // A null selection removes every cached row.
                    rowsAffected = db.delete("Cache", selection, selectionArgs);
                    break;
                case 2:
                    String id = uri.getLastPathSegment();
                    // StringUtils.isEmpty treats null and "" alike. With no selection the id is
                    // bound; otherwise it is quoted into the clause so the caller's selectionArgs
                    // keep matching the "?" marks of their own selection.
                    if (StringUtils.isEmpty(selection)) {
                        rowsAffected = db.delete("Cache",
                                "_id= ?",
                                new String[]{id});
                    } else {
                        rowsAffected = db.delete("Cache",
                                "_id" + "=" + "'" + id + "'" + " and " + selection,
                                selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    if (StringUtils.isEmpty(selection)) {
                        rowsAffected = db.delete("Cache",
                                "key= ?",
                                new String[]{id});
                    } else {
                        // The key is escaped rather than bound, for the same argument-alignment
                        // reason as the _id in case 2.
                        rowsAffected = db.delete("Cache",
                                "key" + "=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection,
                                selectionArgs);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Fires for every matched URI, whether or not a row was removed.
            getContext().getContentResolver().notifyChange(uri, null);
            return rowsAffected;
        } catch (RuntimeException e){
            throw e;
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int uriType = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsAffected;

        try {
            switch (uriType) {
                case 1:
                    // A null selection writes the values into every row.
                    rowsAffected = db.update("Cache", values, selection, selectionArgs);
                    break;
                case 2:
                    String id = uri.getLastPathSegment();
                    if(StringUtils.isEmpty(selection)){
                        rowsAffected = db.update("Cache",
                                values,
                                "_id= ?",
                                new String[]{id});
                    } else {
                        rowsAffected = db.update("Cache",
                                values,
                                "_id" + "=" + "'" + id + "'" + " and " + selection,
                                selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    if(StringUtils.isEmpty(selection)){
                        rowsAffected = db.update("Cache",
                                values,
                                "key= ?",
                                new String[]{id});
                    } else {
                        rowsAffected = db.update("Cache",
                                values,
                                "key" + "=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection,
                                selectionArgs);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Sent even when the update matched no rows.
            getContext().getContentResolver().notifyChange(uri, null);
            return rowsAffected;
        } catch (RuntimeException e){
            throw e;
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // super.applyBatch applies each operation through this provider's own insert, update and
        // delete, all on this same database, so they run inside this transaction.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // Skipped when any operation throws, in which case endTransaction rolls the whole
            // batch back.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

}
