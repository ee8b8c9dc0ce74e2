/*
 * Animation that shrinks a view's layout height linearly from initialHeight to zero and then hides
 * the view with GONE. TagListAdapter.collapseView starts it on a tag's trip details layout.
 */
package com.zalnonia.passenger.grabbiz;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation
{
    final View view;
    final int initialHeight;
    final TagListAdapter adapter;

    CollapseAnimation(final TagListAdapter adapter, final View view, final int initialHeight)
    {
        super();
        this.adapter = adapter;
        this.view = view;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        if (interpolatedTime == 1f)
        {
            // On the last frame the view becomes GONE, and its height stays at the last value set,
            // which is why expandView resets the height before showing the view again.
            view.setVisibility(View.GONE);
        }
        else
        {
            // The height falls as the interpolated time rises: for initialHeight 300 at time 0.25
            // it is 300 - 75 = 225, and requestLayout applies the new height on each frame.
            view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
