/*
 * List fragment showing place results for one provider tab, driven by request changes.
 * onRequestChanged either reshows the current list or starts a search, nearby or reverse-geocode
 * call through PlacesAPI. Answers come back on the event bus to SearchEventHandler, which stores
 * them in fields and restarts loader 0. onCreateLoader then builds a PlacesNearbyLoader from those
 * fields, and onLoadFinished shows the list or a message. Search responses are cached per keyword,
 * so a repeated keyword is served without a new call.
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
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.poi.PlacesAPIType;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.poi.model.eventbus.PlacesGetNearbyResponse;
import com.solrazo.passenger.poi.model.eventbus.PlacesSearchResponse;
import com.zalnonia.passenger.poi.PlacesProvider;
import com.zalnonia.passenger.poi.PoiListFragment;
import com.zalnonia.passenger.poi.PoiResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PlacesSearchFragment extends PoiListFragment implements LoaderManager.LoaderCallbacks<PoiResult> {


    private PlacesGetNearbyResponse nearbyResponse;
    private PlacesSearchResponse searchResponse;
    /**
     * Search responses keyed by the keyword of their request and kept for the fragment's lifetime.
     * placesSearch fills it and search mode 1 reads it.
     */
    private Map<String, PlacesSearchResponse> responseCache = new HashMap<>();

    /**
     * True while a search or reverse geocode is the active request. getNearby then stores a nearby
     * answer without reloading, so it does not replace the results on screen.
     */
    private boolean searching;

    /**
     * The start position goes into the arguments only when it is non-null.
     */
    public static PlacesSearchFragment newInstance(PlacesProvider placesProvider, int searchType, LatLng initLatLng) {
        PlacesSearchFragment placesSearchFragment = new PlacesSearchFragment();
        Bundle b = new Bundle();
        b.putString("EXTRA_PLACES_PROVIDER_NAME", placesProvider.getName());
        b.putInt("EXTRA_SEARCH_TYPE", searchType);

        if (initLatLng != null) {
            b.putParcelable("EXTRA_INIT_LAT_LNG", initLatLng);
        }

        placesSearchFragment.setArguments(b);
        return placesSearchFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isResultsEmpty()) {
            showErrorMessage(R.string.search_first_load);
        } else {
            showList();
        }
    }

    @Override
    public void onRequestChanged(PlacesAPIRequest request) {
        // Nothing is fetched when the keyword is empty or the adapter already holds this request,
        // provided the results are unchanged.
        if (TextUtils.isEmpty(request.getKeyword()) && resultsUnchanged) {
            showList();
        } else if (adapter != null && adapter.isSameRequest(request) && resultsUnchanged) {
            showList();
        } else {
            PlacesAPIType placesAPIType = placesProvider.getApiType();
            // Without an API type for the provider no call can be made, so the current list stays.
            if (placesAPIType == null) {
                showList();
            } else {
                switch (request.getSearchMode()) {
                    case 1:
                        searching = true;
                        showLoading();
                        // A cached keyword reloads from the stored response. Otherwise
                        // searchPlaces is called and its answer comes back through placesSearch.
                        if (responseCache.containsKey(request.getKeyword())) {
                            searchResponse = responseCache.get(request.getKeyword());
                            if (searchResponse != null) {
                                reloadLoader();
                            }
                        } else {
                            PlacesAPI.getInstance().searchPlaces(placesAPIType, request, searchType);
                        }
                        break;
                    case 2:
                        showLoading();
                        // Show cache
                        if (request.getSearchType() == 1) {
                            // Search type 1 reuses a nearby response already held and fetches only
                            // when there is none. Because searching is false, getNearby reloads
                            // when the answer arrives.
                            searching = false;
                            if (nearbyResponse == null) {
                                PlacesAPI.getInstance().getNearbyPlaces(placesAPIType, request);
                            } else {
                                reloadLoader();
                            }
                        } else {
                            reloadLoader();
                        }
                        break;
                    case 3:
                        // Marked as searching so that a nearby answer arriving meanwhile does not
                        // reload the list.
                        searching = true;
                        showLoading();
                        PlacesAPI.getInstance().reverseGeocode(placesAPIType, request);
                }
            }
        }
    }

    @Override
    public Loader<PoiResult> onCreateLoader(int id, Bundle args) {
        // Captures the current keyword and responses. An existing loader keeps the values it was
        // built with, so any change to them needs reloadLoader.
        return new PlacesNearbyLoader(getActivity(), searchType, keyword, refLatLng, nearbyResponse, searchResponse);
    }

    @Override
    public void onLoadFinished(Loader<PoiResult> loader, PoiResult result) {
        if (!isActivityAlive()) {
            return;
        }

        // An empty result shows the first-load prompt when no keyword is set and the no-results
        // message otherwise. E.g. a failed nearby call reloads with a null response, the loader
        // returns an empty list, and the prompt appears.
        if (result == null || result.getPlaces() == null || result.getPlaces().isEmpty()) {
            showErrorMessage(TextUtils.isEmpty(keyword) ? R.string.search_first_load : R.string.text_search_no_results);
        } else {
            showResults(result.getPlaces(), result.getRequest());
            showList();
        }
    }

    @Override
    public void onLoaderReset(Loader<PoiResult> loader) {
    }

    private void reloadLoader() {
        // restartLoader drops any loader with id 0 and calls onCreateLoader again, so the new
        // field values are used.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected String getScreenName() {
        return placesProvider != null ? "POI tabs:" + placesProvider.getName() : "";
    }

    @Override
    protected Object createEventSubscriber() {
        return new PlacesSearchFragment.SearchEventHandler(this);
    }

    /**
     * Bus subscriber holding the fragment weakly so it does not keep the fragment alive. Each
     * handler returns when the fragment is gone or its activity is no longer alive.
     */
    private static final class SearchEventHandler {

        private final WeakReference<PlacesSearchFragment> fragmentRef;

        public SearchEventHandler(PlacesSearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Subscribe
        public void placesSearch(PlacesSearchResponse result) {
            PlacesSearchFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isActivityAlive()) {
                return;
            }


            if (result == null) {
                // Fail
                fragment.showList();
            } else {
                PlacesAPIType type = result.getType();
                // A response for another provider's API type only reshows the list, leaving the
                // cache and fields unchanged.
                if (fragment.placesProvider == null || fragment.placesProvider.getApiType() != type) {
                    fragment.showList();
                } else {
                    // Cached under the keyword it answers. It is shown only while that keyword is
                    // still the fragment's; an answer to an earlier keyword is kept for later.
                    String answered = result.getRequest() != null ? result.getRequest().getKeyword() : fragment.keyword;
                    fragment.responseCache.put(answered, result);
                    if (TextUtils.equals(answered, fragment.keyword)) {
                        fragment.searchResponse = result;
                        fragment.reloadLoader();
                    }
                }
            }
        }

        @Subscribe
        public void getNearby(PlacesGetNearbyResponse result) {
            PlacesSearchFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isActivityAlive()) {
                return;
            }


            if (result == null) {
                // Fail
                fragment.nearbyResponse = null;
                // With the failed nearby response cleared, the reload yields an empty list, and
                // the first-load prompt when no keyword is set.
                fragment.reloadLoader();
            } else if (fragment.placesProvider == null || fragment.placesProvider.getApiType() != result.getType()) {
                // Another tab's nearby places are not applied, as in placesSearch.
                return;
            } else {
                fragment.nearbyResponse = result;
                if (!fragment.searching) {
                    // No search action performed
                    fragment.reloadLoader();
                }
            }
        }

    }

}
