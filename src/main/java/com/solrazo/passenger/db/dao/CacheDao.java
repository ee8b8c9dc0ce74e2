/*
 * Keeps string key/value pairs as rows behind CacheContentProvider, through one shared instance.
 * Saving goes through the base class, which deletes any row with the same key before inserting,
 * and each saved row is stamped with the current time in update_time. findByKey reads the newest
 * row for a key back into a Pair, and attachContext must be called on the instance before any read
 * or write.
 */
package com.solrazo.passenger.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.solrazo.passenger.db.providers.CacheContentProvider;

import java.util.List;

public final class CacheDao extends ContentProviderDao<Pair<String, String>> {

    /**
     * Created eagerly when the class loads. The constructor is private, so this is the only
     * CacheDao, and its context stays null until attachContext is called.
     */
    protected static final CacheDao instance = new CacheDao();

    @Override
    protected ContentValues toContentValues(Pair<String, String> t) {
        return pairToValues(t);
    }

    @Override
    protected Pair<String, String> fromCursor(Cursor cursor) {
        return cursorToPair(cursor);
    }

    @Override
    protected String getId(Pair<String, String> t) {
        return pairKey(t);
    }

    private CacheDao() {
        super();
    }

    public static CacheDao getInstance() {
        return instance;
    }

    /**
     * @param key cache key used to find the entry in db
     * @return null if not found, else latest ONE entry
     */
    public Pair<String, String> findByKey(String key) {
        // A null or empty key returns null without a query. Rows are sorted by update_time
        // descending, so the most recently saved value for the key is returned first.
        Pair<String, String> value = null;
        if (!TextUtils.isEmpty(key)) {
            List<Pair<String, String>> result = query2(
                    "key = ?",
                    new String[]{key},
                    "update_time DESC");
            if (result != null && result.size() != 0) {
                value = result.get(0);
            }
        }
        return value;
    }

    protected ContentValues pairToValues(Pair<String, String> pair) {
        if (pair == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("key", pair.first);
        values.put("value", pair.second);
        // The timestamp is taken when the values are built, that is when insert2 or insertAll
        // saves the pair, and is only used for sorting.
        values.put("update_time", System.currentTimeMillis());
        return values;
    }

    protected Pair<String, String> cursorToPair(Cursor cursor) {
        // Only key and value are restored. update_time is not part of the returned Pair.
        return (cursor == null)
                ? null
                : new Pair<>(
                cursor.getString(cursor.getColumnIndexOrThrow("key")),
                cursor.getString(cursor.getColumnIndexOrThrow("value")));

    }

    /**
     * pair.first matches the "key" id column, so saving a pair replaces any earlier entry with the
     * same key.
     */
    protected String pairKey(Pair<String, String> pair) {
        return pair.first;
    }

    @Override
    protected String getIdColumn() {
        return "key";
    }

    @Override
    protected Uri getContentUri() {
        return CacheContentProvider.getContentUri();
    }

    @Override
    protected String getAuthority() {
        return CacheContentProvider.getAuthority();
    }
}
