/*
 * Place-search screen for choosing a pickup or drop-off point. It has a ViewPager of result tabs
 * from PlacesProvider, a search field in the toolbar, and a map tab that shows an address instead
 * of the field. Typing restarts a 750 ms delayed search through PoiHandler, which runs only when
 * the text is empty or at least three characters long; tab changes and the keyboard search action
 * search at once. Each search builds a PlacesAPIRequest from the text, search type and reference
 * point, and hands it to the current tab's fragment together with the favourites list loaded by
 * FavouritesLoader.
 */
package com.zalnonia.passenger.poi;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.poi.results.PoiMapFragment;
import com.zalnonia.passenger.utils.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PoiActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<String>>, ViewPager.OnPageChangeListener,
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, PoiMapFragment.MapAddressListener {

    private static final String TAG = PoiActivity.class.getSimpleName();

    /**
     * Starts empty and is replaced only when the loader delivers a non-null list, so earlier
     * searches pass the empty list.
     */
    private List<String> suggestions = new ArrayList<>();
    private PoiPagerAdapter searchAdapter;
    private PlacesProvider[] tabTypes;
    private EditText searchField;
    /**
     * 1 means pickup and 2 means drop-off, matching the analytics labels set in onCreate.
     */
    private int searchType;
    /**
     * 2 when the search text is empty and 1 otherwise; it is recomputed on every request build and
     * saved across recreation.
     */
    private int searchMode;

    private TextView addressView;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;

    /**
     * Created on first schedule and cleared in onDestroy.
     */
    private Handler handler;
    private LatLng referencePoint;

    private View clearButton;

    /**
     * The type travels under the "addressType" key. A null reference point is allowed, and
     * onCreate then falls back to the last known location.
     */
    public static Intent createIntent(Context context, int searchType, LatLng referencePoint) {
        Intent intent = new Intent(context, PoiActivity.class);
        intent.putExtra("addressType", searchType);
        intent.putExtra("referencePoint", referencePoint);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_activity);

        tabTypes = PlacesProvider.getTabTypes();
        // Loader 0 supplies the favourites list through onCreateLoader and onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

        searchMode = 2;

        // Initialise from the launching intent
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Defaults to pickup when the extra is missing.
            searchType = bundle.getInt("addressType", 1);
            referencePoint = (LatLng) bundle.get("referencePoint");

            // This can stay null if no location is known; getReferencePoint covers that case
            // later.
            if (referencePoint == null) {
                if (LocationProvider.getInstance().getLastKnownLocation() != null) {
                    referencePoint = LocationUtils.toLatLng(LocationProvider.getInstance().getLastKnownLocation());
                }
            }
        }

        // Take from Bundle
        if (savedInstanceState != null) {
            // Saved values override the intent's values, so a recreated screen keeps its last
            // point, type and mode.
            referencePoint = (LatLng) savedInstanceState.getParcelable("mLastReferencePoint");
            searchType = savedInstanceState.getInt("mLastSearchType");
            searchMode = savedInstanceState.getInt("mLastSearchMode");
        }

        String passengerPhone = UserPrefs2.getInstance().getFormattedPhone();
        String searchTypeValueForGA = null;

        // Any other type sends a null label.
        if (searchType == 1) {
            searchTypeValueForGA = "pickup";
        } else if (searchType == 2) {
            searchTypeValueForGA = "dropoff";
        }
        PlacesAPI.getInstance().setAdditionalParamsPOI(passengerPhone, searchTypeValueForGA);

        searchAdapter = new PoiPagerAdapter(getSupportFragmentManager(), tabTypes, searchType, referencePoint);

        viewPager = (ViewPager) findViewById(R.id.poi_pager);
        viewPager.setAdapter(searchAdapter);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        // Opens on the second tab whenever there is more than one.
        if (tabTypes.length > 1) {
            viewPager.setCurrentItem(1);
        }

        // Tabs
        SlidingTabStrip tabLayout = (SlidingTabStrip) findViewById(R.id.poi_sliding_tabs);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(this);

        appBarLayout = (AppBarLayout) findViewById(R.id.poi_appbar_layout);

        // Toolbar + Search box
        Toolbar actionBar = (Toolbar) findViewById(R.id.poi_action_bar);
        actionBar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(actionBar);

        searchField = (EditText) findViewById(R.id.poi_ab_search);

        // This reads the raw extra with a default of 0, unlike searchType. With no extra, no hint
        // is set and the keyboard is not shown; only drop-off opens the keyboard automatically.
        int addressType = getIntent().getIntExtra("addressType", 0);
        switch (addressType) {
            case 1:
                searchField.setHint(getString(R.string.home_pick_up_default));
                break;
            case 2:
                searchField.setHint(getString(R.string.home_drop_off_default));
                KeyboardUtils.showKeyboard(this, searchField);
                break;
        }

        searchField.setOnEditorActionListener(this);
        searchField.addTextChangedListener(this);

        addressView = (TextView) findViewById(R.id.map_address);

        final ImageView highwayLine = (ImageView) findViewById(R.id.highway_line);
        // Any type other than pickup gets the green line.
        if (searchType == 1) {
            highwayLine.setImageResource(R.drawable.bg_blue_line);
        } else {
            highwayLine.setImageResource(R.drawable.bg_green_line);
        }

        clearButton = findViewById(R.id.poi_ab_clear);
        clearButton.setOnClickListener(this);

        // The first search runs after the delay with empty text, so it uses searchMode 2.
        scheduleSearch();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("mLastReferencePoint", referencePoint);
        outState.putInt("mLastSearchType", searchType);
        outState.putInt("mLastSearchMode", searchMode);
        super.onSaveInstanceState(outState);
    }

    public void performSearch() {
        // The request goes to whichever tab is showing.
        final int searchIndex = viewPager.getCurrentItem();
        final PlacesAPIRequest request = buildPlacesRequest();
        searchAdapter.updateFragment(request, suggestions, searchIndex);
    }

    public PlacesAPIRequest buildPlacesRequest() {
        String searchText = getSearchText();

        // For example, "" gives mode 2, and "cafe" gives mode 1.
        if (TextUtils.isEmpty(searchText)) {
            searchMode = 2;
        } else {
            searchMode = 1;
        }

        LatLng latLng = getReferencePoint();
        // Pickup sorts by 1, drop-off by 2 and any other type by 0, so this starting value is
        // always overwritten.
        int sortOrder = 2;
        switch (searchType) {
            case 1:
                sortOrder = 1;
                break;
            case 2:
                sortOrder = 2;
                break;
            default:
                sortOrder = 0;
                break;
        }

        return new PlacesAPIRequest.Builder(latLng.latitude, latLng.longitude)
                .keyword(searchText)
                .searchType(searchType)
                .searchMode(searchMode)
                .resultLimit(10)
                .mfuLimit(5)
                .sortBy(sortOrder)
                .build();
    }

    /**
     * Uses the stored point first, then the last known location, and finally (0, 0), so the
     * request builder never gets a null.
     */
    private LatLng getReferencePoint() {
        LatLng latlng = this.referencePoint;
        if (latlng == null) {
            Location location = LocationProvider.getInstance().getLastKnownLocation();
            if (location != null) {
                latlng = LocationUtils.toLatLng(location);
            } else {
                latlng = new LatLng(0, 0);
            }
        }
        return latlng;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Searches first, so the newly visible tab is filled before the header changes.
        performSearch();


        // The map tab shows the address instead of the search field
        if (tabTypes[position] == PlacesProvider.MAP) {
            KeyboardUtils.hideKeyboard(this);
            searchField.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            addressView.setVisibility(View.VISIBLE);
        } else {
            searchField.setVisibility(View.VISIBLE);
            // The clear button comes back only when the field has text.
            clearButton.setVisibility(TextUtils.isEmpty(searchField.getText()) ? View.GONE : View.VISIBLE);
            addressView.setVisibility(View.GONE);
        }
        // Expands the app bar with animation, so the header is visible on every tab.
        appBarLayout.setExpanded(true, true);
    }

    // Runs the delayed search once the typed text is empty or at least 3 characters long.
    private static final class PoiHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a destroyed activity reachable.
         */
        private final WeakReference<PoiActivity> activityRef;

        protected PoiHandler(PoiActivity activity) {
            activityRef = new WeakReference<PoiActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Only message 99 is handled, and scheduleSearch is the only code that sends it.
            if (message.what == 99) {
                PoiActivity activity = activityRef.get();
                if (activity != null) {
                    String searchText = activity.getSearchText();
                    // For example, "ca" is skipped, while "caf" searches; clearing to "" searches
                    // too, in mode 2.
                    if (searchText.length() >= 3 || searchText.length() == 0) {
                        activity.performSearch();
                    }
                }
            }
        }
    }

    private void scheduleSearch() {
        if (isActivityAlive()) {
            if (handler == null) {
                handler = new PoiHandler(this);
            }
            // Dropping the previous message means quick typing keeps pushing the search back, and
            // only the last keystroke's search runs.
            handler.removeMessages(99);
            handler.sendEmptyMessageDelayed(99, 750);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes any queued search so that none runs after destruction.
            handler.removeMessages(99);
            handler = null;
        }

        if (searchField != null) {
            searchField.removeTextChangedListener(this);
        }

        super.onDestroy();
    }

    /**
     * Go back event handler.
     */
    public void onClickGoBack(View view) {
        // Going back returns a cancelled result with an empty intent.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Get the search input text
     */
    public String getSearchText() {
        return searchField.getText().toString();
    }

    // region TextWatcher
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit restarts the delay before the length check in PoiHandler.
        scheduleSearch();

        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
    // endregion

    @Override
    protected String getScreenName() {
        // Any type other than 1 or 2 gives an empty name.
        String screenName = "";

        Intent intent = getIntent();
        if (intent != null) {
            int addressType = intent.getIntExtra("addressType", 0);
            switch (addressType) {
                case 1:
                    screenName = "POI_PICKUP";
                    break;
                case 2:
                    screenName = "POI_DROPOFF";
                    break;
            }
        }

        return screenName;
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        return new FavouritesLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
        if (isActivityAlive()) {
            // A null result keeps the previous list.
            if (data != null) {
                suggestions = data;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<String>> loader) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the keyboard search action and a hardware Enter key.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            performSearch();

            KeyboardUtils.hideKeyboard(this);

            if (searchField != null) {
                searchField.clearFocus();
            }

            return true;
        }
        // Returning false leaves other actions to the default handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poi_ab_clear:
                if (searchField != null) {
                    if (searchField.getEditableText() != null) {
                        // Clearing fires onTextChanged, which hides the clear button and schedules
                        // a search with empty text.
                        searchField.getEditableText().clear();
                    }
                }
                break;
        }
    }

    @Override
    public void showAddress(String address) {
        // Called by the map tab fragment; this address is shown only while the map tab is
        // selected.
        addressView.setText(address);
    }


    @Override
    public void finish() {
        // Hides the keyboard on every way out, including onClickGoBack.
        KeyboardUtils.hideKeyboard(PoiActivity.this);

        super.finish();
    }
}
