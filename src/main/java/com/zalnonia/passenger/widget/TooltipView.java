/*
 * Inflates a subclass layout over the dimming overlay and keeps the tooltip hidden at first. On
 * the first layout after setTarget, it puts the target's on-screen bounds into anchorRect and asks
 * the subclass to place the tooltip. The hooks run in order: getLayoutId and bindViews during
 * construction, then positionTooltip during layout. Calling setTarget again re-anchors the
 * tooltip.
 */
package com.zalnonia.passenger.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * An overlay that points a tooltip (title and description) at a target view. Subclasses give the
 * layout, bind its views and place {@link #contentView} against {@link #anchorRect}, the
 * target's bounds in this overlay's coordinates.
 */
public abstract class TooltipView extends PopupOverlay {

    public View contentView;
    public TextView titleView;
    public TextView descriptionView;
    public final Rect anchorRect = new Rect();

    /**
     * The screen height above the content view the overlay is added to (status bar and the like),
     * taken off the target's screen position.
     */
    protected final int topOffset;
    private View target;
    private boolean positioned;

    public TooltipView(Context context, int topOffset) {
        super(context);
        this.topOffset = topOffset;
        // These abstract calls run inside the superclass constructor, before a subclass's own
        // field initialisers, so they must not depend on subclass fields.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        bindViews();
        if (contentView != null) {
            // Shown by the subclass once placed.
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    protected abstract int getLayoutId();

    /**
     * Sets contentView, titleView and descriptionView from the inflated layout.
     */
    protected abstract void bindViews();

    /**
     * Places contentView against anchorRect; runs after the overlay has been laid out.
     */
    protected abstract void positionTooltip();

    public void setTarget(View target) {
        this.target = target;
        // Clearing positioned lets the next layout pass measure the new target, once.
        this.positioned = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // right > left skips passes where the overlay has no width yet. The positioned flag makes
        // this work happen once per setTarget rather than on every layout.
        if (target != null && !positioned && right > left) {
            positioned = true;
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            // Example: a target at screen y 300 that is 80 px tall, with topOffset 72, gives
            // anchorRect a top of 228 and a bottom of 308.
            anchorRect.set(location[0], location[1] - topOffset,
                    location[0] + target.getWidth(), location[1] - topOffset + target.getHeight());
            positionTooltip();
            if (contentView != null) {
                // The content was measured before it was placed; measure it again with its new size.
                contentView.requestLayout();
            }
        }
    }
}
