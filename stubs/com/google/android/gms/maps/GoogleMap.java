package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Maps' GoogleMap (the served Maps library needs Google Play services on a
 * device). It keeps the markers, the camera, the padding and the listeners; the camera listener
 * hears each move on the main looper, the my-location layer follows the platform
 * LocationManager, and a plain view ({@link SupportMapFragment}) draws the markers.
 */
public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Marker> markers = new LinkedHashMap<String, Marker>();
    private final UiSettings uiSettings = new UiSettings(this);
    private final int[] padding = new int[4];
    private final MarkerOwner markerOwner = new MarkerOwner();
    private final MyLocationListener locationListener = new MyLocationListener();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0F, 0.0F, 0.0F);
    private MapStandInView view;
    private boolean loaded;
    private boolean cameraChangePending;
    private boolean myLocationEnabled;
    private boolean listeningForLocation;
    private Location myLocation;
    private boolean buildingsEnabled = true;
    private boolean trafficEnabled;
    private boolean indoorEnabled = true;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextMarkerId++), options, markerOwner);
        markers.put(marker.getId(), marker);
        invalidateView();
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        float density = context.getResources().getDisplayMetrics().density;
        if (width == 0 || height == 0) {
            // Not laid out yet: a phone-sized area stands in for the view.
            width = (int) (360 * density);
            height = (int) (640 * density);
        }
        camera = update.resolve(camera, width - padding[0] - padding[2], height - padding[1] - padding[3], density);
        invalidateView();
        notifyCameraChange();
    }

    /**
     * The stand-in has no animation: the camera moves at once.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * As above; the callback hears at once that the move has finished.
     */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        // onFinish runs before animateCamera returns, so code after this call finds the move
        // already reported; Google Maps calls it later on the UI thread, once the animation ends.
        callback.onFinish();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        invalidateView();
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationUpdates();
        invalidateView();
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The last fix of the my-location layer, or null while it is off or has none.
     */
    public final Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public final void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public final boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        updateLocationUpdates();
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /**
     * Called (posted to the main looper) once the map view has been laid out, or soon after this
     * call if it already has been.
     */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedCallback == callback) {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    // ---- stand-in internals, used by the map view ----

    Collection<Marker> markers() {
        return Collections.unmodifiableCollection(new ArrayList<Marker>(markers.values()));
    }

    int[] padding() {
        return padding;
    }

    void attachView(MapStandInView view) {
        this.view = view;
        updateLocationUpdates();
    }

    void detachView(MapStandInView view) {
        if (this.view == view) {
            this.view = null;
            updateLocationUpdates();
        }
    }

    void onViewLaidOut() {
        if (!loaded) {
            // Loaded here means laid out; Google Maps waits until the map's tiles have rendered.
            loaded = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedCallback != null) {
                        mapLoadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * A drag of the view moves the camera by the given pixels.
     */
    void panBy(float dxPx, float dyPx) {
        float density = context.getResources().getDisplayMetrics().density;
        double worldPx = 256.0 * Math.pow(2, camera.zoom) * density;
        double x = mercatorX(camera.target.longitude) + dxPx / worldPx;
        double y = Math.max(0, Math.min(1, mercatorY(camera.target.latitude) + dyPx / worldPx));
        camera = new CameraPosition(new LatLng(latitudeOf(y), longitudeOf(x)), camera.zoom, camera.tilt, camera.bearing);
        invalidateView();
        notifyCameraChange();
    }

    /**
     * The my-location button of the view: the listener may handle it; otherwise the camera
     * centres on the last fix.
     */
    void onMyLocationButtonTapped() {
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        if (myLocation != null) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }

    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }

    private void notifyCameraChange() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    /**
     * Listens to the platform's providers while the layer is on and a view shows the map.
     */
    private void updateLocationUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        boolean wanted = myLocationEnabled && view != null;
        try {
            if (wanted && !listeningForLocation) {
                listeningForLocation = true;
                Location newest = null;
                for (String provider : manager.getProviders(true)) {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                        newest = fix;
                    }
                    manager.requestLocationUpdates(provider, 1000L, 0.0F, locationListener, Looper.getMainLooper());
                }
                if (newest != null) {
                    final Location first = newest;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            locationListener.onLocationChanged(first);
                        }
                    });
                }
            } else if (!wanted && listeningForLocation) {
                listeningForLocation = false;
                manager.removeUpdates(locationListener);
            }
        } catch (SecurityException e) {
            // No location permission: the layer stays without a fix.
            listeningForLocation = false;
        }
    }

    private final class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (!listeningForLocation || location == null) {
                return;
            }
            myLocation = location;
            invalidateView();
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private final class MarkerOwner implements Marker.Owner {
        @Override
        public void onMarkerChanged(Marker marker) {
            invalidateView();
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker.getId());
            invalidateView();
        }
    }
}
