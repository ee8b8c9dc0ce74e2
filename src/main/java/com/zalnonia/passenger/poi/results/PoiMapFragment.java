/*
 * Lets the user pick a location by panning a Google map under a fixed pin. Each camera move blanks
 * the address and the confirm button and restarts a three-second delayed message, so only the
 * position where panning stopped is reverse-geocoded. The geocode request goes to PlacesAPI, and
 * the answer comes back over the event bus to ReverseGeocodeReceiver, which calls setSelectedPoi
 * to show the address and enable confirming. The map comes from a child SupportMapFragment that is
 * added in onActivityCreated and fetched in onResume; when Play Services is missing or outdated,
 * an error view replaces it. The host activity must implement MapAddressListener, which receives
 * every address text.
 */
package com.zalnonia.passenger.poi.results;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.poi.PlacesAPIType;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.poi.model.eventbus.PlacesReverseGeocodeResponse;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.poi.PlacesProvider;
import com.zalnonia.passenger.widget.MapCenterInitializer;

import java.lang.ref.WeakReference;

/**
 * A fragment that lets the user pick a location by moving a map
 */
public class PoiMapFragment extends com.zalnonia.passenger.poi.PoiListFragment
        implements View.OnClickListener, GoogleMap.OnCameraChangeListener {
    private static final String TAG = PoiMapFragment.class.getSimpleName();

    /**
     * The what code of the only message MapHandler acts on. onCameraChange reschedules it and
     * onDestroyView removes it.
     */
    private static final int MSG_REVERSE_GEOCODE = 42;
    /**
     * Delay in milliseconds before the last camera target is reverse-geocoded; each camera change
     * starts this wait again.
     */
    private static final int MSG_REVERSE_GEOCODE_DELAY = 3000;


    /**
     * The host activity must implement this, or onAttach throws. It receives a geocoded address,
     * the no-address label, or the loading hint.
     */
    public interface MapAddressListener{
        public void showAddress(String address);
    }

    protected LinearLayout errorLayout;
    protected TextView addressErrorText;
    protected ImageView errorImage;
    protected FrameLayout mapContainer;
    private ImageView markerPin;

    /**
     * Null until ensureMap finds the child map. onDestroyView sets it back to null, so the next
     * resume looks the map up again.
     */
    private GoogleMap googleMap;
    /**
     * The latest camera target, or the selected POI's safe position after setSelectedPoi.
     * Geocoding and confirming both read it.
     */
    private LatLng lastLatLng;
    protected Button confirmButton;
    /**
     * The latest geocoded or restored POI; while it is null the confirm button stays disabled.
     */
    private PointOfInterest selectedPoi;
    private MapHandler handler;
    private MapAddressListener listener;


    /**
     * Holds the fragment weakly, so a pending delayed message does not keep a destroyed fragment
     * alive. A message is dropped when the fragment is gone or inactive.
     */
    private static final class MapHandler extends Handler {
        final WeakReference<PoiMapFragment> fragmentRef;

        public MapHandler(PoiMapFragment fragment) {
            fragmentRef= new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PoiMapFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()) {
                switch (msg.what) {
                    case MSG_REVERSE_GEOCODE:
                        // lastLatLng is read when the message fires, not when it was sent, so the
                        // newest camera position is geocoded.
                        fragment.reverseGeocode2(fragment.lastLatLng);
                        break;
                }
            }
        }
    }


    /**
     * initLatLng is stored only when it is non-null, so callers may pass null.
     */
    public static PoiMapFragment newInstance(PlacesProvider placesProvider, int searchType, LatLng initLatLng) {
        PoiMapFragment fragment = new PoiMapFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining is requested only for a fragment that has arguments and no parent fragment,
        // because the support library does not allow nested fragments to be retained.
        if (getArguments() != null) {
            // use setRetainInstance(true) to maintain internal state when re-attaching
            if (getParentFragment() == null)
                setRetainInstance(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement MapAddressListener fails right here with
        // a ClassCastException instead of later.
        if (context instanceof MapAddressListener) {
            listener = (MapAddressListener)context;
        } else {
            throw new ClassCastException(context.toString() + " needs to implement OnMapAddressListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.poi_map_fragment, container, false);
        errorLayout = (LinearLayout) view.findViewById(R.id.amap_error);
        addressErrorText = (TextView) view.findViewById(R.id.amap_error_text);
        errorImage = (ImageView) view.findViewById(R.id.amap_error_image);
        mapContainer = (FrameLayout) view.findViewById(R.id.amap_mapview);
        markerPin = (ImageView) view.findViewById(R.id.marker_pin);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm_location);
        confirmButton.setOnClickListener(this);
        // The handler is created with the view, so it exists before setupMap registers the camera
        // listener that uses it.
        handler = new MapHandler(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // There are three outcomes. An outdated Play Services shows a tappable update message; any
        // other failure hides the map behind a plain error view; success restores state and styles
        // the pin and the confirm button.
        int googleAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity());

        if (googleAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            view.findViewById(R.id.marker_pin).setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.setBackgroundResource(R.color.solrazo_green);
            errorImage.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.splash_logo);
            addressErrorText.setClickable(true);
            addressErrorText.setOnClickListener(this);
            addressErrorText.setVisibility(View.VISIBLE);
            String message = getString(R.string.gms_update_required);
            SpannableString spannable = new SpannableString(message);
            final int MAX_CHAR = spannable.length();
            // The whole message, from 0 to its length, is underlined and italic so it reads like a
            // link; tapping it goes to onClick.
            spannable.setSpan(new UnderlineSpan(), 0, MAX_CHAR, 0);
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, MAX_CHAR, 0);
            addressErrorText.setText(spannable);
        } else if (googleAvailable != ConnectionResult.SUCCESS) {
            Logger.debug(TAG, "GMS is not available, setup error view");
            view.findViewById(R.id.marker_pin).setVisibility(View.GONE);
            mapContainer.setVisibility(View.GONE);
            addressErrorText.setVisibility(View.GONE);
            addressErrorText.setClickable(false);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.setBackgroundResource(R.color.solrazo_green);
            errorImage.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.splash_logo);
        } else {
            if (savedInstanceState != null) {
                // Restores the last geocoded POI from its JSON form and the last map center.
                String json =  savedInstanceState.getString("mLastReverseGeocoded");
                selectedPoi = PointOfInterest.fromJsonString(json);
                lastLatLng = savedInstanceState.getParcelable("mLastMapCenter");
            }

            // setSelectedPoi overwrites lastLatLng with the POI's safe position, so a restored
            // POI's position wins over the restored map center.
            if (selectedPoi != null) {
                setSelectedPoi(selectedPoi);
            }

            // searchType 1 is treated as pick-up; any other value gets the drop-off text and pin.
            if (searchType == 1) {
                confirmButton.setText(R.string.btn_confirm_pick_up);
                markerPin.setImageResource(R.drawable.ic_pickup);
            } else {
                confirmButton.setText(R.string.btn_confirm_drop_off);
                markerPin.setImageResource(R.drawable.ic_dropoff);
            }

            showMapView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment googleMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.amap_mapview);
        // The map fragment is added only when it is not already in the container, so recreation
        // does not add a second map.
        if (googleMapFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            googleMapFragment = SupportMapFragment.newInstance();
            ft.add(R.id.amap_mapview, googleMapFragment);
            ft.commit();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ensureMap();
    }

    private void ensureMap() {
        // The map is looked up only while none is held. If getMap returns null, setup is tried
        // again on the next resume.
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager()
                    .findFragmentById(R.id.amap_mapview);
            googleMap = mapFragment.getMap();
            if (googleMap != null) {
                setupMap();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isFragmentActive()) {
            switch (v.getId()) {
                case R.id.amap_error_text:
                    // The update text shows the Play Services error dialog for the update-required
                    // status, with request code 0.
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                            getActivity(),
                            0);
                    errorDialog.show();
                    break;

                case R.id.btn_confirm_location:
                    // Confirming with no geocoded POI does nothing. Otherwise the POI's
                    // coordinates are set from lastLatLng, which setSelectedPoi made equal to the
                    // POI's safe position; then the POI is tracked with 0 and returned with -3.
                    if (selectedPoi != null) {
                        selectedPoi.setLatitude(lastLatLng.latitude);
                        selectedPoi.setLongitude(lastLatLng.longitude);
                        trackPoiSelection(selectedPoi, 0);

                        // Return the selected point of interest
                        returnPoiResult(selectedPoi, -3);
                    }

                    break;
            }
        }
    }


    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Queued messages are removed so that no geocode runs after the view is gone.
            handler.removeMessages(MSG_REVERSE_GEOCODE);
            handler.removeMessages(43);
        }
        // The child map fragment goes with the view, so its my-location layer is switched off and
        // a new map is looked up on the next resume. A SecurityException is caught so the map
        // reference is dropped either way.
        try {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(false);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        googleMap = null;

        super.onDestroyView();
    }

    @Override
    protected String getScreenName() {
        return null;
    }


    /**
     * Called everytime the map has been dragged to a different center
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // Each move blanks the address, disables confirm and replaces any queued geocode with one
        // due three seconds later. For example, moves at 0 s and at 2 s lead to a single geocode
        // at 5 s.
        showLoadingHint();
        lastLatLng = cameraPosition.target;
        handler.removeMessages(MSG_REVERSE_GEOCODE);
        handler.sendEmptyMessageDelayed(MSG_REVERSE_GEOCODE, MSG_REVERSE_GEOCODE_DELAY);
    }

    /**
     * Runs only while the fragment is active and fine location permission is granted. Without
     * permission it returns before the camera listener is registered, so panning never triggers
     * geocoding.
     */
    private synchronized void setupMap() {
        if (isFragmentActive()) {

            // Ensure permission was granted
            // before proceeding to setup maps
            int result = android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Logger.debug(TAG, "Called setupMap");
            showMapView();

            googleMap.setMyLocationEnabled(true);
            googleMap.setIndoorEnabled(false);
            googleMap.setTrafficEnabled(false);
            googleMap.setBuildingsEnabled(false);

            // From here on, every camera move, including the moveCamera below, schedules a reverse
            // geocode.
            googleMap.setOnCameraChangeListener(this);


            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setIndoorLevelPickerEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setMapToolbarEnabled(false);

            // Without a reference location, fall back to the map center initializer
            if (refLatLng == null) {
                Logger.debug(TAG, "Using MapCenterInitializer");
                MapCenterInitializer initializer = new MapCenterInitializer(getActivity());
                refLatLng = initializer.getCenter();
            }

            // Zoom 14 centered on refLatLng; the camera change this causes produces the first
            // geocode three seconds later.
            CameraPosition cameraPosition = CameraPosition.builder()
                    .zoom(14.0F)
                    .target(refLatLng)
                    .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Only hides the error views; the map container's visibility is not changed here.
     */
    private void showMapView() {
        if (isFragmentActive()) {
            errorLayout.setVisibility(View.GONE);
            addressErrorText.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without doing anything when the fragment is inactive or detached, or when there is
     * no provider or no position. Otherwise it asks the provider's API type for one result, with
     * search type 1 and search mode 3. The answer arrives later at ReverseGeocodeReceiver.
     */
    protected void reverseGeocode2(LatLng latLng) {
        if (!isFragmentActive() || getActivity() == null || placesProvider == null || latLng == null) {
            return;
        }

        showLoadingHint();

        PlacesAPIType selectedType = placesProvider.getApiType();
        PlacesAPIRequest.Builder builder = new PlacesAPIRequest.Builder(latLng.latitude, latLng.longitude);
        builder.searchType(1)
                .searchMode(3)
                .resultLimit(1);
        PlacesAPIRequest request = builder.build();
        PlacesAPI.getInstance().reverseGeocode(selectedType, request);
    }

    /**
     * A null POI shows the no-address label, disables confirm and clears lastLatLng. Otherwise the
     * address is shown, confirm is enabled and lastLatLng takes the POI's safe position.
     * confirmButton must already be inflated.
     */
    protected void setSelectedPoi(PointOfInterest poi) {
        selectedPoi = poi;
        if (selectedPoi == null) {
            if (listener != null) {
                listener.showAddress(getString(R.string.label_no_address));
            }
            confirmButton.setEnabled(false);
            lastLatLng = null;
        } else {
            if (listener != null) {
                listener.showAddress(poi.getAddress());
            }
            confirmButton.setEnabled(true);
            lastLatLng = poi.getSafeLatLng();
        }
    }

    /**
     * Disabling confirm while waiting stops the previous POI from being returned for a new map
     * position.
     */
    private void showLoadingHint() {
        if (listener != null) {
            listener.showAddress(getString(R.string.hint_map_address));
        }
        confirmButton.setEnabled(false);
    }



    @Override
    public void onRequestChanged(PlacesAPIRequest placesAPIRequest) {
        // The map does nothing here.
    }

    @Override
    protected Object createEventSubscriber() {
        // The base class gets a receiver for reverse geocode answers; the receiver holds the
        // fragment weakly.
        return new ReverseGeocodeReceiver(this);
    }

    private static final class ReverseGeocodeReceiver {
        private final WeakReference<PoiMapFragment> fragmentRef;

        public ReverseGeocodeReceiver(PoiMapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Subscribe
        public void reverseGeocode(PlacesReverseGeocodeResponse result) {
            PoiMapFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()) {

                // If result is null, can ignore and execute nothing.
                if (result == null || fragment.getActivity() == null) {
                    return;
                }

                fragment.setSelectedPoi(result.getPointOfInterest());
            }
        }
    }
}
