/*
 * Shows the matched driver's photo, vehicle, name, plate, rating and any mutual friends, and moves
 * the passenger on to trip tracking. Child views exist only after onFinishInflate inflates the
 * layout into this frame, so setupView and setMutualFriend must be called later. setupView stores
 * the booking that the next button later hands to the tracking screen. The locating activity calls
 * setupView when a driver is first shown and setMutualFriend when the friend lookup returns.
 */
package com.zalnonia.passenger.hitch.locate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchFaceBookFriend;
import com.solrazo.passenger.preferences.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalnonia.passenger.hitch.tracking.HitchTrackingActivity;
import com.zalnonia.passenger.hitch.widget.HitchMutualFriendView;

import java.util.List;

/**
 * Driver detail layout of {@link com.zalnonia.passenger.hitch.locate.HitchPassengerLocatingActivity}
 */
public class HitchLocatingSuccessView extends FrameLayout implements View.OnClickListener
{

    /**
     * Set by setupView and null until then, which the analytics call in onClick allows for.
     */
    private HitchBooking booking;
    private TextView driverNameView;
    private TextView carTypeView;
    private TextView plateNumberView;
    private HitchMutualFriendView mutualFriendView;

    private RatingBar ratingBar;
    private RoundedImageView driverHeaderImage;
    private ImageView vehicleAvatarView;
    private Button nextButton;

    public HitchLocatingSuccessView(Context context)
    {
        super(context);
    }

    public HitchLocatingSuccessView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HitchLocatingSuccessView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initViews();
    }

    private void initViews()
    {
        // Inflating with this view as the parent attaches the layout as its child, so the lookups
        // below search that layout.
        View root = inflate(getContext(), R.layout.widget_hitch_locating_success_view, this);

        driverHeaderImage = (RoundedImageView) root.findViewById(R.id.hitch_locating_success_driver_header_imageview);
        vehicleAvatarView = (ImageView) root.findViewById(R.id.hitch_locating_success_driver_vehicle_avatar);
        driverNameView = (TextView) root.findViewById(R.id.hitch_locating_success_driver_name_textview);
        carTypeView = (TextView) root.findViewById(R.id.hitch_locating_success_driver_car_type_textview);
        plateNumberView = (TextView) root.findViewById(R.id.hitch_locating_success_driver_plate_number_textview);
        ratingBar = (RatingBar) root.findViewById(R.id.hitch_locating_success_driver_ratingbar);
        nextButton = (Button) root.findViewById(R.id.hitch_locating_success_driver_next_button);
        mutualFriendView = (HitchMutualFriendView) root.findViewById(R.id.hitch_mutual_friend_view);

        nextButton.setOnClickListener(this);
    }

    /**
     * Needs a non-null booking, since its fields are read directly.
     */
    public void setupView(final HitchBooking booking)
    {
        this.booking = booking;

        // Images load only for non-empty URLs; otherwise the image views keep what the layout
        // gives them. The driver photo shows the default drawable while loading.
        if(!TextUtils.isEmpty(this.booking.getDriverAvatar()))
        {
            ImageLoader.getPicasso(this.getContext())
                       .load(this.booking.getDriverAvatar())
                       .fit()
                       .placeholder(R.drawable.ic_default_driver)
                       .into(driverHeaderImage);
        }

        if(!TextUtils.isEmpty(this.booking.getDriverVehicleAvatar()))
        {
            ImageLoader.getPicasso(this.getContext())
                       .load(this.booking.getDriverVehicleAvatar())
                       .fit()
                       .into(vehicleAvatarView);
        }

        driverNameView.setText(this.booking.getDriverName());
        carTypeView.setText(this.booking.getDriverVehicleModel());
        plateNumberView.setText(this.booking.getDriverVehiclePlateNumber());
        // The booking's driver rating is halved for the bar, so a rating of 9 shows as 4.5.
        ratingBar.setRating((float) (this.booking.getDriverRating() / 2.0));

    }

    public void setMutualFriend(List<HitchFaceBookFriend> friends)
    {
        // A null or empty list leaves the friend view as it is; nothing here hides it again.
        if(friends != null && friends.size() > 0 && mutualFriendView != null)
        {
            mutualFriendView.setVisibility(VISIBLE);
            mutualFriendView.setFriend(friends);
        }
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        if(id == R.id.hitch_locating_success_driver_next_button)
        {
            // Falls back to an empty code when setupView has not run yet.
            AnalyticsTracker.getInstance().bankingEvent(booking == null ? "" : booking.getBookingCode());
            AnalyticsTracker.getInstance().driverDetailsNext();
            // The view's context must be an Activity for this cast. Launching tracking and then
            // finishing makes tracking replace the locating screen.
            Activity activity = (Activity) getContext();
            if(activity != null)
            {
                HitchTrackingActivity.launch(activity, this.booking);
                activity.finish();
            }
        }
    }
}
