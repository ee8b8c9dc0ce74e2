/*
 * Offers the passenger alternatives when the chosen service found no driver: it shows up to two
 * taxi types from a supply pooling response with their fares, an optional surge notice, and
 * buttons to retry, take the pooled option, or close. newInstance packs the response, chosen type
 * and surge flag into arguments. onCreateView finds the widgets, and onViewCreated reads the
 * arguments back and fills the widgets through populateTaxis. Button clicks call back into the
 * host UnallocatedActivity, which decides the result.
 */
package com.zalnonia.passenger.locate.unallocated;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.NumberFormatter;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.widget.TripFareWidget;

public class ServiceNotFoundFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ServiceNotFoundFragment.class.getSimpleName();

    /**
     * The gc fields display the response's first taxi and the gt fields its second.
     */
    private View gtLayout;
    private View gcLayout;
    private TextView gtName;
    private TextView gtFare;
    private TextView gcName;
    private TextView gcFare;
    private View orDivider;
    private Button tryAgainButton;
    /**
     * Set in onViewCreated from the arguments; populateTaxis does nothing while it is null.
     */
    private SupplyPoolingResponse supplyResponse;
    private TextView busyText;
    private TripFareWidget fareWidget;

    /**
     * The argument keys here must match the ones read in onViewCreated; a missing type there
     * finishes the activity cancelled.
     */
    public static ServiceNotFoundFragment newInstance(SupplyPoolingResponse supplyResponse, boolean surgeFareVisiblity, TaxiType selectedType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("spServices", supplyResponse);
        bundle.putParcelable("currentServiceType", selectedType);
        bundle.putBoolean("surgeFareVisibility", surgeFareVisiblity);

        ServiceNotFoundFragment fragment = new ServiceNotFoundFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_service_not_found, container, false);

        ImageButton ibCloseDialog = (ImageButton) v.findViewById(R.id.ibCloseDialog);
        ibCloseDialog.setOnClickListener(this);

        busyText = (TextView) v.findViewById(R.id.tvDriverBusy);

        Button tryBothButton = (Button) v.findViewById(R.id.btnTryBoth);
        tryBothButton.setOnClickListener(this);

        tryAgainButton = (Button) v.findViewById(R.id.btnTryAgain);
        tryAgainButton.setOnClickListener(this);

        gtLayout = v.findViewById(R.id.supply_gt_layout);
        gtName = (TextView) v.findViewById(R.id.supply_gt_name);
        gtFare = (TextView) v.findViewById(R.id.supply_gt_fare);

        orDivider = v.findViewById(R.id.supply_or);

        gcLayout = v.findViewById(R.id.supply_gc_layout);
        gcName = (TextView) v.findViewById(R.id.supply_gc_name);
        gcFare = (TextView) v.findViewById(R.id.supply_gc_fare);

        fareWidget = (TripFareWidget) v.findViewById(R.id.trip_fare_widget);
        // The widget is put in surge mode up front; populateTaxis later either sets its message or
        // hides it.
        fareWidget.setMode(TripFareWidget.Mode.SURGE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the screen cannot be filled, so it logs and cancels the activity.
        if (bundle == null) {
            Logger.error(TAG, "extra bundle is null");
            finishActivity();
            return;
        }

        supplyResponse = bundle.getParcelable("spServices");
        TaxiType currentServiceType = bundle.getParcelable("currentServiceType");
        bundle.getBoolean("surgeFareVisibility");

        if (currentServiceType == null) {
            finishActivity();
            return;
        }

        boolean isGcServiceType = currentServiceType.isGrabCar();

        // The busy message names the car label when the chosen type reports a car service, and the
        // taxi label otherwise.
        String busyDriverString = String.format(getString(R.string.fc_taxi_drivers_busy),
                (isGcServiceType ? getString(R.string.fc_grabcar) : getString(R.string.fc_taxi)));
        busyText.setText(busyDriverString);

        // The retry button text is the fc_try_again format filled with the chosen type's name.
        String tryAgainButtonString = String.format(getString(R.string.fc_try_again), currentServiceType.getName());

        tryAgainButton.setText(tryAgainButtonString);
        populateTaxis();
    }

    /**
     * A null taxi hides its row and the divider, so the divider shows only when both taxis exist;
     * names have the literal "(Economy)" removed.
     */
    private void populateTaxis() {
        if (supplyResponse == null)
            return;

        TaxiType taxi1 = supplyResponse.get1stTaxi();
        if (taxi1 == null) {
            gcLayout.setVisibility(View.GONE);
            orDivider.setVisibility(View.GONE);
        } else {
            gcName.setText(taxi1.getName().replace("(Economy)", ""));
            gcFare.setText(formatFare(taxi1));
        }
        TaxiType taxi2 = supplyResponse.get2ndTaxi();
        if (taxi2 == null) {
            gtLayout.setVisibility(View.GONE);
            orDivider.setVisibility(View.GONE);
        } else {
            gtName.setText(taxi2.getName().replace("(Economy)", ""));
            gtFare.setText(formatFare(taxi2));
        }

        // The generic surge message is used unless a taxi is a car service with its own surge
        // notice. The first taxi is checked before the second, so it wins when both qualify. With
        // no surge notice in the response, the widget is hidden.
        if (supplyResponse.shouldShowSurgeNotice()) {
            String message = getString(R.string.surge_fare_message);
            if (taxi1 != null && isCarService(taxi1) && taxi1.isShowSurgeNotice()) {
                message = getString(R.string.gc_surge_fare_message, taxi1.getName());
            } else if (taxi2 != null && isCarService(taxi2) && taxi2.isShowSurgeNotice()) {
                message = getString(R.string.gc_surge_fare_message, taxi2.getName());
            }
            fareWidget.setSurgeFare(message.replace("(Economy)", ""));
        } else {
            fareWidget.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getScreenName() {
        return "SERVICE_NOT_FOUND";
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Retry and try-both cast the host to UnallocatedActivity, so this fragment must be hosted
        // there; both also require isFragmentActive().
        switch (view.getId()) {
            case R.id.ibCloseDialog:
                finishActivity();
                break;
            case R.id.btnTryAgain:
                if (isFragmentActive()) {
                    ((UnallocatedActivity) getActivity()).retryBooking();
                }
                break;
            case R.id.btnTryBoth:
                if (isFragmentActive()) {
                    ((UnallocatedActivity) getActivity()).useSupplyTaxi();
                }
                break;
        }
    }

    private void finishActivity() {
        if (isFragmentActive()) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * Both bounds must be non-zero to show a price: with symbol "$", 5..5 uses trip_cost_fixed,
     * 5..9 uses trip_cost_range with compact numbers, and 0..9 gives "$ ---".
     */
    private String formatFare(TaxiType type) {
        String currencySymbol = type.getCurrencySymbol();
        int rangeStart = type.getLowerBound();
        int rangeEnd = type.getUpperBound();
        if (rangeStart != 0 && rangeEnd != 0) {
            String value;
            if (rangeStart == rangeEnd) {
                value = getResources().getString(R.string.trip_cost_fixed, currencySymbol,
                        NumberFormatter.formatCompact(rangeStart));
            } else {
                value = getResources().getString(R.string.trip_cost_range, currencySymbol,
                        NumberFormatter.formatCompact(rangeStart), NumberFormatter.formatCompact(rangeEnd));
            }

            return value;
        } else {
            return currencySymbol + " ---";
        }
    }

    /**
     * Compares the service type string with "CAR" ignoring case, so "car" and "Car" both match; a
     * null type is not a car service.
     */
    boolean isCarService(TaxiType serviceType) {
        return serviceType != null && "CAR".equalsIgnoreCase(serviceType.getServiceType());
    }
}
