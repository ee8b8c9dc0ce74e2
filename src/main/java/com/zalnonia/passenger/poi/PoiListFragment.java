/*
 * Base fragment for one tab of the place search. It shows a list of points of interest with
 * progress and error states, records analytics when one is picked, and hands the chosen item back
 * to the calling activity. Tab arguments set the provider, the search type and the reference
 * location. updateResults later replaces the search state from a request and then calls the
 * subclass's onRequestChanged. A tapped item goes from the adapter to onItemClick, through
 * trackPoiSelection, to returnPoiResult, which finishes the activity.
 */
package com.zalnonia.passenger.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.zalnonia.passenger.BaseFragment;

import java.util.Collections;
import java.util.List;

public abstract class PoiListFragment extends BaseFragment implements PoiListAdapter.PoiItemClickListener {

    protected int searchType;
    protected int searchMode;
    protected String keyword;
    protected LatLng refLatLng;
    protected PlacesProvider placesProvider;
    /**
     * True when the last updateResults saw the same non-empty result list and keyword as the call
     * before it.
     */
    protected boolean resultsUnchanged;
    /**
     * Starts empty so the first updateResults can compare against it without a null check.
     */
    protected List<String> currentResults = Collections.emptyList();

    protected ProgressBar progressBar;
    protected TextView emptyView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected PoiListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poi_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.poi_search_progress);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.poi_recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are optional, but without them placesProvider stays null. The provider
        // switches in trackPoiSelection and onItemClick treat a null provider as unknown.
        Bundle args = getArguments();
        if (args != null) {
            placesProvider = PlacesProvider.fromName(args.getString("EXTRA_PLACES_PROVIDER_NAME"));
            searchType = args.getInt("EXTRA_SEARCH_TYPE", 0);
            refLatLng = args.getParcelable("EXTRA_INIT_LAT_LNG");
        }

        // Results list
        if (null != recyclerView) {
            adapter = new PoiListAdapter(getActivity());
            adapter.setListener(this);

            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own
            // size, which lets it skip relayouts.
            recyclerView.setHasFixedSize(true);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setAnimationCacheEnabled(true);

            recyclerView.addOnScrollListener(new HideKeyboardScrollListener(this));
            recyclerView.setAdapter(adapter);

            // Runs after setAdapter so restored items reach the attached list; a null bundle
            // leaves the list empty.
            adapter.restoreResults(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adapter != null) {
            adapter.saveResults(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Show the given results in the list
     */
    public void showResults(List<PointOfInterest> results, PlacesAPIRequest request) {
        if (isFragmentActive()) {
            if (null != recyclerView) {
                // The null check on recyclerView also guards adapter, which is only created when
                // that view exists.
                adapter.setResults(results, request);
            }
        }
    }

    public void showLoading() {
        if (isFragmentActive()) {
            if (adapter != null) {
                // Clearing the adapter drops the previous results; the list itself keeps its
                // visibility.
                adapter.setResults(null, null);
            }
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showList() {
        if (isFragmentActive()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public abstract void onRequestChanged(PlacesAPIRequest request);

    public void showErrorMessage(int errorMessageResId) {
        if (isFragmentActive()) {
            if (adapter != null) {
                adapter.setResults(null, null);
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(errorMessageResId);
            progressBar.setVisibility(View.GONE);
        }
    }

    public boolean isResultsEmpty() {
        // Counts as empty when no adapter exists, as happens when the layout has no RecyclerView.
        return adapter == null || adapter.getItemCount() <= 0;
    }

    protected void trackPoiSelection(PointOfInterest poi, int position) {
        if (poi != null) {
            // Search type 1 or 2 passes through; any other value is reported as 0.
            int prev = 0;
            if (searchType == 1) {
                prev = 1;
            } else if (searchType == 2) {
                prev = 2;
            }
            int poiType;
            // The item's own type 1 or 2 wins over the provider; only other types fall back to a
            // provider code, for example GOOGLE gives 5 and POI_SERVICE gives 3.
            if (poi.getType() == 1) {
                poiType = 1;
            } else if (poi.getType() == 2) {
                poiType = 2;
            } else if (placesProvider == null) {
                poiType = 0;
            } else {
                switch (placesProvider) {
                    case FOURSQUARE:
                        poiType = 4;
                        break;
                    case GOOGLE:
                        poiType = 5;
                        break;
                    case POI_SERVICE:
                        poiType = 3;
                        break;
                    default:
                        poiType = 0;
                        break;
                }
            }
            int type = 0;
            // Search modes 1 to 3 pass through and anything else becomes 0, so searchType 1, a
            // GOOGLE result of type 0 and searchMode 2 report 1, 5 and 2.
            if (searchMode == 1) {
                type = 1;
            } else if (searchMode == 2) {
                type = 2;
            } else if (searchMode == 3) {
                type = 3;
            }
            AnalyticsTracker.getInstance().poiEvent(prev, poiType, type, keyword, position);
            // The second event receives a flag that is true only for search type 1.
            AnalyticsTracker.getInstance().hitchPoi(prev == 1, poiType, type, keyword, position);
        }
    }

    protected void updateResults(PlacesAPIRequest request, List<String> currentResults) {
        FragmentActivity activity = getActivity();
        if (isFragmentActive() && activity != null) {
            // This is computed before the fields below are overwritten. It is true only for a
            // non-empty list equal to the previous one, with a keyword equal to the previous
            // keyword, so an empty list or a null request counts as changed.
            resultsUnchanged = currentResults.size() != 0 && currentResults.equals(this.currentResults)
                    && request != null && TextUtils.equals(this.keyword, request.getKeyword());
            this.currentResults = currentResults;
            if (request != null) {
                // searchMode and refLatLng keep their old values when request is null, while
                // searchType falls back to 0 and keyword to null.
                this.searchMode = request.getSearchMode();
            }
            this.searchType = request != null ? request.getSearchType() : 0;
            this.keyword = request != null ? request.getKeyword() : null;
            if (request != null) {
                this.refLatLng = new LatLng(request.getRefLatitude(), request.getRefLongitude());
            }
            /* Update Fragment UI */
            onRequestChanged(request);
        }
    }

    /**
     * Callback On item clicked
     * @see PoiListAdapter.PoiItemClickListener
     */
    @Override
    public void onItemClick(PointOfInterest result, int position) {
        if (isFragmentActive()) {
            if (result != null) {
                // Analytics gets a one-based position, so the first row reports 1.
                trackPoiSelection(result, position + 1);
                // Rank returned together with the selected POI
                int poiRank = -5;
                if (placesProvider != null) switch (placesProvider) {
                    case MAP:
                    case FOURSQUARE:
                    case GOOGLE:
                        poiRank = -3;
                        break;
                    case POI_SERVICE:
                        // Only POI service results return their real rank, one-based; for example
                        // the first row gives 1.
                        poiRank = position + 1;
                        break;
                    case FAVOURITE:
                        poiRank = -2;
                        break;
                }
                // Return POI
                returnPoiResult(result, poiRank);
            }
        }
    }

    /** Save into Intent and return POI */
    protected void returnPoiResult(PointOfInterest result, int poiRank) {
        if (isFragmentActive() && result != null) {
            Intent i = new Intent();
            i.putExtra("poiRank", poiRank);
            i.putExtra("poiAsJson", result.toJsonString());
            Activity activity = getActivity();
            // Setting RESULT_OK with the two extras and then finishing closes the hosting activity
            // and hands both extras to whoever started it for a result.
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        }
    }

}
