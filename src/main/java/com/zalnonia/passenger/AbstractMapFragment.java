/*
 * Keeps the map and its markers in step with the screen state, whether or not the map exists yet.
 * The setters store the wanted pick-up and drop-off positions in fields and return early while map
 * is null; onMapReady then sets up the map, moves the camera to the last known location and
 * replays the stored positions. Once the map has rendered, onMapLoadedInternal fades any splash
 * and calls onMyLocationChange. The one error layer serves both the splash shown before load and
 * the Play services error, through showErrorContent.
 */
package com.zalnonia.passenger;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.model.NearbyTaxiDriver;
import com.zalnonia.passenger.R;
import com.zalnonia.passenger.utils.UiUtils;
import com.zalnonia.passenger.utils.helpers.MarkerAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens drawn over a map (booking, tracking). Despite the name it is an Activity:
 * after setContentView the subclass calls {@link #initViews(Bundle)}, which finds the map layer
 * (layout view_map_base, included by the subclass layout or else put under its content), adds the
 * map and wires the my-location button and the error layer. It keeps the pick-up, drop-off,
 * driver and nearby-driver markers and moves the camera.
 */
public abstract class AbstractMapFragment extends BaseActivity implements View.OnClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

    /**
     * Tag the map fragment is added under, so that after recreation initViews finds the existing
     * fragment instead of adding a second one.
     */
    private static final String MAP_FRAGMENT_TAG = "abstract_map_fragment";
    /**
     * Zoom for single-point camera moves: the first move to the last location, the my-location
     * button, and zoomToBounds with one point and no maxZoom.
     */
    private static final float DEFAULT_ZOOM = 15.0F;

    /**
     * The screen's own my-location button (the map's built-in one is usually turned off).
     */
    protected View myLocationButton;
    /**
     * The layer over the map: the splash or error state, or a dimming colour.
     */
    protected View errorLayout;
    protected ImageView errorImage;
    protected TextView errorText;
    public int mapPaddingTop;
    public int mapPaddingBottom;
    /**
     * True once the map has been laid out.
     */
    protected boolean mapLoaded;
    /**
     * When set, the single driver marker glides to a new position instead of jumping.
     */
    protected boolean animateMarkerMove;

    /**
     * null until onMapReady runs, and stays null when Play services are unavailable; every method
     * that uses it checks it first.
     */
    private GoogleMap map;
    private Marker pickupMarker;
    private Marker dropoffMarker;
    private Marker driverMarker;
    /**
     * Emptied by both updateSwipeDrivers and clearMap; only the contents change, never the list
     * itself.
     */
    private final List<Marker> nearbyDriverMarkers = new ArrayList<Marker>();
    /**
     * Last wanted pick-up and drop-off, kept even without a map so onMapReady can draw them later;
     * null means no marker.
     */
    private LatLng pickupLocation;
    private LatLng dropoffLocation;
    /**
     * etaText and showEtaOnPickup together decide the pick-up info window in updateEtaMarker;
     * either one alone shows nothing.
     */
    private String etaText;
    private boolean showEtaOnPickup;
    /**
     * Error-state defaults: the map error colour, no image (0) and no booking code. showErrorState
     * replaces them, and showMapError reads them.
     */
    private int errorColorRes = R.color.map_error_background;
    private int errorDrawableRes;
    private String errorBookingCode;
    /**
     * True from initSplash until onMapLoadedInternal starts the fade, so a layer that shows the
     * error state is never faded out.
     */
    private boolean splashShowing;

    /**
     * Called by the subclass right after setContentView.
     */
    protected void initViews(Bundle savedInstanceState) {
        // map_container stands for the whole layer: if it is present, view_map_base is already in
        // the layout.
        if (findViewById(R.id.map_container) == null) {
            // The layout has no map layer of its own: put one under its content.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            // attachToRoot is false because attaching would append the layer last, on top; addView
            // at index 0 draws it first, beneath the subclass's views.
            View layer = LayoutInflater.from(this).inflate(R.layout.view_map_base, content, false);
            content.addView(layer, 0);
        }
        // These lookups follow the insertion above and need the layer's ids; myLocationButton is
        // used at once, so it cannot be missing.
        errorLayout = findViewById(R.id.map_error_layout);
        errorImage = (ImageView) findViewById(R.id.map_error_image);
        errorText = (TextView) findViewById(R.id.map_error_text);
        myLocationButton = findViewById(R.id.map_my_location_button);
        myLocationButton.setOnClickListener(this);

        // Without Play services no map fragment is added at all: map stays null, the error layer
        // shows, and every map method does nothing.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            showMapError();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag first because after a configuration change the FragmentManager restores
        // the old map fragment itself.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag(MAP_FRAGMENT_TAG);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG).commit();
            // Runs the add now instead of later, so the fragment is attached before getMap is
            // asked below.
            fm.executePendingTransactions();
        }
        // The map is set up at once when the fragment already has it, so getMap() works from the
        // subclass's onCreate on; otherwise when it is ready.
        if (mapFragment.getMap() != null) {
            onMapReady(mapFragment.getMap());
        } else {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A late callback while isActivityAlive() is false is ignored, so map stays null.
        if (!isActivityAlive()) {
            return;
        }
        map = googleMap;
        // Padding is applied only here, so mapPaddingTop and mapPaddingBottom, in pixels, must be
        // set before the map is ready to take effect.
        map.setPadding(0, mapPaddingTop, 0, mapPaddingBottom);
        // The built-in controls are turned off; the screen's own myLocationButton stands in for
        // the location button.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        // This activity receives both callbacks itself; its onMyLocationChange is empty, for
        // subclasses to override.
        map.setOnMyLocationChangeListener(this);
        map.setOnMyLocationButtonClickListener(this);
        // Caught so the rest of the setup (listeners, camera, stored markers) still runs when the
        // permission is missing.
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // Without the location permission the map shows no location layer.
        }
        // mapLoaded and the splash fade wait for this later callback, which fires once the map has
        // finished rendering, not merely when the map object exists.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                onMapLoadedInternal();
            }
        });
        Location location = LocationProvider.getInstance().getLastKnownLocation();
        if (location != null) {
            // false makes the first move a jump rather than an animation, so the screen opens
            // already centred.
            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM, false);
        }
        // Markers set before the map was ready.
        if (pickupLocation != null) {
            // Called again with the stored values: now that map is set, these add the markers
            // instead of only storing them.
            setPickupLocation(pickupLocation);
        }
        if (dropoffLocation != null) {
            setDropoffLocation(dropoffLocation);
        }
        // Made visible only once a map exists; showMapError sets it GONE.
        myLocationButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the map has finished rendering. The fade takes alpha to 0, then hideErrorContent
     * clears the colour, image and text and alpha goes back to 1, so the layer is transparent yet
     * ready for a later error.
     */
    private void onMapLoadedInternal() {
        if (!isActivityAlive()) {
            return;
        }
        mapLoaded = true;
        if (splashShowing) {
            splashShowing = false;
            errorLayout.animate().alpha(0.0F).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    hideErrorContent();
                    errorLayout.setAlpha(1.0F);
                }
            });
        }
        // Passes the last known location, which may be null, so subclasses get a first fix without
        // waiting for the map's own location update.
        onMyLocationChange(LocationProvider.getInstance().getLastKnownLocation());
    }

    /**
     * The map, or null until it is ready (or when it cannot be shown).
     */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * Shows a splash (colour, image and optional text) over the map until the map has loaded.
     */
    protected void initSplash(int colorRes, int drawableRes, String text) {
        // Once the map has loaded there is nothing to cover, so a late call shows no splash.
        if (mapLoaded) {
            return;
        }
        splashShowing = true;
        showErrorContent(colorRes, drawableRes, text);
        // setClickable(false) keeps the splash from taking taps; only the error state sets a click
        // listener.
        errorLayout.setClickable(false);
    }

    /**
     * Sets up what the screen shows if the map cannot be shown: a colour, an image and a line
     * with the booking code. Shown at once when the map is already known to be unavailable.
     */
    protected void showErrorState(int colorRes, int drawableRes, String bookingCode) {
        // Stored even when Play services are present, because showMapError reads them whenever the
        // error is shown. If initViews already showed the default error, a call here replaces it
        // with the new colour, image and code.
        errorColorRes = colorRes;
        errorDrawableRes = drawableRes;
        errorBookingCode = bookingCode;
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            showMapError();
        }
    }

    private void showMapError() {
        // A null booking code gives the generic unavailable string; otherwise the code is
        // formatted into map_error_booking_code.
        showErrorContent(errorColorRes, errorDrawableRes, errorBookingCode == null
                ? getString(R.string.map_error_unavailable) : getString(R.string.map_error_booking_code, errorBookingCode));
        // Only the error state registers this listener, which sends taps through onClick to
        // onErrorTapped.
        errorLayout.setOnClickListener(this);
        myLocationButton.setVisibility(View.GONE);
    }

    private void showErrorContent(int colorRes, int drawableRes, String text) {
        errorLayout.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        // 0 means no image: errorDrawableRes starts at 0, so the image stays hidden unless a
        // resource was given.
        if (drawableRes != 0) {
            errorImage.setImageResource(drawableRes);
            errorImage.setVisibility(View.VISIBLE);
        } else {
            errorImage.setVisibility(View.GONE);
        }
        errorText.setText(text);
        // A null text hides the line; an empty string leaves it visible but blank.
        errorText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void hideErrorContent() {
        // The layer becomes transparent rather than GONE: it stays in the hierarchy, and only its
        // colour, image and text go.
        errorLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        errorImage.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    /**
     * Called when the user taps the error layer.
     */
    public void onErrorTapped() {
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener; comparing by identity picks the target.
        if (v == myLocationButton) {
            onMyLocationButtonClick();
        } else if (v == errorLayout) {
            onErrorTapped();
        }
    }

    /**
     * Centres the camera on the last known location. Returns true: the click has been handled.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        // Prefers the map's own location layer and falls back to LocationProvider's last known
        // fix; with neither, nothing moves but the click still counts as handled.
        Location location = map == null ? null : map.getMyLocation();
        if (location == null) {
            location = LocationProvider.getInstance().getLastKnownLocation();
        }
        if (location != null) {
            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM, true);
        }
        // Returning true also stops the map's default centring.
        return true;
    }

    /**
     * The device's location changed (or is first known).
     */
    @Override
    public void onMyLocationChange(Location location) {
    }

    /**
     * Stores the position before the map check, so a position set early is drawn by onMapReady.
     * null removes the marker; the first non-null position creates it, and later ones only move
     * it.
     */
    public void setPickupLocation(LatLng latLng) {
        pickupLocation = latLng;
        if (map == null) {
            return;
        }
        if (latLng == null) {
            clearPickupMarker();
        } else if (pickupMarker == null) {
            pickupMarker = map.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_pickup)));
            // A new marker has no info window yet, so the ETA is applied here instead of waiting
            // for the next setEtaText.
            updateEtaMarker();
        } else {
            pickupMarker.setPosition(latLng);
        }
    }

    /**
     * Same store-then-draw pattern as setPickupLocation, without an ETA.
     */
    public void setDropoffLocation(LatLng latLng) {
        dropoffLocation = latLng;
        if (map == null) {
            return;
        }
        if (latLng == null) {
            clearDropoffMarker();
        } else if (dropoffMarker == null) {
            dropoffMarker = map.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_dropoff)));
        } else {
            dropoffMarker.setPosition(latLng);
        }
    }

    /**
     * Also forgets the stored position, so a map that becomes ready afterwards does not redraw it;
     * works with or without a map.
     */
    public void clearPickupMarker() {
        pickupLocation = null;
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
    }

    public void clearDropoffMarker() {
        dropoffLocation = null;
        if (dropoffMarker != null) {
            dropoffMarker.remove();
            dropoffMarker = null;
        }
    }

    /**
     * Removes the driver markers (nearby drivers and the tracked driver).
     */
    public void clearMap() {
        // Pick-up and drop-off markers stay in place; only driver markers are removed.
        for (Marker marker : nearbyDriverMarkers) {
            marker.remove();
        }
        nearbyDriverMarkers.clear();
        if (driverMarker != null) {
            driverMarker.remove();
            driverMarker = null;
        }
    }

    /**
     * Shows the nearby drivers, replacing the ones shown before, with the pin of the service type.
     */
    public void updateSwipeDrivers(List<NearbyTaxiDriver> drivers, TaxiType.ServiceTypePinEnum pinType) {
        // Old markers are removed even when the new list is null or there is no map, so a null
        // list clears the nearby drivers: 3 markers shown and drivers null leaves 0.
        for (Marker marker : nearbyDriverMarkers) {
            marker.remove();
        }
        nearbyDriverMarkers.clear();
        if (map == null || drivers == null) {
            return;
        }
        for (NearbyTaxiDriver driver : drivers) {
            // The centre anchor (0.5, 0.5) puts the middle of the icon on the coordinate, as for
            // the tracked driver.
            nearbyDriverMarkers.add(map.addMarker(new MarkerOptions()
                    .position(new LatLng(driver.getLatitude(), driver.getLongitude()))
                    .icon(UiUtils.getMarkerIcon(pinType))
                    .anchor(0.5F, 0.5F)));
        }
    }

    /**
     * Shows the one tracked driver. While the driver heads to the pick-up (towardsPickup), the
     * ETA text shows on the pick-up marker.
     */
    public void setSingleDriverLocation(LatLng latLng, boolean towardsPickup) {
        // The ETA flag updates even with no map or a null position, so the info window follows
        // towardsPickup at once; a null latLng leaves the current driver marker where it is.
        showEtaOnPickup = towardsPickup;
        updateEtaMarker();
        if (map == null || latLng == null) {
            return;
        }
        if (driverMarker == null) {
            driverMarker = map.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_driver))
                    .anchor(0.5F, 0.5F));
        } else if (animateMarkerMove) {
            // Moves the existing marker smoothly; the first fix never animates, because there is
            // no marker to start from.
            MarkerAnimator.animateMarker(driverMarker, latLng);
        } else {
            driverMarker.setPosition(latLng);
        }
    }

    /**
     * The minutes to pick-up shown on the pick-up marker; null or "" hides it.
     */
    public void setEtaText(String eta) {
        etaText = eta;
        updateEtaMarker();
    }

    /**
     * Called from setEtaText, setSingleDriverLocation and pick-up marker creation; without a
     * pick-up marker it does nothing, and the values apply once the marker is made. Example: eta
     * "5" with towardsPickup true sets the title from map_eta_minutes with 5 and opens the window,
     * while eta "" closes it.
     */
    private void updateEtaMarker() {
        if (pickupMarker == null) {
            return;
        }
        if (showEtaOnPickup && etaText != null && !etaText.isEmpty()) {
            pickupMarker.setTitle(getString(R.string.map_eta_minutes, etaText));
            pickupMarker.showInfoWindow();
        } else {
            pickupMarker.hideInfoWindow();
        }
    }

    /**
     * Does nothing without a map or a point, so callers need not check; animate chooses a smooth
     * move over a jump.
     */
    public void moveCamera(LatLng latLng, float zoom, boolean animate) {
        if (map == null || latLng == null) {
            return;
        }
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * Frames both points; with only one, centres on it. maxZoom (may be null) caps the zoom, and
     * with a single point it is the zoom used.
     */
    public void zoomToBounds(LatLng first, LatLng second, Float maxZoom) {
        if (map == null) {
            return;
        }
        // With one point missing, the other is centred at maxZoom or DEFAULT_ZOOM; with both
        // missing nothing happens.
        if (first == null || second == null) {
            LatLng only = first != null ? first : second;
            if (only != null) {
                moveCamera(only, maxZoom != null ? maxZoom : DEFAULT_ZOOM, true);
            }
            return;
        }
        LatLngBounds bounds = LatLngBounds.builder().include(first).include(second).build();
        // 48dp of padding converted to pixels through the display density, for example 144 px at
        // density 3.0, keeps both points off the edges.
        int padding = (int) (48 * getResources().getDisplayMetrics().density);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The cap applies only after the animation ends, by jumping back to maxZoom at the
                // same centre; a cancelled animation skips the cap.
                if (maxZoom != null && map.getCameraPosition().zoom > maxZoom) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, maxZoom));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears both listeners so the map holds no callback into this finished activity.
        if (map != null) {
            map.setOnMyLocationChangeListener(null);
            map.setOnMyLocationButtonClickListener(null);
        }
        super.onDestroy();
    }
}
