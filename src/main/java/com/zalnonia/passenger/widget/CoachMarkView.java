/*
 * Narrows TooltipView for coach marks. Its two hooks are sealed and forward to initViews() and
 * updatePosition(), so subclasses supply only those two and the layout id.
 */
package com.zalnonia.passenger.widget;

import android.content.Context;

/**
 * A tooltip overlay of the coach-mark kind (a first-use hint). Subclasses bind their views in
 * initViews() and place the content in updatePosition().
 */
public abstract class CoachMarkView extends TooltipView {

    public CoachMarkView(Context context, int topOffset) {
        super(context, topOffset);
    }

    protected abstract void initViews();

    protected abstract void updatePosition();

    @Override
    protected final void bindViews() {
        // This runs from inside the TooltipView constructor, before this subclass's own fields are
        // initialised.
        initViews();
    }

    @Override
    protected final void positionTooltip() {
        updatePosition();
    }
}
