package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Part of the Google Maps stand-in (the served Maps library needs Google Play services on a
 * device): a plain view that draws no tiles, only a background grid, the markers with their info
 * text, the my-location dot and button. Dragging it pans the camera.
 */
final class MapStandInView extends View {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapStandInView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        map.detachView(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (right > left && bottom > top) {
            map.onViewLaidOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEC, 0xE8, 0xDF));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0xD6, 0xD1, 0xC4));
        float step = 64 * density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        paint.setStyle(Paint.Style.FILL);

        for (Marker marker : map.markers()) {
            if (marker.getPosition() != null) {
                drawMarker(canvas, marker);
            }
        }

        Location location = map.getMyLocation();
        if (location != null) {
            float[] p = project(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 8 * density, paint);
            paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
            canvas.drawCircle(p[0], p[1], 6 * density, paint);
        }
        if (showsMyLocationButton()) {
            paint.setColor(Color.WHITE);
            float[] c = myLocationButtonCentre();
            canvas.drawCircle(c[0], c[1], 20 * density, paint);
            paint.setColor(Color.rgb(0x60, 0x60, 0x60));
            canvas.drawCircle(c[0], c[1], 6 * density, paint);
        }
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        float[] p = project(marker.getPosition());
        int resourceId = marker.getIcon() == null ? 0 : marker.getIcon().getResourceId();
        Drawable drawable = null;
        if (resourceId != 0) {
            try {
                drawable = getResources().getDrawable(resourceId);
            } catch (RuntimeException e) {
                drawable = null;
            }
        }
        float top;
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (24 * density);
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (24 * density);
            int left = (int) (p[0] - w * marker.getAnchorU());
            int mTop = (int) (p[1] - h * marker.getAnchorV());
            drawable.setBounds(left, mTop, left + w, mTop + h);
            drawable.draw(canvas);
            top = mTop;
        } else {
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            canvas.drawCircle(p[0], p[1] - 12 * density, 10 * density, paint);
            top = p[1] - 22 * density;
        }
        if (marker.isInfoWindowShown()) {
            // Only the title is drawn; the real default info window also shows the snippet below
            // it.
            String text = marker.getTitle() == null ? "" : marker.getTitle();
            if (!text.isEmpty()) {
                float width = paint.measureText(text) + 12 * density;
                float bottom = top - 4 * density;
                paint.setColor(Color.WHITE);
                canvas.drawRect(p[0] - width / 2, bottom - 20 * density, p[0] + width / 2, bottom, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(text, p[0] - width / 2 + 6 * density, bottom - 6 * density, paint);
            }
        }
    }

    /**
     * Screen pixels of a point: the camera target sits at the centre of the padded area.
     */
    private float[] project(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        int[] padding = map.padding();
        double worldPx = 256.0 * Math.pow(2, camera.zoom) * density;
        float cx = padding[0] + (getWidth() - padding[0] - padding[2]) / 2.0F;
        float cy = padding[1] + (getHeight() - padding[1] - padding[3]) / 2.0F;
        // Camera bearing and tilt are ignored here, so the view never rotates or tilts, unlike the
        // real map, which applies both.
        double dx = (GoogleMap.mercatorX(point.longitude) - GoogleMap.mercatorX(camera.target.longitude)) * worldPx;
        double dy = (GoogleMap.mercatorY(point.latitude) - GoogleMap.mercatorY(camera.target.latitude)) * worldPx;
        return new float[] {(float) (cx + dx), (float) (cy + dy)};
    }

    private boolean showsMyLocationButton() {
        return map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled();
    }

    private float[] myLocationButtonCentre() {
        int[] padding = map.padding();
        return new float[] {getWidth() - padding[2] - 32 * density, padding[1] + 32 * density};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger panning and the my-location button tap are handled; the real map also
        // zooms on pinch and double tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                map.panBy(lastX - event.getX(), lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && showsMyLocationButton()) {
                    float[] c = myLocationButtonCentre();
                    if (Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= 24 * density) {
                        map.onMyLocationButtonTapped();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
