/*
 * Shows stored points of interest as a list. The view starts in a loading state. While the
 * fragment is active, each request change restarts loader 0, which builds a PoiSearchLoader from
 * the inherited keyword and reference position. When loading finishes, a null or empty list shows
 * the frequent-first-load message; otherwise the list is shown with the places and no request. No
 * event subscriber is created.
 */
package com.zalnonia.passenger.poi.results;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.zalnonia.passenger.poi.PlacesProvider;

import java.util.List;

/**
 * A fragment representing a list of POIs
 */
public class PoiHistoryFragment extends com.zalnonia.passenger.poi.PoiListFragment implements LoaderManager.LoaderCallbacks<List<PointOfInterest>> {

    /**
     * Only the provider's name and the search type are put in the arguments, so the provider
     * object itself is not kept in the bundle.
     */
    public static PoiHistoryFragment newInstance(PlacesProvider placesProvider, int searchType) {
        PoiHistoryFragment fragment = new PoiHistoryFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_PLACES_PROVIDER_NAME", placesProvider.getName());
        args.putInt("EXTRA_SEARCH_TYPE", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showLoading();
    }

    @Override
    public void onRequestChanged(PlacesAPIRequest placesAPIRequest) {
        if (isFragmentActive()) {
            // Restarting id 0 replaces any previous loader, so the current keyword and position
            // are used. The request argument itself is not read here.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    protected String getScreenName() {
        return "POI tabs:" + placesProvider.getName();
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public Loader<List<PointOfInterest>> onCreateLoader(int id, Bundle args) {
        // The keyword and refLatLng are read when the loader is created, so a later change needs
        // another restart to take effect.
        return new PoiSearchLoader(getActivity(), keyword, refLatLng);
    }

    @Override
    public void onLoadFinished(Loader<List<PointOfInterest>> loader, List<PointOfInterest> data) {
        if (isFragmentActive()) {
            if (data == null || data.isEmpty()) {
                showErrorMessage(R.string.frequent_first_load);
            } else {
                showList();
                showResults(data, null);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PointOfInterest>> loader) {

    }
}
