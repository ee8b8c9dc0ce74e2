/*
 * Animation that grows a view's layout height linearly from zero to targetHeight.
 * TagListAdapter.expandView starts it on a tag's trip details layout.
 */
package com.zalnonia.passenger.grabbiz;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation
{
    final View view;
    final int targetHeight;
    final TagListAdapter adapter;

    ExpandAnimation(final TagListAdapter adapter, final View view, final int targetHeight)
    {
        super();
        this.adapter = adapter;
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // For targetHeight 300 at time 0.5 the height is 150. The last frame switches to
        // WRAP_CONTENT so that later content changes can still resize the view.
        view.getLayoutParams().height = interpolatedTime == 1f
            ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
