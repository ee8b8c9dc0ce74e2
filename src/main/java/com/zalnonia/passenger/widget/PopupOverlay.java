/*
 * Fills its parent with a translucent black layer that takes every touch. When a touch ends it
 * removes itself and then notifies the listener set by setCallback. Subclasses add their own
 * content on top.
 */
package com.zalnonia.passenger.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A full-screen layer laid over a screen's content that dims it and goes away on the first tap,
 * telling its callback.
 */
public class PopupOverlay extends FrameLayout {

    /**
     * Told once the overlay has been removed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener callback;

    public PopupOverlay(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The colour is ARGB with alpha 0x99, so the content below shows through, darkened.
        setBackgroundColor(0x99000000);
        setClickable(true);
    }

    public void setCallback(OnDismissListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        // Returning true for every event claims the whole gesture, so views underneath get no
        // touches while the overlay is attached.
        return true;
    }

    /**
     * Removes the overlay from its parent and tells the callback; a second call does nothing.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }
}
