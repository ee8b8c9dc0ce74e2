/*
 * Custom FrameLayout that hosts the taxi type strip. The constructor inflates the picker layout,
 * and onFinishInflate wires a horizontal RecyclerView to a lazily created adapter, next to a
 * loader TextView that shows loading or a retry message. Lists arrive from three places: the
 * listener's cached list in loadTaxiTypes, TaxiTypeResponse events on the bus, and saved instance
 * state. Each path ends in showTaxiTypes, which picks a selection, hands the list to the adapter
 * and scrolls to the chosen item. Bus events are received only between register and unregister.
 */
package com.zalnonia.passenger.booking.taxitype;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.model.TaxiTypeResponse;

import java.util.ArrayList;
import java.util.List;

public class TaxiTypeList extends FrameLayout implements View.OnClickListener {

    private static final String TAG = TaxiTypeList.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TaxiTypeAdapter adapter;
    private TextView loaderView;
    private TaxiTypeListener listener;

    public TaxiTypeList(Context context) {
        this(context, null);
    }

    public TaxiTypeList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaxiTypeList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Skipped in the layout editor, and onFinishInflate skips its view lookups there too.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.view_taxi_type_picker, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            loaderView = (TextView) findViewById(R.id.taxi_type_loader);
            loaderView.setOnClickListener(this);
            recyclerView = (RecyclerView) findViewById(R.id.taxi_type_recyclerview);
            recyclerView.setHasFixedSize(true);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setAnimationCacheEnabled(true);

            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(getAdapter());
            // Shows nothing while no listener is set. The list fills only once loadTaxiTypes runs
            // again, or a bus event or a state restore arrives, with a listener set.
            loadTaxiTypes();
        }
    }

    @Override
    public void onClick(View view) {
        // The loader is clickable only after showErrorMessage allowed a retry; a tap then asks the
        // listener to reload.
        if (listener != null) {
            switch (view.getId()) {
                case R.id.taxi_type_loader:
                    listener.reloadTaxiTypes();
                    break;
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable parent = super.onSaveInstanceState();
        // Nests the parent state and the list under fixed keys that onRestoreInstanceState reads
        // back.
        bundle.putParcelable("TaxiTypeList.Instance", parent);
        if (adapter != null) {
            Logger.debug(TAG, "onSaveInstanceState list " + (adapter.getTaxiTypes() == null ? "null" :
                    adapter.getTaxiTypes().size() + ""));
            // Copied into an ArrayList because putParcelableArrayList takes an ArrayList.
            bundle.putParcelableArrayList("TaxiTypeList.List", new ArrayList<TaxiType>(adapter.getTaxiTypes()));
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            List<TaxiType> parcelableValues = bundle.getParcelableArrayList("TaxiTypeList.List");
            Logger.debug(TAG, "onRestoreInstanceState list " + (parcelableValues == null ? "null" :
                    parcelableValues.size() + ""));
            // Restored lists skip analytics. A missing list falls through to the failure message
            // in showTaxiTypes.
            showTaxiTypes(parcelableValues, false);

            Parcelable parcelable = bundle.getParcelable("TaxiTypeList.Instance");
            super.onRestoreInstanceState(parcelable);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Subscribe
    public void getTaxiType(TaxiTypeResponse response) {
        if (response != null) {
            showTaxiTypes(response.getTaxiTypeList(), true);
        }
    }

    public void register() {
        EventBus.register(this);
    }

    public void unregister() {
        EventBus.unregister(this);
    }

    public void setListener(TaxiTypeListener listener) {
        this.listener = listener;
        // getAdapter creates the adapter on demand, so this works even before onFinishInflate, and
        // the RecyclerView later gets that same adapter.
        getAdapter().setListener(listener);
    }

    public void loadTaxiTypes() {
        if (listener != null) {
            List<TaxiType> taxiTypes = listener.getTaxiTypes();
            // A null or empty cached list is ignored here and the current display stays, whereas
            // showTaxiTypes would show the failure message.
            if (taxiTypes != null && taxiTypes.size() > 0) {
                showTaxiTypes(taxiTypes, false);
            }
        }
    }

    private void showTaxiTypes(List<TaxiType> taxiTypes, boolean trackEvent) {
        setLoading(false);
        // A null or empty list, or a missing listener, shows the retryable failure message
        // instead.
        if (taxiTypes != null && !taxiTypes.isEmpty() && listener != null) {
            TaxiType selected = listener.getSelectedTaxiType();
            boolean silentSelect = false;
            // Without a current selection, fall back to the last used type, then the default type, then the first one
            if (selected == null) {
                String lastSelectedTaxiTypeId = PreferenceHelper.getLastUsedTaxiTypeId(getContext());
                selected = listener.findTaxiTypeById(lastSelectedTaxiTypeId);
                // Stays true even if this lookup fails and the default or first type is chosen
                // later, so any fallback choice is pushed to the listener.
                silentSelect = true;
            }
            if (selected == null) {
                for (TaxiType type : taxiTypes) {
                    if (type.isDefaultType()) {
                        selected = type;
                        break;
                    }
                }
            }
            if (selected == null) {
                selected = taxiTypes.get(0);
            }
            // silentSelect true means the listener had no selection, so setSelectedTaxiType tells
            // it. Otherwise only the adapter field changes, and setTaxiTypes below redraws.
            if (silentSelect) {
                getAdapter().setSelectedTaxiType(selected);
            } else {
                getAdapter().setSelectedTypeSilently(selected);
            }

            getAdapter().setTaxiTypes(taxiTypes);

            int selectedIndex = findSelectedIndex(selected, taxiTypes);
            recyclerView.scrollToPosition(selectedIndex);

            if (trackEvent) {
                AnalyticsTracker.getInstance().bookingTaxiTypeEvent(taxiTypes, selected, true);
            }
        } else {
            showErrorMessage(R.string.taxi_type_failed_to_load, true);
        }
    }

    private TaxiTypeAdapter getAdapter() {
        if (adapter == null) {
            adapter = new TaxiTypeAdapter(getContext());
        }
        return adapter;
    }

    private void setLoading(boolean isLoading) {
        // Also resets the text to the loading string and makes the loader unclickable, so an
        // earlier retry message does not stay tappable.
        if (loaderView != null) {
            loaderView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            loaderView.setText(R.string.taxi_list_loading);
            loaderView.setClickable(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }

    private void showErrorMessage(int message, boolean showRetry) {
        if (loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
            loaderView.setText(message);
            loaderView.setClickable(showRetry);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 for missing input. Otherwise it returns indexOf, which gives -1 when no element
     * equals the selection.
     */
    private int findSelectedIndex(TaxiType selected, List<TaxiType> taxiTypes) {
        if (selected == null || taxiTypes == null || taxiTypes.size() == 0) {
            return 0;
        } else {
            return taxiTypes.indexOf(selected);
        }
    }
}
