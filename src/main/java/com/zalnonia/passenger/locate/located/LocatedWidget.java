/*
 * Overlay card that shows the allocated driver's name, plate, vehicle type, photo and rating in
 * one of two states. In the next state a progress bar fills over ten seconds while a tap anywhere
 * on the card calls the listener, and LocatedWidgetHideListener hides the card when the fill ends.
 * In the done state any running progress animation is cancelled and only the done button calls the
 * listener. The child views are looked up in onFinishInflate, so the show methods need inflation
 * to have finished first.
 */
package com.zalnonia.passenger.locate.located;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.Driver;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.rest.PassengerAPIConstant;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalnonia.passenger.BaseActivity;

public class LocatedWidget extends CoordinatorLayout implements View.OnClickListener {

    /**
     * Progress bar maximum; over the 10,000 ms fill, each of the 1000 steps takes about 10 ms.
     */
    private static int progressMax = 1000;
    private static int animationDuration = 10000;

    public interface OnLocatedClickListener {
        void onClicked();
    }

    private RoundedImageView driverPhoto;
    private TextView driverNameView;
    private TextView plateNumberView;
    private RatingBar ratingBar;
    private TextView taxiTypeView;
    private Button doneButton;
    private View tapAnywhereView;
    /**
     * Called from onClick in both states; null turns the callback off.
     */
    private OnLocatedClickListener listener;
    /**
     * The next state's running progress animation, or null; kept so that the done state can cancel
     * it.
     */
    private ObjectAnimator progressAnimation;

    public LocatedWidget(Context context) {
        super(context);
    }

    public LocatedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocatedWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Attaches the layout to this view itself, so the findViewById lookups below search inside
        // this widget.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_located, this, true);
        setBackgroundResource(R.color.black_transparency_20_percent);

        driverPhoto = (RoundedImageView)findViewById(R.id.img_driver_photo);
        driverNameView = (TextView)findViewById(R.id.tv_driver_name);
        plateNumberView = (TextView)findViewById(R.id.tv_plate_number);
        taxiTypeView = (TextView)findViewById(R.id.tv_taxi_type);
        doneButton = (Button)findViewById(R.id.btn_done);
        tapAnywhereView = findViewById(R.id.tv_tap_anywhere);
        ratingBar = (RatingBar)findViewById(R.id.located_rating_bar);
    }

    /**
     * Registered on only one target at a time: the whole card in the next state, the done button
     * in the done state.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClicked();
        }
    }

    public void showDoneState(final BaseActivity activity, final Driver driver, String taxiType) {
        bindDriver(activity, driver, true, taxiType);
    }

    public void showNextState(final BaseActivity activity, final Driver driver, String taxiType) {
        bindDriver(activity, driver, false, taxiType);
    }

    private void bindDriver(final BaseActivity activity, final Driver driver, boolean isDoneState, String taxiType) {
        // When the driver or activity is null or the activity is no longer alive, nothing changes:
        // no analytics, visibility or binding.
        if (driver != null && activity != null && activity.isActivityAlive()) {
            AnalyticsTracker.getInstance().tripPaused();
            AnalyticsTracker.getInstance().allocationSuccess();
            setVisibility(View.VISIBLE);
            if (!isDoneState) {
                startProgressAnimation();
            } else if (progressAnimation != null) {
                // Listeners go first because Animator.cancel also delivers onAnimationEnd, which
                // would make LocatedWidgetHideListener hide the card that is being shown.
                progressAnimation.removeAllListeners();
                progressAnimation.cancel();
                progressAnimation = null;
            }
            // Exactly one click target stays active; the other gets a null listener.
            setOnClickListener(isDoneState ? null : this);
            doneButton.setOnClickListener(isDoneState ? this : null);
            doneButton.setText(isDoneState ? R.string.hitch_done : R.string.next);
            doneButton.setVisibility(isDoneState ? View.VISIBLE : View.GONE);
            tapAnywhereView.setVisibility(isDoneState ? View.GONE : View.VISIBLE);
            driverNameView.setText(driver.getName());
            plateNumberView.setText(driver.getVehiclePlateNumber());
            // Example: taxiType "Bike" with fleet name "Alpha" shows "Bike (Alpha)";
            // TextUtils.isEmpty also treats a null fleet name as empty, and then taxiType is used
            // alone.
            String title = taxiType;
            if (!TextUtils.isEmpty(driver.getFleetName())) {
                title += " (" + driver.getFleetName() + ")";
            }
            taxiTypeView.setText(title);
            String driverPhotoUrl = PassengerAPIConstant.API_URL_BASE
                    + "/api/passenger/v2/bookings/%driverId%/driverpicture";
            // The driver id is URL-encoded before it replaces the %driverId% placeholder; the
            // default profile image shows until Picasso has loaded the photo.
            driverPhotoUrl = driverPhotoUrl.replace(
                    "%driverId%", Uri.encode(driver.getId()));
            ImageLoader
                    .getPicasso(activity)
                    .load(driverPhotoUrl)
                    .fit().placeholder(R.drawable.img_profile_default)
                    .into(driverPhoto);

            // A null or zero rating hides the bar; any other value is shown in read-only indicator
            // mode.
            if (driver.getRating() != null && driver.getRating().floatValue() != 0) {
                ratingBar.setIsIndicator(true);
                ratingBar.setRating(driver.getRating());
            } else {
                ratingBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Animates the bar's progress from 0 to progressMax over animationDuration ms and attaches the
     * listener that hides the card when the fill ends.
     */
    private void startProgressAnimation() {
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        bar.setVisibility(View.VISIBLE);
        bar.setMax(progressMax);
        // ObjectAnimator writes each value through the bar's setProgress setter, which the
        // "progress" property name selects.
        ObjectAnimator animation = ObjectAnimator.ofInt(bar, "progress", 0, progressMax);
        animation.setDuration(animationDuration);
        animation.addListener(new LocatedWidgetHideListener(this));
        animation.start();
        progressAnimation = animation;
    }

    public void setOnClickLocatedWidgetListener(
            OnLocatedClickListener ls) {
        listener = ls;
    }

}
