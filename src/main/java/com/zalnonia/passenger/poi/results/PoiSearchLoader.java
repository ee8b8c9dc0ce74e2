/*
 * Loads the stored addresses from AddressDao in the background and returns them, filtered without
 * regard to letter case by the query when one is set; each returned POI has its distance updated.
 * It registers its content observer on the points-of-interest content URI and its descendants.
 * When a value change is reported, it empties the list object it is handed.
 */
package com.zalnonia.passenger.poi.results;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.db.providers.PointOfInterestContentProvider;
import com.solrazo.passenger.model.PointOfInterest;
import com.zalnonia.passenger.poi.PoiLoader;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchLoader extends PoiLoader {
    private static final String TAG2 = PoiSearchLoader.class.getSimpleName();

    final String query;

    public PoiSearchLoader(Context context,
                           String query,
                           LatLng latLng) {
        super(context, latLng);
        this.query = query;
    }

    @Override
    public Object loadInBackground() {
        return searchPoints();
    }

    @Override
    protected void onValueChanged(Object objList) {
        // The object passed in is cast to a list of POIs without a check and emptied in place.
        clearList((List<PointOfInterest>) objList);
    }

    protected void clearList(List<PointOfInterest> list) {
        if (list != null) {
            list.clear();
        }
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PointOfInterestContentProvider.getContentUri(), true, observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Returns the stored POIs, filtered by the query when one is set.
     */
    public List<PointOfInterest> searchPoints() {

        // Force little delay every request
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupted sleep is only printed, and the search still runs.
            e.printStackTrace();
        }

        List<PointOfInterest> cachePois = AddressDao.getInstance().getAddresses();
        List<PointOfInterest> results = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {

            // Keep only the stored POIs whose address or full address contains the query
            for (PointOfInterest poi : cachePois) {
                // A POI matches only when its address is non-empty. For example, the query "mall"
                // matches an address "City Mall", or a full address that contains "mall", in any
                // letter case.
                if (!TextUtils.isEmpty(poi.getAddress())
                        && (poi.getAddress().toLowerCase().contains(query.toLowerCase())
                        || poi.getFullAddress().toLowerCase().contains(query.toLowerCase()))) {
                    updateDistance(poi);
                    results.add(poi);
                }
            }
        } else {

            // No query: all stored POIs are returned as is
            for (PointOfInterest cachePoi : cachePois) {
                updateDistance(cachePoi);
            }

            // The POI objects from the DAO's list are added to the result and are not copied.
            results.addAll(cachePois);
        }

        return results;
    }

}
