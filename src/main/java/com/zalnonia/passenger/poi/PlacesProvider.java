/*
 * Each constant pairs a stable string name with the API type that serves its searches and a tab
 * icon. getTabTypes fixes the pager order, and fromName turns a stored name back into a constant.
 */
package com.zalnonia.passenger.poi;

import android.text.TextUtils;

import com.grabbike.passenger.R;
import com.solrazo.passenger.poi.PlacesAPIType;

/**
 * The sources of the place search screen, one pager tab each. The name travels in fragment
 * arguments and is read back with fromName. Favourites are stored places and have no API type.
 */
public enum PlacesProvider {
    POI_SERVICE("poi_service", PlacesAPIType.SOLRAZO, R.drawable.ic_tab_poi_service),
    FOURSQUARE("foursquare", PlacesAPIType.FOURSQUARE, R.drawable.ic_tab_foursquare),
    GOOGLE("google", PlacesAPIType.GOOGLE, R.drawable.ic_tab_google),
    /**
     * The map tab searches through the same API type as POI_SERVICE.
     */
    MAP("map", PlacesAPIType.SOLRAZO, R.drawable.ic_tab_map),
    FAVOURITE("favourite", null, R.drawable.ic_tab_favourite);

    private final String providerName;
    private final PlacesAPIType apiType;
    private final int iconResId;

    PlacesProvider(String name, PlacesAPIType apiType, int iconResId) {
        this.providerName = name;
        this.apiType = apiType;
        this.iconResId = iconResId;
    }

    /**
     * The tabs in pager order: favourites, the place service (the tab the screen opens on),
     * Foursquare, Google and the map.
     */
    public static PlacesProvider[] getTabTypes() {
        // A new array is built on each call, so a caller that reorders it cannot change the tabs
        // others see.
        return new PlacesProvider[]{FAVOURITE, POI_SERVICE, FOURSQUARE, GOOGLE, MAP};
    }

    /**
     * Null for a null or unknown name.
     */
    public static PlacesProvider fromName(String name) {
        for (PlacesProvider provider : values()) {
            // Compares the stored string, not the constant's name. "poi_service" finds
            // POI_SERVICE, while "POI_SERVICE" gives null, and so does null, because no
            // providerName is null.
            if (TextUtils.equals(provider.providerName, name)) {
                return provider;
            }
        }
        return null;
    }

    public String getName() {
        return providerName;
    }

    public PlacesAPIType getApiType() {
        return apiType;
    }

    public int getIconResId() {
        return iconResId;
    }
}
