/*
 * Picasso target that puts a loaded taxi icon into SupplyPoolingDialog.gtIcon and tints it white.
 * A failed load and the prepare callback leave the view unchanged.
 */
package com.zalnonia.passenger.booking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.grabbike.passenger.R;

import android.support.v4.content.ContextCompat;

class SupplyGtIconTarget implements Target {

    final SupplyPoolingDialog owner;

    SupplyGtIconTarget(SupplyPoolingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom imageSource) {
        // Skips the update once the dialog has no context, so a late bitmap does not touch a
        // detached fragment.
        if (owner.getContext() != null) {
            owner.gtIcon.setImageBitmap(bitmap);
            owner.gtIcon.setColorFilter(ContextCompat.getColor(owner.getContext(), R.color.white));
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {

    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
}
