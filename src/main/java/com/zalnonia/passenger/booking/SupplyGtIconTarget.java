package com.zalnonia.passenger.booking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.c.c.ab;
import com.c.c.aq;
import com.grabbike.passenger.R;

import android.support.v4.b.ContextCompat;

/**
 * Image-load callback that shows the loaded bitmap in the owner's gtIcon, tinted white.
 */
class SupplyGtIconTarget implements aq {

    final SupplyPoolingDialog owner;

    SupplyGtIconTarget(SupplyPoolingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void a(Bitmap bitmap, ab.d_2 imageSource) {
        // Skipped once the owner has no context, so a detached dialog is not touched.
        if (owner.getContext() != null) {
            owner.gtIcon.setImageBitmap(bitmap);
            owner.gtIcon.setColorFilter(ContextCompat.getColor(owner.getContext(), R.color.white));
        }
    }

    @Override
    public void a(Drawable drawable) {

    }

    @Override
    public void b(Drawable drawable) {

    }
}
