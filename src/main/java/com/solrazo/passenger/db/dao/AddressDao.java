/*
 * Stores and reads saved places through the point-of-interest content provider, turning each
 * PointOfInterest into a row whose coordinates are packed into one latlng column, and back again.
 * One shared instance keeps the last full load in cachedAddresses. loadAddresses fills that cache
 * and registers an AddressObserver on the provider URI; the observer sets the cache back to null,
 * so the next getAddresses call queries again. insert2 deletes any row with the same id before
 * inserting, and insertAll passes all ids to deleteByIds before running its batch, so saving a
 * place again replaces it.
 */
package com.solrazo.passenger.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solrazo.passenger.R;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.db.providers.PointOfInterestContentProvider;
import com.solrazo.passenger.model.PointOfInterest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AddressDao extends ContentProviderDao<PointOfInterest> {

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the cache and
     * observer below.
     */
    protected static final AddressDao INSTANCE = new AddressDao();

    /**
     * Cached result of loadAddresses, cleared by the observer on changes.
     */
    List<PointOfInterest> cachedAddresses = null;

    /**
     * With a null Handler, the framework delivers onChange directly on the thread that receives
     * the notification instead of posting it to a Looper.
     */
    @SuppressLint("NewApi")
    private final ContentObserver observer = new AddressObserver(this, null);

    private AddressDao() {
        super();
    }

    public static AddressDao getInstance() {
        return INSTANCE;
    }

    /**
     * Before the first load, or after a change notification has nulled the cache, this falls
     * through to loadAddresses, which queries and also re-registers the observer.
     */
    public List<PointOfInterest> getAddresses() {
        return cachedAddresses != null ? cachedAddresses : loadAddresses();
    }

    /**
     * Takes the cached or freshly loaded list and keeps only type 2 rows, preserving the search
     * order of address ascending within that type. The result is a new, modifiable list, which is
     * empty when there are no favourites.
     */
    public List<PointOfInterest> getFavourites() {
        List<PointOfInterest> addresses = getAddresses();
        List<PointOfInterest> favourite = new ArrayList<>();

        for (PointOfInterest item : addresses) {
            // type 2: favourite
            if (item.getType() == 2) {
                favourite.add(item);
            }
        }

        return favourite;
    }

    /**
     * Unregistering first stops repeated loads from registering the same observer twice.
     * notifyForDescendants is true, so changes under any URI beneath the content URI also clear
     * the cache.
     */
    public List<PointOfInterest> loadAddresses() {
        cachedAddresses = search(null);
        context.getContentResolver().unregisterContentObserver(observer);
        context.getContentResolver().registerContentObserver(
                PointOfInterestContentProvider.getContentUri(),
                true, observer);
        return cachedAddresses;
    }

    /**
     * A null or empty term applies no selection and returns every row. Otherwise the term is
     * wrapped in % wildcards for a substring match: "park" becomes "%park%" and is bound three
     * times, once each for address, city and full_address. Rows come back ordered by type
     * descending, then address, in an unmodifiable list that callers cannot change.
     */
    public List<PointOfInterest> search(String search) {
        String selection = null;
        String[] selectionArgs = null;
        if (search != null && !TextUtils.isEmpty(search)) {
            search = "%" + search + "%";
            selection = "address LIKE ? OR city LIKE ? OR full_address LIKE ?";

            selectionArgs = new String[]{
                    search,
                    search,
                    search
            };
        }

        return Collections.unmodifiableList(
                query2(selection, selectionArgs, "type DESC, address ASC "));
    }


    /**
     * Keeps only the newest limit rows of types 0 and 1 by deleting from the front of the
     * _id-ascending list. For example, 12 such rows with limit 10 give toDelete 2, so the two
     * lowest-_id rows are removed. A limit of 0 removes all of them, while a null or negative
     * limit does nothing, and type 2 rows are never selected.
     */
    public void trim(Integer limit) {
        if (limit != null && limit >= 0) {
            // types 0 and 1: everything except favourites, oldest first
            List<PointOfInterest> recentAddresses = query2(
                    "type = ? OR type = ?",
                    new String[]{String.valueOf(0),
                            String.valueOf(1)},
                    "_id ASC "
            );

            final int toDelete = recentAddresses.size() - limit;

            if (toDelete > 0) {
                deleteAll(recentAddresses.subList(0, toDelete));
            }
        }
    }

    /**
     * Sets type 2 on the caller's own object before inserting, so the object is changed even if
     * the insert fails. Because insert2 replaces by uid, an existing recent row with this uid
     * becomes a favourite.
     */
    public boolean addFavourite(PointOfInterest poi) {
        if (poi == null) {
            return false;
        }

        poi.setType(2);
        return insert2(poi);
    }

    /**
     * Works like addFavourite but uses type 1, so re-adding a favourite's uid here replaces that
     * row as a recent one.
     */
    public boolean addRecent(PointOfInterest poi) {
        if (poi == null) {
            return false;
        }

        poi.setType(1);
        return insert2(poi);
    }

    /**
     * A null address returns false without touching the provider. Otherwise the result is true
     * only when the resolver returns a URI whose last path segment is not "-1".
     */
    @Override
    public boolean insert2(PointOfInterest address) {

        boolean inserted = false;

        if (address != null) {
            String uid = address.getUid();

            // A blank uid is replaced by the decimal string of the object's hashCode, and that uid
            // is written back onto the object so later deletes by uid find the same row.
            if (TextUtils.isEmpty(uid)) {
                deleteById(uid); //don't allow duplication
                uid = String.valueOf(address.hashCode());
                address.setUid(uid);
            }

            // Deleting before inserting makes the insert act as a replace, so saving the same uid
            // twice leaves a single row.
            deleteById(uid); //don't allow duplication
            ContentValues contentValues = toContentValues(address);
            Uri uri = this.context.getContentResolver()
                    .insert(PointOfInterestContentProvider.getContentUri(), contentValues);
            inserted = ((uri != null) &&
                    (!"-1".equalsIgnoreCase(uri.getLastPathSegment())));
        }

        return inserted;
    }

    /**
     * Matches the app-level id column, not _id. Returns true when at least one row was removed,
     * and false for a null id.
     */
    @Override
    public boolean deleteById(String id) {
        if (id != null) {
            return this.context.getContentResolver()
                    .delete(PointOfInterestContentProvider.getContentUri(),
                            "id = ? ", new String[]{id}) > 0;
        }
        return false;
    }

    /**
     * Null or empty input returns 0 without touching the provider. Otherwise each uid is queued
     * for deletion and the inserts run as one batch. Operations are keyed by uid in a
     * LinkedHashMap, which keeps a key's first position when it is replaced. So for [A(u1), B(u2),
     * C(u1)] the batch inserts C's values under u1, then B.
     */
    @Override
    public int insertAll(List<PointOfInterest> objectList) {
        int inserted = 0;

        if ((objectList != null) && (!objectList.isEmpty())) {
            Set<String> idsToDelete = new HashSet<String>();
            LinkedHashMap<String, ContentProviderOperation> cpOps =
                    new LinkedHashMap<String, ContentProviderOperation>(objectList.size());

            for (PointOfInterest address : objectList) {
                if (address != null) {
                    String uid = address.getUid();

                    // Blank uids get the same hashCode-based uid as in insert2, and the blank
                    // value is also queued for deletion.
                    if (TextUtils.isEmpty(uid)) {
                        idsToDelete.add(uid);
                        uid = String.valueOf(address.hashCode());
                        address.setUid(uid);
                    }

                    idsToDelete.add(uid);

                    ContentValues contentValues = toContentValues(address);
                    if (contentValues != null) {
                        cpOps.put(uid,
                                ContentProviderOperation
                                        .newInsert(PointOfInterestContentProvider.getContentUri())
                                        .withValues(contentValues)
                                        .build());
                    }
                }
            }

            // Runs before the batch so that each insert replaces an existing row rather than
            // adding a second copy.
            deleteByIds(idsToDelete);

            inserted = applyOperations(new ArrayList<ContentProviderOperation>(cpOps.values()));
        }
        return inserted;
    }

    /**
     * Collects the distinct non-null uids, so list entries that share a uid lead to one id in the
     * delete. Returns deleteByIds' result, or 0 for null or empty input.
     */
    @Override
    public int deleteAll(List<PointOfInterest> addresses) {
        int deleted = 0;
        if ((addresses != null) && (!addresses.isEmpty())) {
            Set<String> ids = new HashSet<String>(addresses.size());
            for (PointOfInterest address : addresses) {
                if ((address != null) && (address.getUid() != null)) {
                    ids.add(address.getUid());
                }
            }

            deleted = deleteByIds(ids);
        }

        return deleted;
    }

    /**
     * Returns null for a null place. Latitude and longitude go into a single latlng string via
     * formatLatLng, and fromCursor splits them again with parseLatLng. The heading resource is not
     * stored; fromCursor derives it from type.
     */
    @Override
    protected ContentValues toContentValues(PointOfInterest poi) {
        ContentValues values = null;
        if (poi != null) {
            values = new ContentValues();

            values.put("id", poi.getUid());
            values.put("address", poi.getAddress());
            values.put("city", poi.getCity());
            values.put("full_address", poi.getFullAddress());
            values.put("latlng",
                    LocationUtils.formatLatLng(poi.getLatitude(), poi.getLongitude()));
            values.put("icon", poi.getIcon());
            values.put("type", poi.getType());
        }
        return values;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the query
     * must project every column read here.
     */
    @Override
    protected PointOfInterest fromCursor(Cursor cursor) {
        PointOfInterest poi = null;
        if (cursor != null) {
            poi = new PointOfInterest();

            poi.setUid(
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("id")));

            poi.setAddress(
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("address")));

            poi.setCity(
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("city")));

            poi.setFullAddress(
                    cursor.getString(
                            cursor.getColumnIndexOrThrow("full_address")));

            // Index 0 holds latitude and index 1 longitude, matching the argument order given to
            // formatLatLng.
            double[] fullAddress = LocationUtils.parseLatLng(cursor.getString(
                    cursor.getColumnIndexOrThrow("latlng")));

            poi.setLatitude(fullAddress[0]);
            poi.setLongitude(fullAddress[1]);


            poi.setIcon(cursor.getString(
                    cursor.getColumnIndexOrThrow("icon")));

            poi.setType(cursor.getInt(
                    cursor.getColumnIndexOrThrow("type")));

            // Type 1 maps to the recent heading and type 2 to the favourite heading; any other
            // value, such as 0, falls to the results heading.
            switch (poi.getType()) {
                case 1:
                    poi.setHeadingResourceId(R.string.heading_recent);
                    break;
                case 2:
                    poi.setHeadingResourceId(R.string.heading_favourite);
                    break;
                default:
                    poi.setHeadingResourceId(R.string.heading_results);
                    break;
            }
        }
        return poi;
    }

    /**
     * This is the column that deletes by uid match against, separate from the _id column that trim
     * sorts on.
     */
    @Override
    protected String getIdColumn() {
        return "id";
    }

    /**
     * Expects a non-null address; the uid returned here pairs with the id column above.
     */
    @Override
    protected String getId(PointOfInterest address) {
        return address.getUid();
    }

    @Override
    protected Uri getContentUri() {
        return PointOfInterestContentProvider.getContentUri();
    }

    @Override
    protected String getAuthority() {
        return PointOfInterestContentProvider.getAuthority();
    }

}
