package com.solrazo.passenger.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base DAO over a ContentProvider. Subclasses map T to and from rows and supply the id column, uri
 * and authority. attachContext must run first, because every call reaches the provider through
 * context.
 */
public abstract class ContentProviderDao<T> {

    protected Context context;

    ContentProviderDao() {
        super();
    }

    public void attachContext(Context context) {
        // Only the application context is kept, so a DAO held in a static field does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Replaces any row with the same id by deleting it first. The delete and the insert are
     * separate calls, not one transaction. Null input returns false and touches nothing.
     */
    public boolean insert2(T value) {
        if (value != null) {
            deleteById(getId(value));
            ContentValues values = toContentValues(value);
            Uri uri = context.getContentResolver().insert(getContentUri(), values);
            // A null uri, or a last path segment of "-1", counts as a failed insert.
            return uri != null && !"-1".equalsIgnoreCase(uri.getLastPathSegment());
        }
        return false;
    }

    /**
     * delete T object with given id
     *
     * @param id the id of the object to delete
     * @return whether delete was successful
     */
    public boolean deleteById(String id) {
        // A null or empty id returns false without a provider call.
        if (!TextUtils.isEmpty(id)) {
            int result = context.getContentResolver().delete(
                    getContentUri(),
                    getIdColumn() + " = ? ",
                    new String[]{id});
            return result > 0;
        }
        return false;
    }

    /**
     * insert all values into db, returns number of items saved
     *
     * @param values list of T object to save to database
     * @return number of objects saved to DB
     */
    public int insertAll(List<T> values) {
        if (values != null && !values.isEmpty()) {
            // Deleting first makes ids already stored be replaced, not duplicated. The deletes and
            // the inserts run as two separate batches.
            deleteAll(values); // in case any of them exists
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            for (T value : values) {
                ContentValues cv = toContentValues(value);
                // Items whose toContentValues gives null are skipped, so the returned count can be
                // below the list size.
                if (cv != null) {
                    ContentProviderOperation opr = ContentProviderOperation
                            .newInsert(getContentUri())
                            .withValues(cv)
                            .build();
                    batch.add(opr);
                }
            }
            return applyOperations(batch);
        }
        return 0;
    }

    /**
     * delete all values in list from db, returns number of rows deleted
     *
     * @param values list of T object to delete from database
     * @return number of objects deleted from DB
     */
    public int deleteAll(List<T> values) {
        if (values != null && !values.isEmpty()) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            for (T value : values) {
                ContentProviderOperation opr = ContentProviderOperation
                        .newDelete(getContentUri())
                        .withSelection(getIdColumn() + " = ? ", new String[]{getId(value)})
                        .build();
                batch.add(opr);
            }
            return applyOperations(batch);
        }
        return 0;
    }

    /**
     * delete all ids in list from db, returns number of rows deleted
     *
     * @param values set of ids to delete from database
     * @return number of objects deleted from DB
     */
    public int deleteByIds(Set<String> values) {
        if (values != null && !values.isEmpty()) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            for (String value : values) {
                // Null ids are skipped rather than bound as a selection argument.
                if (value != null) {
                    ContentProviderOperation opr = ContentProviderOperation
                            .newDelete(getContentUri())
                            .withSelection(getIdColumn() + " = ? ", new String[]{value})
                            .build();
                    batch.add(opr);
                }
            }
            return applyOperations(batch);
        }
        return 0;
    }

    /**
     * Returns 0 for a null or empty list, or when the batch throws. Otherwise it adds each
     * result's count and counts each result carrying only a uri as one. For example, two deletes
     * removing one row each plus three inserts gives 5.
     */
    protected int applyOperations(ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = null;
        try {
            if (operations != null && !operations.isEmpty()) {
                results = context.getContentResolver().
                        applyBatch(getAuthority(), operations);
            }
        } catch (RemoteException | OperationApplicationException exc) {
            // do nothing as result will be empty
        }

        int count = 0;
        if (results != null) {
            for (ContentProviderResult result : results) {
                if (result.count != null) {
                    count += result.count;
                } else if (result.uri != null) {
                    count++;
                }
            }
        }
        return count;
    }

    protected abstract ContentValues toContentValues(T t);

    protected abstract T fromCursor(Cursor cursor);

    /**
     * Returns a unique identifier for the object. Used internally to attempt deletion before
     * insertion to prevent duplicative values.
     *
     * @param t T object received
     * @return String unique ID of the object which is also the id column value
     */
    protected abstract String getId(T t);

    protected abstract String getIdColumn();

    /**
     * Returns the MAIN query uri of content provider
     *
     * @return Uri bulk insert, etc
     */
    protected abstract Uri getContentUri();

    /**
     * Returns a string to represent the authority of a ContentProvider
     *
     * @return String Authority
     */
    protected abstract String getAuthority();

    /**
     * @param selection    sql prepared statement notation
     * @param selectionArg each ?, respectively, corresponds to an element of this string array
     * @param sortOrder    sort of notation
     * @return values
     */
    protected List<T> query2(String selection, String[] selectionArg, String sortOrder) {
        // Never returns null. A null cursor yields an empty list, and the cursor is closed even if
        // fromCursor throws.
        List<T> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                getContentUri(),
                null, selection, selectionArg, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        result.add(fromCursor(cursor));
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
