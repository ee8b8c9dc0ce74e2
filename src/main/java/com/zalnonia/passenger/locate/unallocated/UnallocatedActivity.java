/*
 * Decides which failure screen to show after a booking found no driver, and returns the outcome to
 * its caller. The Builder packs the booking, pooling response, taxi types and flags into intent
 * extras. onCreate unpacks them, resolves the booking's current service type, and picks
 * ServiceNotFoundFragment only when a pooled alternative applies, otherwise
 * DriverNotFoundFragment. The fragments call back into retryBooking, useSupplyTaxi or the cancel
 * path, which end with RESULT_OK carrying the booking or with RESULT_CANCELED.
 */
package com.zalnonia.passenger.locate.unallocated;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.zalnonia.passenger.BaseActivity;

/**
 * An activity indicating a failure in locating driver.
 */
public class UnallocatedActivity extends BaseActivity {

    private static final String TAG = UnallocatedActivity.class.getSimpleName();

    /**
     * Extra keys shared by the Builder, onCreate and finishWithBooking; the result intent uses the
     * booking key too.
     */
    private static final String EXTRA_BOOKING = "booking";

    private static final String EXTRA_SP_RESPONSE = "spServices";

    private static final String EXTRA_TAXI_TYPES = "aTT";

    private static final String EXTRA_GRABCAR_DISPLAY = "aGCD";

    private static final String EXTRA_ILIF = "iLIF";

    private static final String EXTRA_FIRST_BOOKING_FAILURE = "firstBookingFailure";

    private static final String EXTRA_SURGE_FARE_VISIBLITY = "surgeFareVisibility";

    /**
     * Read from the extras in onCreate and returned, possibly with a new type from useSupplyTaxi,
     * in the result intent.
     */
    private Booking booking;

    private SupplyPoolingResponse poolingResponse;

    /**
     * Collects launch parameters; only the context is checked, and setContext rejects null.
     */
    public static class Builder {

        private Context context;

        private Booking booking;

        private SparseArray<TaxiType> taxiTypes;

        private int grabCarCount;

        private int failureCount;

        private boolean ilif;

        private SupplyPoolingResponse supplyResponse;

        private boolean firstBookingFailed;

        private boolean surgeFareVisible;

        public Builder setContext(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context;
            return this;
        }

        public Builder setBooking(Booking booking) {
            this.booking = booking;
            return this;
        }

        public Builder setTaxiTypes(SparseArray<TaxiType> taxiTypes) {
            this.taxiTypes = taxiTypes;
            return this;
        }

        public Builder setGrabCarCount(int grabCarCount) {
            this.grabCarCount = grabCarCount;
            return this;
        }

        public Builder setFailureCount(int failureCount) {
            this.failureCount = failureCount;
            return this;
        }

        public Builder setIlif(boolean ilif) {
            this.ilif = ilif;
            return this;
        }

        public Builder setSupplyResponse(SupplyPoolingResponse supplyResponse) {
            this.supplyResponse = supplyResponse;
            return this;
        }

        public Builder setFirstBookingFailed(boolean firstBookingFailed) {
            this.firstBookingFailed = firstBookingFailed;
            return this;
        }

        public Builder setSurgeFareVisible(boolean surgeFareVisible) {
            this.surgeFareVisible = surgeFareVisible;
            return this;
        }

        /**
         * Extras are attached only when a booking was set; without one the activity finds no
         * extras and finishes cancelled.
         */
        public Intent build() {
            Intent intent = new Intent(context, UnallocatedActivity.class);
            if (booking != null) {
                Bundle bundle = new Bundle(7);
                bundle.putBoolean(EXTRA_ILIF, ilif);
                bundle.putParcelable(EXTRA_SP_RESPONSE, supplyResponse);
                bundle.putParcelable(EXTRA_BOOKING, booking);
                bundle.putInt("fCount", failureCount);
                bundle.putSparseParcelableArray(EXTRA_TAXI_TYPES, taxiTypes);
                bundle.putInt(EXTRA_GRABCAR_DISPLAY, grabCarCount);
                bundle.putBoolean(EXTRA_FIRST_BOOKING_FAILURE, firstBookingFailed);
                bundle.putBoolean(EXTRA_SURGE_FARE_VISIBLITY, surgeFareVisible);
                intent.putExtras(bundle);
            }
            return intent;
        }
    }

    public static Intent buildIntent(Builder builder) {
        return builder.build();
    }

    @Override
    protected String getScreenName() {
        return "LOCATE_DRIVER_FAIL";
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back always cancels; onCreate also routes invalid input through here.
        finishWithCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unallocated);

        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing booking end the activity as cancelled before any fragment is
        // shown.
        if (bundle == null) {
            onBackPressed();
            return;
        }

        booking = bundle.getParcelable(EXTRA_BOOKING);
        poolingResponse = bundle.getParcelable(EXTRA_SP_RESPONSE);
        SparseArray<TaxiType> taxiTypes = bundle.getSparseParcelableArray(EXTRA_TAXI_TYPES);
        boolean ilif = bundle.getBoolean(EXTRA_ILIF);
        int grabCarCount = bundle.getInt(EXTRA_GRABCAR_DISPLAY);

        boolean isFirstBookingFailure = bundle.getBoolean(EXTRA_FIRST_BOOKING_FAILURE);
        boolean surgeFareVisible = bundle.getBoolean(EXTRA_SURGE_FARE_VISIBLITY);

        if (booking == null) {
            onBackPressed();
            return;
        }

        // The booking's type id is a string key into the SparseArray: "12" looks up key 12, while
        // an empty or non-numeric id or an absent array leaves the current type null, which later
        // forces DriverNotFoundFragment.
        String serviceTypeId = booking.getTaxiTypeId();
        TaxiType currentServiceType = null;
        try {
            if (taxiTypes != null && !TextUtils.isEmpty(serviceTypeId)) {
                currentServiceType = taxiTypes.get(Integer.parseInt(serviceTypeId));
            }
        } catch (NumberFormatException e) {
            //non-numeric taxi type id
        }

        boolean hasTaxiService = taxiTypes != null && taxiTypes.size() > 0;
        // An alternative car service counts only when the car count is positive and the current
        // type resolved and is not itself a car service.
        boolean hasGrabCarService = grabCarCount > 0 && currentServiceType != null && !currentServiceType.isGrabCar();//grabCar disabled for GrabCar
        boolean hasPromoCode = !TextUtils.isEmpty(booking.getPromoCode());

        Logger.debug(TAG, "Create with selectedTaxiType:" + (currentServiceType == null ? "null, " : currentServiceType.getName()) +
                ", taxiTypesAvailable:" + hasTaxiService +
                ", grabCarAvailable:" + hasGrabCarService +
                ", promoCodeAvailable:" + hasPromoCode +
                ", isILIF:" + ilif);
        boolean isPooledLocation = false;
        // ServiceNotFoundFragment needs every check to pass: a response with pooled types, a
        // resolved type, a booking that is neither promo nor advance, a drop-off, the current type
        // id listed among the pooled types, not the first booking failure, and a taxi or car
        // alternative. For example, a pooled type on a later failure with taxi types present shows
        // it, while the same booking on its first failure shows DriverNotFoundFragment.
        if ((poolingResponse != null) && (poolingResponse.getPooledTypes() != null) && (currentServiceType != null)) {
            if (booking.isPromo()) {
                showFragment(new DriverNotFoundFragment());
            } else if (booking.isAdvanceBooking()) {
                showFragment(new DriverNotFoundFragment());
            } else {
                if (booking.getDropOff() != null) {
                    // Ids are compared with equals, so a pooled type must carry the same id value
                    // as the current type; the loop stops at the first match.
                    for (TaxiType type : poolingResponse.getPooledTypes()) {
                        if (type.getId().equals(currentServiceType.getId())) {
                            isPooledLocation = true;
                            break;
                        }
                    }

                    Logger.debug(TAG, "Selected serviceType:" + currentServiceType + " is under SP:" + isPooledLocation);
                    if (isPooledLocation && isFirstBookingFailure) {
                        showFragment(new DriverNotFoundFragment());
                    } else if (isPooledLocation && (hasTaxiService || hasGrabCarService)) {
                        showFragment(ServiceNotFoundFragment.newInstance(poolingResponse, surgeFareVisible, currentServiceType));
                    } else {
                        showFragment(new DriverNotFoundFragment());
                    }
                } else {
                    showFragment(new DriverNotFoundFragment());
                }
            }
        } else {
            showFragment(new DriverNotFoundFragment());
        }

    }

    /**
     * Replaces whatever is in fragment_container, so only one failure screen is shown at a time.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        else
            Logger.error(TAG, "How come fragment is null!!!");
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returns the booking unchanged with RESULT_OK after tracking a retry without the pooled
     * option.
     */
    protected void retryBooking() {
        AnalyticsTracker.getInstance().retryWithoutSp();
        finishWithBooking();
    }

    /**
     * Switches the booking to the response's supply taxi type id and the requested name
     * "TAXI+CAR", then returns it. With no response or an empty supply id it cancels instead and
     * leaves the booking untouched.
     */
    protected void useSupplyTaxi() {
        if (poolingResponse == null) {
            finishWithCancel();
        } else {
            AnalyticsTracker.getInstance().retryWithSp();

            String supplyTaxiTypeId = poolingResponse.getSupplyTaxiTypeId();
            if (TextUtils.isEmpty(supplyTaxiTypeId)) {
                finishWithCancel();
            } else {
                booking.setTaxiTypeId(supplyTaxiTypeId);
                booking.setRequestedTaxiTypeName("TAXI+CAR");
                finishWithBooking();
            }
        }
    }

    /**
     * The caller reads the booking from the result under the same key used for the launch extra.
     */
    private void finishWithBooking() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BOOKING, booking);
        setResult(RESULT_OK, intent);
        finish();
    }
}
