/*
 * Collects ETA experiment data for one ride and uploads it once. The constructor registers this
 * object as the stop listener of its own ETATrackingInfo and builds a Retrofit service. The public
 * track methods only forward to that info object, which buffers driver positions, distance results
 * and driver snapshots into nodes. When the info object stops, through stopTracking or the driver
 * coming within range, it calls onStopTracking, and the collected summary and nodes are serialized
 * to JSON and posted as a form field.
 */
package com.solrazo.experiment.eta;

import com.google.android.gms.maps.model.LatLng;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.model.Driver;
import com.solrazo.passenger.poi.response.SolraZoCalculateDistanceResponse;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.PassengerAPIConstant;
import com.solrazo.passenger.rest.model.TrackDriverResponse;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public final class ETATracker implements ETATrackingInfo.IOnETATrackingListener {

    private final ITrackEtaAPI etaService;
    private final ETATrackingInfo etaTrackingInfo = new ETATrackingInfo();

    public static final String TAG = "Tracking ETA";

    public ETATracker() {
        etaTrackingInfo.setOnETATrackingListener(this);
        etaService = getRestAdapter().create(ITrackEtaAPI.class);
    }

    /**
     * Builds the adapter against the passenger API base URL with the shared Gson converter and the
     * session header interceptor; full HTTP logging is on only when
     * PassengerApplication2.appEnabled is set.
     */
    private RestAdapter getRestAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(PassengerAPIConstant.API_URL_BASE)
                .setConverter(new GsonConverter(GsonHolder.getGson()))
                .setLogLevel(PassengerApplication2.appEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(HeaderUtils.sessionInterceptor());

        // Wraps the application's shared HTTP client and sets it through the instrumentation
        // helper, which returns the builder that is then built.
        OkClient client = new OkClient(PassengerApplication2.getInstance().getHttpClient());
        if (builder instanceof RestAdapter.Builder) {
            builder = RetrofitInstrumentation.setClient((RestAdapter.Builder) builder, client);
        } else {
            builder.setClient(client);
        }

        return builder.build();
    }

    public void trackDriverLocationToCalculateETA(LatLng driverLatLng) {
        etaTrackingInfo.trackDriverLocationToCalculateETA(driverLatLng);
    }

    public void trackETAResult(SolraZoCalculateDistanceResponse result) {
        etaTrackingInfo.trackETAResult(result);
    }

    public void trackETASummary(TrackDriverResponse trackDriverResponse, String paxAddress, LatLng origin) {
        etaTrackingInfo.trackETASummary(trackDriverResponse, paxAddress, origin);
    }

    public void stopTracking() {
        etaTrackingInfo.stopTracking();
    }

    public void trackDriverInfo(Driver driver) {
        etaTrackingInfo.trackDriverInfo(driver);
    }

    public void endEtaNode() {
        etaTrackingInfo.endEtaNode();
    }

    @Override
    public void onStopTracking(ETATrackingInfo etaTrackingInfo) {
        submitETATrackingLog(etaTrackingInfo);
    }

    private void submitETATrackingLog(ETATrackingInfo ETATrackingInfo) {

        if (ETATrackingInfo != null) {
            Logger.debug(TAG, ">>>ETA sent:" + GsonHolder.getGson().toJson(ETATrackingInfo));
            // The whole snapshot goes as one JSON string in the payload field; both outcomes are
            // only logged, so a failed upload is not retried.
            etaService.submitETA(GsonHolder.getGson().toJson(ETATrackingInfo), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Logger.debug(TAG, "Response: " + response.getStatus());
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Logger.error(TAG, "Error: " + retrofitError.getKind());
                }
            });
        }
    }

}
