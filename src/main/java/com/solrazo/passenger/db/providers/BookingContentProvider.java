/*
 * Exposes the Booking table through content URIs for the whole table, one row by numeric _id, or
 * rows by bookingId. Each call matches the URI to a code and turns the code into a table and a
 * WHERE part, which is joined with any caller selection. The statement runs on the shared helper
 * database, and observers of that URI are then notified. query, insert, update and delete are
 * synchronized on the instance, and applyBatch groups the operations it receives in one
 * transaction.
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
import android.text.TextUtils;

import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.db.helper.AppDatabaseHelper;

import java.util.ArrayList;

public class BookingContentProvider extends ContentProvider {

    private static final String TAG = BookingContentProvider.class.getSimpleName();

    /**
     * Static, so every instance adds its three patterns to the same matcher; the codes are 1 for
     * the table, 2 for "_ID/<number>" and 3 for any single segment after "Booking".
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private AppDatabaseHelper dbHelper;

    public BookingContentProvider() {

        uriMatcher.addURI(getAuthority(), "Booking", 1);
        uriMatcher.addURI(getAuthority(), "Booking/_ID/#", 2);
        // "*" matches exactly one segment, so "Booking/B77" gives code 3 with bookingId "B77",
        // while "Booking/_ID/42" has three segments and only the numeric pattern above can match
        // it.
        uriMatcher.addURI(getAuthority(), "Booking/*", 3);
    }

    /**
     * The matcher compares against this authority, so a URI with any other authority falls to
     * NO_MATCH and the methods throw IllegalArgumentException.
     */
    public static String getAuthority() {
        return BuildConfigValues.applicationId + ".model.db.BookingContentProvider";
    }

    public static Uri getContentUri(){
        return Uri.parse("content://" + getAuthority() + "/Booking");
    }

    @Override
    public synchronized boolean onCreate() {
        // Only fetches the helper; the database itself is opened lazily by the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = AppDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch(uriMatcher.match(uri)){
            case 1:
                qb.setTables("Booking");
                break;
            case 2:
                qb.setTables("Booking");
                // The builder ANDs this with any selection passed in; the "#" pattern limits the
                // segment to digits before it is quoted here.
                qb.appendWhere("_id='" + uri.getLastPathSegment() + "'");
                break;
            case 3:
                qb.setTables("Booking");
                qb.appendWhere("bookingId=");
                // The escape wraps the value in single quotes and doubles inner quotes, so a'b
                // becomes 'a''b'.
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null,  null, sortOrder);
        // Lets the returned cursor see notifyChange calls made on this URI by insert, update and
        // delete.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Only the table URI (code 1) is accepted; inserting on a row URI throws.
        final int uriType = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        try {
            switch (uriType) {
                case 1:
                    id = db.insert("Booking", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The row id is added after "_ID", e.g. ".../Booking/_ID/42", which the matcher
                    // routes as code 2; a failed insert gives -1.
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
                    // With a null selection every row in the table is deleted.
                    rowsAffected = db.delete("Booking", selection, selectionArgs);
                    break;
                case 2:
                    String id = uri.getLastPathSegment();
                    // Without a caller selection the id is bound as the only argument; with one,
                    // the id is inlined in quotes so that selectionArgs still lines up with the
                    // placeholders of the caller's selection alone.
                    if (TextUtils.isEmpty(selection)) {
                        rowsAffected = db.delete("Booking",
                                "_id= ?",
                                new String[]{id});
                    } else {
                        rowsAffected = db.delete("Booking",
                                "_id" + "=" + "'" + id + "'" + " and " + selection,
                                selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    if (TextUtils.isEmpty(selection)) {
                        rowsAffected = db.delete("Booking",
                                "bookingId= ?",
                                new String[]{id});
                    } else {
                        // The bookingId is escaped before inlining, for the same reason the _id is
                        // inlined in case 2.
                        rowsAffected = db.delete("Booking",
                                "bookingId" + "=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection,
                                selectionArgs);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Observers are notified for any matched URI, even when no row was deleted.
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
                    // As with delete, a null selection applies the values to every row.
                    rowsAffected = db.update("Booking", values, selection, selectionArgs);
                    break;
                case 2:
                    String id = uri.getLastPathSegment();
                    if(TextUtils.isEmpty(selection)){
                        rowsAffected = db.update("Booking",
                                values,
                                "_id= ?",
                                new String[]{id});
                    } else {
                        rowsAffected = db.update("Booking",
                                values,
                                "_id" + "=" + "'" + id + "'" + " and " + selection,
                                selectionArgs);
                    }
                    break;
                case 3:
                    id = uri.getLastPathSegment();
                    if(TextUtils.isEmpty(selection)){
                        rowsAffected = db.update("Booking",
                                values,
                                "bookingId= ?",
                                new String[]{id});
                    } else {
                        rowsAffected = db.update("Booking",
                                values,
                                "bookingId" + "=" + DatabaseUtils.sqlEscapeString(id) + " and " + selection,
                                selectionArgs);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Runs after any matched update, including one that changed zero rows.
            getContext().getContentResolver().notifyChange(uri, null);
            return rowsAffected;
        } catch (RuntimeException e){
            throw e;
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The base applyBatch routes each operation to this provider's insert, update or delete,
        // which use the same helper database, so all of them join this transaction.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if every operation succeeded; an exception skips it, and endTransaction
            // then rolls back everything in the batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

}
