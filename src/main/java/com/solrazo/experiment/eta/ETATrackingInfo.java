/*
 * Accumulates ETA measurements into a list of nodes and decides when tracking ends. Driver
 * positions, distance results and driver snapshots wait in working buffers until endEtaNode folds
 * them into one ETANode. Once the last computed driver-to-passenger distance is within
 * MIN_DISTANCE metres, or stopTracking is called, one snapshot of the summary and nodes goes to
 * the listener, and later tracking calls are ignored.
 */
package com.solrazo.experiment.eta;

import com.google.android.gms.maps.model.LatLng;
import com.solrazo.experiment.eta.model.DriverInfo;
import com.solrazo.experiment.eta.model.ETANode;
import com.solrazo.experiment.eta.model.ETAResult;
import com.solrazo.experiment.eta.model.TrackingSummary;
import com.solrazo.passenger.model.Driver;
import com.solrazo.passenger.poi.response.SolraZoCalculateDistanceResponse;
import com.solrazo.passenger.preferences.GeoUtils;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.model.TrackDriverResponse;

import java.util.ArrayList;
import java.util.List;

public class ETATrackingInfo {

    private static final int MIN_DISTANCE = 100;

    private List<ETANode> etaNodes = new ArrayList<>();

    private TrackingSummary trackingSummary;

    /**
     * Transient fields hold working state that Gson's default exclusion keeps out of the JSON;
     * only the summary and nodes are serialized.
     */
    private transient LatLng driverLatLng;
    private transient IOnETATrackingListener onETATrackingListener;
    private transient ETAResult etaResult;
    private transient List<DriverInfo> driverInfo = new ArrayList<>();
    /**
     * Starts at Double.MAX_VALUE so no stop can happen before a real distance has been computed.
     */
    private transient double distance = Double.MAX_VALUE;
    private transient boolean isStoppedTracking = false;

    public ETATrackingInfo() {
    }

    public ETATrackingInfo(TrackingSummary trackingSummary, List<ETANode> etaNodes) {
        this.trackingSummary = trackingSummary;
        this.etaNodes = etaNodes;
    }

    protected String toJson() {
        return GsonHolder.getGson().toJson(this);
    }

    protected void trackDriverLocationToCalculateETA(LatLng driverLatLng) {
        if (!isStoppedTracking) {
            if (driverLatLng != null) {
                this.driverLatLng = driverLatLng;
            }
        }
    }

    protected void trackETAResult(SolraZoCalculateDistanceResponse result) {
        if (!isStoppedTracking) {
            // A result is kept only once a driver position is known, and it is stamped with that
            // last position.
            if (result != null && driverLatLng != null) {
                this.etaResult = ETAResult.create(result.getResult(), driverLatLng.latitude, driverLatLng.longitude);
            }
        }
    }

    protected void trackETASummary(TrackDriverResponse trackDriverResponse, String paxAddress, LatLng origin) {
        // Only the first valid summary is kept, and unlike the other track methods this one still
        // runs after tracking has stopped.
        if (trackingSummary == null) {
            if (trackDriverResponse != null && trackDriverResponse.getDriver() != null && origin != null) {
                this.trackingSummary = TrackingSummary.create(trackDriverResponse.getDriver(), origin, paxAddress);
            }
        }
    }

    protected void trackDriverInfo(Driver driver) {
        if (!isStoppedTracking) {
            if (driver != null) {
                this.driverInfo.add(DriverInfo.create(driver));
                updateDistanceBetweenPaxAndDriver();
            }
        }
    }

    protected void stopTracking() {
        endEtaNode();
        notifyResult();
    }

    protected void endEtaNode() {
        if (!isStoppedTracking) {
            // The node takes the buffered driver snapshots and the result, even when the result is
            // null; the buffers are then reset so the next node starts empty.
            ETANode node = ETANode.create(driverInfo, etaResult);
            Logger.debug(ETATracker.TAG, "ETA Node " + GsonHolder.getGson().toJson(node));
            etaNodes.add(node);
            driverInfo.clear();
            etaResult = null;
            // For example, a distance of 80 m satisfies 80 <= 100 and ends tracking right after
            // this node is stored.
            if (shouldBeStopped()) {
                notifyResult();
            }
        }
    }

    private void notifyResult() {
        // The listener is cleared after one call, so a later stopTracking only sets the flag again
        // and sends nothing.
        this.isStoppedTracking = true;
        if (onETATrackingListener != null) {
            onETATrackingListener.onStopTracking(new ETATrackingInfo(trackingSummary, etaNodes));
            onETATrackingListener = null;
        }
    }

    private void updateDistanceBetweenPaxAndDriver() {
        if (driverLatLng != null && trackingSummary != null) {
            // A zero coordinate on either side counts as unknown and leaves the previous distance
            // in place.
            if (driverLatLng.latitude != 0 && driverLatLng.longitude != 0 && trackingSummary.getPaxLat() != 0 && trackingSummary.getPaxLng() != 0) {
                LatLng paxLatLng = new LatLng(trackingSummary.getPaxLat(), trackingSummary.getPaxLng());
                distance = GeoUtils.distanceMeters(driverLatLng, paxLatLng);
            }
        }
    }

    // Tracking ends once the driver is within MIN_DISTANCE of the passenger.
    private boolean shouldBeStopped() {
        return distance <= MIN_DISTANCE;
    }

    protected void setOnETATrackingListener(IOnETATrackingListener onETATrackingListener) {
        this.onETATrackingListener = onETATrackingListener;
    }

    protected interface IOnETATrackingListener {
        void onStopTracking(ETATrackingInfo result);
    }

}
