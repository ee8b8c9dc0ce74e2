/*
 * Merges a supplied list of places with the saved addresses, and outside search type 2 also with a
 * nearby-places response, into one ordered PoiResult. A non-empty keyword skips all merging and
 * returns buildSearchResult of the stored search response. A place that isDuplicate finds among
 * the saved addresses is marked type 2 and placed ahead of the rest, which are marked type 0. The
 * loader framework calls loadInBackground, which runs mergeResults. deliverResult then passes the
 * result to the onResultReady hook.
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

public class PlacesMergeLoader extends PoiLoader {
    private static final String logTag = PlacesMergeLoader.class.getSimpleName();
    /**
     * Chooses the merge: 2 merges the supplied places with saved addresses, and any other value
     * merges them with the nearby response.
     */
    final int searchType;

    /**
     * The constructor stores the caller's list itself, so setType during merging changes the
     * caller's own place objects.
     */
    private List<PointOfInterest> pois = new ArrayList<>();
    private PlacesGetNearbyResponse nearbyResponse;
    private PlacesSearchResponse searchResponse;
    private String keyword;

    public PlacesMergeLoader(Context context, int searchType, String keyword, LatLng refLatLng,
                             List<PointOfInterest> placesPois,
                             PlacesGetNearbyResponse nearbyResponse,
                             PlacesSearchResponse searchResponse) {
        super(context, refLatLng);
        this.searchType = searchType;
        this.pois = placesPois;
        this.nearbyResponse = nearbyResponse;
        this.searchResponse = searchResponse;
        this.keyword = keyword;
    }

    @Override
    public Object loadInBackground() {

        return mergeResults();

    }

    @Override
    public void deliverResult(Object data) {
        super.deliverResult(data);
        onResultReady((PoiResult) data);
    }

    /**
     * Empty here; a hook for subclasses, called after the result is delivered.
     */
    protected void onResultReady(PoiResult places) {
    }

    /**
     * Left empty, so no content change triggers a reload. The data comes from constructor
     * arguments and from the addresses read at each load.
     */
    @Override
    protected void registerObserver(ContentObserver contentObserver) {
    }

    @Override
    protected void unregisterObserver(ContentObserver contentObserver) {
    }

    public PoiResult mergeResults() {

        List<PointOfInterest> allPlaces = new ArrayList<>();

        // Read on every load, before the keyword check, from the shared AddressDao instance.
        List<PointOfInterest> savedPlaces = AddressDao.getInstance().getAddresses();

        // A keyword means a text search: the stored search response is returned as is, with no
        // saved-address or nearby handling.
        if (!TextUtils.isEmpty(keyword)) {
            return buildSearchResult(searchResponse);
        }

            List<PointOfInterest> allSavedPlace = new ArrayList<>();
            List<PointOfInterest> allPlacesPois = new ArrayList<>();
            List<PointOfInterest> promotedSavedNearbyPlaces = new ArrayList<>();

            //adding search place, savedplace, nearbyplace
            if (searchType == 2) {
                //split the places into saved places and other POIs
                for (PointOfInterest place : pois) {
                    // Places matching a saved address go to allSavedPlace as type 2, e.g. 4 places
                    // with 1 match give 1 saved place and 3 others.
                    if (isDuplicate(place, savedPlaces)) {
                        place.setType(2);
                        allSavedPlace.add(place);
                    } else {
                        place.setType(0);
                        allPlacesPois.add(place);
                    }
                }

                //add first 5 saved places to promotedSavedNearbyPlaces
                for (PointOfInterest nearbySavedPlace : savedPlaces) {
                    // Promotes saved addresses that have a uid and are not already among the
                    // matched places, stopping at 5. E.g. 8 such addresses with 2 already matched
                    // yields the first 5 of the other 6, in DAO order.
                    if (!TextUtils.isEmpty(nearbySavedPlace.getUid()) && !isDuplicate(nearbySavedPlace, allSavedPlace)) {
                        promotedSavedNearbyPlaces.add(nearbySavedPlace);
                        if (promotedSavedNearbyPlaces.size() == 5) {
                            break;
                        }
                    }
                }

                //add all saved places & all POIs dataset to allPlaces
                allPlaces.addAll(promotedSavedNearbyPlaces);
                // Resulting order: promoted saved addresses, then supplied places matching saved
                // ones, then the other supplied places.
                allPlaces.addAll(allSavedPlace);
                allPlaces.addAll(allPlacesPois);

                //update the distance of every place
                for (PointOfInterest place : allPlaces) {
                    // Distances are refreshed only in this branch, through the inherited
                    // updateDistance, after the list is ordered.
                    updateDistance(place);
                }
            } else {
                List<PointOfInterest> allGrabNearbyPoisSet = new ArrayList<>();
                List<PointOfInterest> grabPoiSet = new ArrayList<>();

                for (PointOfInterest place : pois) {
                    if (isDuplicate(place, savedPlaces)) {
                        place.setType(2);
                        allSavedPlace.add(place);
                    } else {
                        place.setType(0);
                        allPlacesPois.add(place);
                    }
                }

                // A null nearby response merges as an empty list, so only the supplied places
                // remain.
                List<? extends AbstractPointOfInterest> grabNearbyPlaces = nearbyResponse == null
                        ? new ArrayList<AbstractPointOfInterest>() : nearbyResponse.getPointOfInterestList();

                String poiServiceUuid = nearbyResponse == null ? null : nearbyResponse.getUuid();

                // isReset is checked before each item, so a reset loader stops early; places
                // already split are still merged and returned.
                for (int i=0;i<grabNearbyPlaces.size();i++) {

                    //Break the loop when the this loader is no more active
                    if (isReset()) {
                        Logger.debug(logTag, ">>>Breaking due to LoaderManager reset");
                        break;
                    }

                    AbstractPointOfInterest nearbyPlace = grabNearbyPlaces.get(i);
                    PointOfInterest place = nearbyPlace.getPointOfInterest();
                    // Every nearby place gets the local heading and the response's uuid before it
                    // is split like the supplied places.
                    place.setHeadingResourceId(R.string.heading_local);
                    place.setPoiServiceUuid(poiServiceUuid);

                    if (isDuplicate(place, savedPlaces)) {
                        place.setType(2);
                        allGrabNearbyPoisSet.add(place);
                    } else {
                        place.setType(0);
                        grabPoiSet.add(place);
                    }
                }

                // Order: supplied places matching saved ones, nearby places matching saved ones,
                // other supplied places, then other nearby places.
                allPlaces.addAll(allSavedPlace);
                allPlaces.addAll(allGrabNearbyPoisSet);
                allPlaces.addAll(allPlacesPois);
                allPlaces.addAll(grabPoiSet);
            }

        // In both branches the request comes from the nearby response, and it is null without one.
        PlacesAPIRequest request = nearbyResponse == null ? null : nearbyResponse.getRequest();

        return new PoiResult(allPlaces, request);
        }
}
