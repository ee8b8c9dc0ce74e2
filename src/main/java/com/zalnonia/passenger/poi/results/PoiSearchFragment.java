/*
 * Builds the search result list from frequently used places, nearby places and keyword text
 * search. onRequestChanged picks a source by search mode, then either reuses held or cached
 * answers or asks PlacesAPI; the answers arrive over the event bus at SearchEventReceiver. Each
 * answer updates the shared fields and calls reloadResults. Once enough has arrived, reloadResults
 * restarts a PlacesMergeLoader over the current keyword, position, frequent list and both
 * responses. The nearbyLoaded, frequentLoaded and searching flags decide when that reload happens.
 */
package com.zalnonia.passenger.poi.results;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.poi.PlacesAPIType;
import com.solrazo.passenger.poi.model.SolraZoPOI;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.poi.model.eventbus.PlacesFrequentlyResponse;
import com.solrazo.passenger.poi.model.eventbus.PlacesGetNearbyResponse;
import com.solrazo.passenger.poi.model.eventbus.PlacesSearchResponse;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.poi.PlacesProvider;
import com.zalnonia.passenger.poi.PoiResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of POIs
 */
public class PoiSearchFragment extends com.zalnonia.passenger.poi.PoiListFragment implements LoaderManager.LoaderCallbacks<PoiResult> {

    /**
     * With an empty keyword, both loaded flags must be true before a reload runs. searching stops
     * a late nearby answer from reloading over a text search.
     */
    private boolean nearbyLoaded; // store our result load state for nearby places
    private boolean frequentLoaded;
    private PlacesGetNearbyResponse nearbyResponse; // hold the nearby result
    /**
     * Each frequent-places answer refills this list in place, and every merge loader is given this
     * same list object.
     */
    private List<PointOfInterest> frequentPois = new ArrayList<>();
    private PlacesSearchResponse searchResponse;
    /**
     * Text search answers keyed by the keyword they answered. Nothing in this class removes
     * entries, so a repeated keyword skips the network.
     */
    private Map<String, PlacesSearchResponse> searchCache = new HashMap<>();
    private boolean searching;

    public static PoiSearchFragment newInstance(PlacesProvider placesProvider, int searchType, LatLng initLatLng) {
        PoiSearchFragment fragment = new PoiSearchFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_PLACES_PROVIDER_NAME", placesProvider.getName());
        args.putInt("EXTRA_SEARCH_TYPE", searchType);

        if (initLatLng != null) {
            args.putParcelable("EXTRA_INIT_LAT_LNG", initLatLng);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a fresh view with no results, the first-load message is shown and frequently used
        // places near refLatLng are requested with a count of 5; the answer arrives in
        // getFrequentPlaces.
        if (isResultsEmpty()) {
            showErrorMessage(R.string.search_first_load);

            PlacesAPI.getInstance().getMostFrequentlyUsed(refLatLng, 5);
        } else {
            showList();
        }
    }

    @Override
    public void onRequestChanged(PlacesAPIRequest placesAPIRequest) {
        // The list is kept as it is when results are unchanged and either the keyword is empty or
        // the adapter already shows this same request.
        if (TextUtils.isEmpty(placesAPIRequest.getKeyword()) && resultsUnchanged) {
            showList();
        } else if (adapter != null && adapter.isSameRequest(placesAPIRequest) && resultsUnchanged) {
            showList();
        } else {
            // Get the required values to send request
            PlacesAPIType selectedType = placesProvider.getApiType();

            if (selectedType == null) {
                Logger.error("PoiTabFragment", ">>>processSearch placesAPIType == null ");
                showList();
            } else {

                // A search mode other than 1, 2 or 3 matches no case and changes nothing.
                switch (placesAPIRequest.getSearchMode()) {

                    // TEXT SEARCH
                    case 1:
                        // Setting frequentLoaded lets a keyword search reload without waiting for
                        // frequent places. A keyword already in the cache is answered from there
                        // without a new request.
                        searching = true;
                        showLoading();
                        frequentLoaded = true;
                        if (searchCache.containsKey(placesAPIRequest.getKeyword())) {
                            searchResponse = searchCache.get(placesAPIRequest.getKeyword());
                            if (searchResponse != null) {
                                reloadResults();
                            }
                        } else {
                            // Passing on the request to search places.
                            PlacesAPI.getInstance().searchPlaces(selectedType, placesAPIRequest, searchType);
                        }
                        break;

                    // NEARBY SEARCH
                    case 2:
                        // Only pick-up requests (search type 1) use nearby places, either from the
                        // held nearbyResponse or from a new request. Other types mark nearby as
                        // done and reload at once.
                        nearbyLoaded = false;
                        showLoading();
                        if (placesAPIRequest.getSearchType() == 1) {
                            searching = false;
                            if (nearbyResponse!= null) {
                                nearbyLoaded = true;
                                reloadResults();
                            } else {
                                // Passing on the request to get Nearby Places.
                                PlacesAPI.getInstance().getNearbyPlaces(selectedType, placesAPIRequest);
                            }
                        } else {
                            // other search types skip the nearby lookup
                            nearbyLoaded = true;
                            reloadResults();
                        }
                        break;

                    // REVERSE GEOCODING
                    case 3:
                        // Setting searching keeps a late nearby answer from starting a reload
                        // while this request is pending.
                        searching = true;
                        showLoading();
                        PlacesAPI.getInstance().reverseGeocode(selectedType, placesAPIRequest);
                        break;
                }
            }
        }
    }


    @Override
    public Loader<PoiResult> onCreateLoader(int id, Bundle args) {
        // The loader captures the search type, keyword, position, frequent list and both responses
        // when it is created, so later field changes need another restart.
        return new PlacesMergeLoader(getActivity(), searchType, keyword, refLatLng, frequentPois, nearbyResponse, searchResponse);
    }

    @Override
    public void onLoadFinished(Loader<PoiResult> loader, PoiResult result) {
        if (isFragmentActive()) {
            if (result == null || result.getPlaces() == null || result.getPlaces().isEmpty()) {
                // No places shows the first-load message when the keyword is empty, and the
                // no-results message otherwise.
                showErrorMessage(TextUtils.isEmpty(keyword) ? R.string.search_first_load : R.string.text_search_no_results);
            } else {
                showResults(result.getPlaces(), result.getRequest());
                showList();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<PoiResult> loader) {
    }

    private void reloadResults() {
        // Reload when a keyword is set, or once both frequent and nearby results are fetched.
        if (!TextUtils.isEmpty(keyword) || frequentLoaded && nearbyLoaded) {
            // For example, with an empty keyword, frequent places loaded and nearby still pending,
            // nothing reloads; when getNearby sets nearbyLoaded, its call restarts loader 0.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    protected String getScreenName() {
        return placesProvider != null ? "POI tabs:" + placesProvider.getName() : "";
    }

    @Override
    protected Object createEventSubscriber() {
        return new SearchEventReceiver(this);
    }

    private static final class SearchEventReceiver {
        private final WeakReference<PoiSearchFragment> fragmentRef;

        public SearchEventReceiver(PoiSearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Subscribe
        public void placesSearch(PlacesSearchResponse response) {
            PoiSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()) {
                // A null response only shows the current list.
                if (response == null) {
                    fragment.showList();
                    return;
                }

                PlacesAPIType responseType = response.getType();
                // An answer from a different API type than the provider's is neither cached nor
                // shown.
                if (fragment.placesProvider != null && fragment.placesProvider.getApiType() == responseType) {
                    // Cached under the keyword it answers. It is shown only while that keyword is
                    // still the fragment's; an answer to an earlier keyword is kept for later.
                    String answered = response.getRequest() != null ? response.getRequest().getKeyword() : fragment.keyword;
                    // A response without a request is filed under the current keyword.
                    fragment.searchCache.put(answered, response);
                    if (TextUtils.equals(answered, fragment.keyword)) {
                        fragment.searchResponse = response;
                        fragment.reloadResults();
                    }
                } else {
                    fragment.showList();
                }
            }
        }

        @Subscribe
        public void getNearby(PlacesGetNearbyResponse response) {
            PoiSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()) {
                // Nearby counts as loaded even for a null answer, so the merge can go ahead
                // without it. A non-null answer reloads only when no text search is running;
                // otherwise it is held for the next nearby request.
                fragment.nearbyLoaded = true;
                if (response == null) {
                    fragment.nearbyResponse = null;
                    fragment.reloadResults();
                } else {
                    fragment.nearbyResponse = response;
                    if (!fragment.searching) {
                        fragment.reloadResults();
                    }
                }
            }
        }

        @Subscribe
        public void getFrequentPlaces(PlacesFrequentlyResponse response) {
            PoiSearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()) {
                fragment.frequentLoaded = true;
                // A missing result still marks frequent places as loaded and reloads with the
                // previous list.
                if (response == null || response.getResult() == null) {
                    fragment.reloadResults();
                } else {
                    List<SolraZoPOI> freqPlace = response.getResult();
                    fragment.frequentPois.clear();
                    for (SolraZoPOI gtPlace : freqPlace) {
                        PointOfInterest poi = gtPlace.createPointOfInterest();
                        // Places with invalid coordinates are dropped. Kept places are tagged with
                        // the frequently-used heading and the response's uuid.
                        if (LocationUtils.isValidLatLng(poi.getLatitude(), poi.getLongitude())) {
                            poi.setHeadingResourceId(R.string.heading_frequently);
                            poi.setPoiServiceUuid(response.getUuid());
                            fragment.frequentPois.add(poi);
                        }
                    }
                    fragment.reloadResults();
                }
            }
        }
    }
}
