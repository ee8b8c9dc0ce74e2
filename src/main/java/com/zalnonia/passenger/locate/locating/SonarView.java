/*
 * Two concentric rings that pulse outward over a background image. Each ring gets an AnimationSet
 * that fades it from opaque to clear while it grows from nothing to the background's width.
 * SonarAnimationListener restarts each set after it ends while running is true. The sets are built
 * in onMeasure, once the layout inflated in onFinishInflate has sizes, and the second ring starts
 * 150 ms after the first. stop only clears the flag, so each ring finishes its current pulse and
 * then stays hidden.
 */
package com.zalnonia.passenger.locate.locating;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.grabbike.passenger.R;

public class SonarView extends RelativeLayout {

    private ImageView firstSonarView;
    private ImageView secondSonarView;
    private AnimationSet firstAnimation;
    private AnimationSet secondAnimation;
    /**
     * Read by SonarAnimationListener to decide whether to relaunch a ring's pulse.
     */
    boolean running;

    public SonarView(Context context) {
        super(context);
    }

    public SonarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SonarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SonarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // New sets are built on each measure pass, but start below ignores them while running is
        // already true.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        firstSonarView = (ImageView) findViewById(R.id.ivSonar1);
        secondSonarView = (ImageView) findViewById(R.id.ivSonar2);
        float parentWidth = (float) findViewById(R.id.ivBackground).getMeasuredWidth();

        // Example: a background 300 px wide and a ring 100 px wide give an endScale of 3, so the
        // ring grows to the background's width.
        firstAnimation = createPulseAnimation(firstSonarView, parentWidth / firstSonarView.getMeasuredWidth());
        secondAnimation = createPulseAnimation(secondSonarView, parentWidth / secondSonarView.getMeasuredWidth());
        // Staggers the second ring's first pulse; the listener later resets this offset to zero.
        secondAnimation.setStartOffset(150);
        start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the ring and background views to this layout so that onMeasure can find them by
        // id.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_sonar_view, this, true);
    }

    private AnimationSet createPulseAnimation(View view, float endScale) {
        AnimationSet pulseAnimationSet = new AnimationSet(true);
        pulseAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // A duration set on the AnimationSet is passed to both the alpha and the scale child.
        pulseAnimationSet.setDuration(1500);
        pulseAnimationSet.setAnimationListener(new SonarAnimationListener(this, view, pulseAnimationSet));
        pulseAnimationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        // Scales around the ring's own centre, so it grows evenly in all directions.
        pulseAnimationSet.addAnimation(new ScaleAnimation(0.0f, endScale, 0.0f, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        return pulseAnimationSet;
    }

    public void stop() {
        // The current pulses still finish, and the listener then leaves each ring at alpha 0.
        running = false;
    }

    public void start() {
        // Does nothing before onMeasure has found the rings, or while they are already pulsing.
        if (firstSonarView != null
                && secondSonarView != null
                && !running) {
            running = true;
            firstSonarView.startAnimation(firstAnimation);
            secondSonarView.startAnimation(secondAnimation);
        }
    }
}
