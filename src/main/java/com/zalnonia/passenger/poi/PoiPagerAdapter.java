/*
 * Supplies one search fragment per place provider to a tabbed pager and routes result updates to
 * them by position. getItem builds the fragment type each provider needs and remembers it in an
 * array indexed like providers. updateFragment reads that array and, if the slot is empty, looks
 * the fragment up in the FragmentManager.
 */
package com.zalnonia.passenger.poi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.poi.results.PlacesSearchFragment;
import com.zalnonia.passenger.poi.results.PoiHistoryFragment;
import com.zalnonia.passenger.poi.results.PoiMapFragment;
import com.zalnonia.passenger.poi.results.PoiSearchFragment;

import java.util.List;

public class PoiPagerAdapter extends SlidingTabStrip.TabPagerAdapter {

    private static final String TAG = PoiPagerAdapter.class.getSimpleName();
    protected final int searchMode;
    private FragmentManager fragmentManager;
    protected final PlacesProvider[] providers;
    protected final PoiListFragment[] fragments;
    protected LatLng latLng;

    public PoiPagerAdapter(FragmentManager fm, PlacesProvider[] providers, int searchMode, LatLng latLng) {
        super(fm);
        this.fragmentManager = fm;
        // Same length as providers, so fragments[i] belongs to providers[i]; slots stay null until
        // getItem or updateFragment fills them.
        this.fragments = new PoiListFragment[providers.length];
        this.providers = providers;
        this.searchMode = searchMode;
        this.latLng = latLng;
    }

    @Override
    public int getPageIconResId(int position) {
        PlacesProvider provider = providers[position];
        return provider.getIconResId();
    }

    @Override
    public Fragment getItem(int position) {
        PlacesProvider provider = providers[position];
        PoiListFragment fragment;
        // Init each fragment correspondingly with arguments and bundle parameters
        switch (provider) {
            case POI_SERVICE:
                fragment = PoiSearchFragment.newInstance(provider, searchMode, latLng);
                break;
            case FOURSQUARE:
            case GOOGLE:
                fragment = PlacesSearchFragment.newInstance(provider, searchMode, latLng);
                break;
            case MAP:
                fragment = PoiMapFragment.newInstance(provider, searchMode, latLng);
                break;
            case FAVOURITE:
                // The favourite and default cases create the history fragment without a location.
                fragment = PoiHistoryFragment.newInstance(provider, searchMode);
                break;
            default:
                fragment = PoiHistoryFragment.newInstance(provider, searchMode);
                break;
        }
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return providers.length;
    }

    public void updateFragment(PlacesAPIRequest request, List<String> results, int viewId) {
        try {
            PoiListFragment fragment = fragments[viewId];
            if (fragment == null) {// Fall back to the fragment registered under the pager's tag
                // The tag follows the android:switcher:<pager id>:<position> pattern that
                // FragmentPagerAdapter gives the fragments it adds. This finds fragments that the
                // manager restored without calling getItem.
                fragment = (PoiListFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.poi_pager + ":" + viewId);
                fragments[viewId] = fragment;
            }
            fragment.updateResults(request, results);
        } catch (IndexOutOfBoundsException |NullPointerException e) {
            Logger.error(TAG, ">>>Fragment out of bound referred");
        }
    }

}
