/*
 * Builds the nearby-places result from a nearby response, putting places that match saved
 * addresses first; a non-empty keyword instead returns buildSearchResult of the search response.
 * loadInBackground runs buildResults, and deliverResult hands each delivered result to the
 * onResultReady hook. PlacesSearchFragment creates this loader from its current fields on every
 * restart.
 */
package com.zalnonia.passenger.poi.results;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.model.AbstractPointOfInterest;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.poi.model.eventbus.PlacesGetNearbyResponse;
import com.solrazo.passenger.poi.model.eventbus.PlacesSearchResponse;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.poi.PoiLoader;
import com.zalnonia.passenger.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PlacesNearbyLoader extends PoiLoader {

    private static final String logTag = PlacesNearbyLoader.class.getSimpleName();

    final int searchType;
    private PlacesGetNearbyResponse nearbyResponse ;
    private PlacesSearchResponse searchResponse;
    private String keyword;

    public PlacesNearbyLoader(Context context, int searchType, String keyword, LatLng refLatLng,
                              PlacesGetNearbyResponse nearbyResponse, PlacesSearchResponse searchResponse) {
        super(context, refLatLng);
        this.searchType = searchType;
        this.nearbyResponse = nearbyResponse;
        this.searchResponse = searchResponse;
        this.keyword = keyword;
    }

    @Override
    public Object loadInBackground() {
        return buildResults();
    }

    @Override
    public void deliverResult(Object data) {
            super.deliverResult(data);
            onResultReady((PoiResult) data);
    }

    /**
     * Empty hook, run after each delivered result, for subclasses to override.
     */
    protected void onResultReady(PoiResult places) {

    }

    @Override
    protected void registerObserver(ContentObserver contentObserver) {

    }

    @Override
    protected void unregisterObserver(ContentObserver contentObserver) {

    }

    public PoiResult buildResults() {
        List<PointOfInterest> newList = new ArrayList<>();

        if (!TextUtils.isEmpty(keyword)) {
            return buildSearchResult(searchResponse);
        }
        // A nearby list is built only for search types other than 2 and only once a response
        // exists. Otherwise an empty result with no request is returned.
        if ((searchType != 2) && (nearbyResponse != null)) {//get nearby
            // Loads saved place first
            List<PointOfInterest> savedPlaces = AddressDao.getInstance().getAddresses();
            List<PointOfInterest> allSavedPlace = new ArrayList<>();
            List<PointOfInterest> grabPois = new ArrayList<>();

            List<? extends AbstractPointOfInterest> grabNearbyPlaces = nearbyResponse.getPointOfInterestList();

            String poiServiceUuid = nearbyResponse.getUuid();

            // isReset is checked before each item, so a reset loader returns only the places
            // handled so far.
            for (int i=0;i<grabNearbyPlaces.size();i++) {

                if (isReset()) {
                    Logger.debug(logTag, ">>>Breaking due to LoaderManager reset");
                    break;
                }

                AbstractPointOfInterest nearbyPlace = grabNearbyPlaces.get(i);
                PointOfInterest place = nearbyPlace.getPointOfInterest();
                place.setHeadingResourceId(R.string.heading_local);
                place.setPoiServiceUuid(poiServiceUuid);
                // E.g. 3 nearby places with 1 matching a saved address give that one as type 2,
                // then the other two as type 0. Nearby order is kept within each group.
                if (isDuplicate(place, savedPlaces)) {
                    place.setType(2);
                    allSavedPlace.add(place);
                } else {
                    place.setType(0);
                    grabPois.add(place);
                }

            }

            newList.addAll(allSavedPlace);
            newList.addAll(grabPois);

            // Only search type 1 carries the nearby request into the result; every other type gets
            // null.
            PlacesAPIRequest request = searchType == 1 ? nearbyResponse.getRequest() : null;

            return new PoiResult(newList, request);
        }

        return new PoiResult(newList, null);
    }

}
