/*
 * One-shot layout listener registered by CorporateTooltip.positionTooltip, which runs after the
 * tooltip content has been measured.
 */
package com.zalnonia.passenger.grabbiz;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Centres the tooltip content horizontally over the anchor once laid out, then unregisters itself
 */
class TooltipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final CorporateTooltip owner;

    TooltipLayoutListener(final CorporateTooltip owner)
    {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout()
    {
        // The x position is the centre of the anchor minus half the content width: anchor left
        // 100, right 300 and width 120 give (400 - 120) / 2 = 140.
        owner.contentView.setX((owner.anchorRect.left + owner.anchorRect.right - owner.contentView.getMeasuredWidth()) / 2);
        owner.contentView.setVisibility(View.VISIBLE);
        owner.requestLayout();

        // removeOnGlobalLayoutListener exists from API 16, and older devices use the earlier name.
        // Removing the listener stops the requestLayout above from triggering it again on every
        // layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            owner.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        else
        {
            owner.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
