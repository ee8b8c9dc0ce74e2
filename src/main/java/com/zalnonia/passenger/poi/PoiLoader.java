/*
 * Shared base for background loaders of points of interest, holding an optional origin used to
 * fill in distances. It offers a distance helper and a duplicate check. It also builds a result
 * that merges a search response with the stored favourites and puts the favourites first.
 */
package com.zalnonia.passenger.poi;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.model.AbstractPointOfInterest;
import com.solrazo.passenger.poi.model.eventbus.PlacesSearchResponse;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.utils.loader.ObservingLoader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public abstract class PoiLoader<T> extends ObservingLoader<T> {

    private static final String TAG = PoiLoader.class.getSimpleName();
    final LatLng origin;

    public PoiLoader(Context context, LatLng origin) {
        super(context);
        this.origin = origin;
    }

    /**
     * The base leaves changed values untouched; subclasses such as FavouritesLoader override this.
     */
    @Override
    protected void onValueChanged(T value) {
    }

    public void updateDistance(PointOfInterest poi) {
        // Only a missing distance is filled, so a distance already set is kept; without an origin
        // nothing is computed.
        if (origin != null && poi != null && poi.getDistance() == null) {
            float[] result = new float[1];//Result in meter
            Location.distanceBetween(origin.latitude,
                    origin.longitude, poi.getLatitude(), poi.getLongitude(), result);
            double distance = result[0] / 1000d;//convert to KM
            BigDecimal bigDecimal = new BigDecimal(distance);
            // Rounded half up to one decimal in kilometres, for example 1250 m becomes 1.25 and
            // then 1.3.
            double distanceScale = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();
            Logger.debug(TAG, "Recalculate distance to " + distanceScale);
            poi.setDistance(distanceScale);
        }
    }

    public boolean isDuplicate(PointOfInterest poi, List<PointOfInterest> pointOfInterestList) {
        if (!pointOfInterestList.isEmpty()) {
            //If uuid or address & full address matched
            for (PointOfInterest pointOfInterest : pointOfInterestList) {
                // A matching uid is enough; otherwise both address lines must match.
                // TextUtils.equals counts two nulls as equal.
                if (TextUtils.equals(pointOfInterest.getUid(), poi.getUid()) ||
                        (TextUtils.equals(pointOfInterest.getAddress(), poi.getAddress()) &&
                                TextUtils.equals(pointOfInterest.getFullAddress(), poi.getFullAddress()))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected PoiResult buildSearchResult(PlacesSearchResponse response) {
        List<PointOfInterest> suggestions = new ArrayList<>();
        // A null response yields an empty list and a null request.
        if (response == null) {
            return new PoiResult(suggestions, null);
        }
        // Favourites are read once per call and compared against each result.
        List<PointOfInterest> favourites = AddressDao.getInstance().getFavourites();
        //To hold duplicate and will merge to list later
        List<PointOfInterest> duplicateList = new ArrayList<>();
        List<PointOfInterest> results = new ArrayList<>();
        List<? extends AbstractPointOfInterest> pointOfInterestList = response.getPointOfInterestList();
        String poiServiceUuid = response.getUuid();
        for (AbstractPointOfInterest abstractPointOfInterest : pointOfInterestList) {
            PointOfInterest poi = abstractPointOfInterest.getPointOfInterest();
            poi.setHeadingResourceId(R.string.heading_results);
            poi.setPoiServiceUuid(poiServiceUuid);
            // Matched results are marked type 2 and collected separately so they can lead the
            // list.
            if (isDuplicate(poi, favourites)) {
                poi.setType(2);
                duplicateList.add(poi);
            } else {
                poi.setType(0);
                results.add(poi);
            }
        }
        //Merge favourites and results
        suggestions.addAll(duplicateList);
        suggestions.addAll(results);
        return new PoiResult(suggestions, response.getRequest());
    }

}
