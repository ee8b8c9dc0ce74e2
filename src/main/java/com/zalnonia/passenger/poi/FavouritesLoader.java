/*
 * Produces the uids of the favourite addresses stored through AddressDao, as a List<String>, on
 * the loader's background thread. It registers for changes on the point-of-interest content URI
 * and the URIs below it. When a value changes it empties the previously delivered uid list in
 * place.
 */
package com.zalnonia.passenger.poi;

import android.content.Context;
import android.database.ContentObserver;

import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.db.providers.PointOfInterestContentProvider;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the uids of the favourite addresses
 */
public class FavouritesLoader extends PoiLoader {

    private static final String TAG = FavouritesLoader.class.getSimpleName();

    public FavouritesLoader(Context context) {
        super(context, null);
    }

    @Override
    public Object loadInBackground() {
        return loadFavourites();
    }

    @Override
    protected void onValueChanged(Object data) {
        // The cast relies on loadInBackground returning the List<String> built by loadFavourites.
        List<String> list = (List<String>) data;
        clearList(list);
    }

    protected void clearList(List<String> list) {
        if (list != null) {
            list.clear();
        }
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(
                PointOfInterestContentProvider.getContentUri(), true, observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Retrieve all favourites into list
     * @return list of favourites
     */
    public List<String> loadFavourites() {
        List<PointOfInterest> pois = AddressDao.getInstance().getFavourites();
        List<String> uids = new ArrayList<>();
        if (pois == null || pois.isEmpty()) {
            return uids;
        }
        for (PointOfInterest poi : pois) {
            // A cancelled load stops early and returns the uids gathered so far, so the list can
            // be shorter than the favourites fetched.
            if (isLoadInBackgroundCanceled()) {
                break;
            }
            uids.add(poi.getUid());
        }
        // Logs the number of favourites fetched, not the number of uids added.
        Logger.debug(TAG, "Loaded favourite poi sized " + pois.size());
        return uids;
    }

}
