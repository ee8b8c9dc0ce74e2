package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdate (the served Maps library needs Google Play services on a
 * device): a camera move, worked out against the map's current camera and visible area.
 */
public final class CameraUpdate {
    private static final float MIN_ZOOM = 2.0F;
    private static final float MAX_ZOOM = 21.0F;

    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int boundsPadding;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int boundsPadding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.boundsPadding = boundsPadding;
    }

    /**
     * The camera after this update. widthPx and heightPx are the visible area (inside the map's
     * padding) in pixels; density converts them to the map's 256-unit tiles.
     */
    CameraPosition resolve(CameraPosition current, int widthPx, int heightPx, float density) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            float w = Math.max(1.0F, (widthPx - 2 * boundsPadding) / density);
            float h = Math.max(1.0F, (heightPx - 2 * boundsPadding) / density);
            double dx = Math.abs(GoogleMap.mercatorX(bounds.northeast.longitude) - GoogleMap.mercatorX(bounds.southwest.longitude));
            double dy = Math.abs(GoogleMap.mercatorY(bounds.southwest.latitude) - GoogleMap.mercatorY(bounds.northeast.latitude));
            double zx = dx == 0 ? MAX_ZOOM : Math.log(w / (256.0 * dx)) / Math.log(2);
            double zy = dy == 0 ? MAX_ZOOM : Math.log(h / (256.0 * dy)) / Math.log(2);
            float z = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
            return new CameraPosition(bounds.getCenter(), z, current.tilt, current.bearing);
        }
        // A zoom from newLatLngZoom passes through unclamped, since MIN_ZOOM and MAX_ZOOM apply
        // only to bounds; Google Maps clamps every zoom to the map's limits.
        return new CameraPosition(target == null ? current.target : target,
                zoom == null ? current.zoom : zoom.floatValue(), current.tilt, current.bearing);
    }
}
