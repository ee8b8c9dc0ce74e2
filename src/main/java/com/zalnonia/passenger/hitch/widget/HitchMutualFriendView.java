/*
 * Shows a title and up to four round avatars for a list of mutual friends. The view inflates its
 * own children in onFinishInflate, which Android calls after inflating this view from XML.
 * setFriend relies on the title and content views found there, then rebuilds the avatar row and
 * hands each image load to Picasso.
 */
package com.zalnonia.passenger.hitch.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.model.HitchFaceBookFriend;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class HitchMutualFriendView extends LinearLayout {
    private TextView titleView;
    private LinearLayout contentLayout;
    private Picasso imageLoader;

    public HitchMutualFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HitchMutualFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HitchMutualFriendView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.widget_hitch_mutual_friend_view, this, true);
        contentLayout = (LinearLayout) findViewById(R.id.hitch_mutual_friend_content_layout);
        titleView = (TextView) findViewById(R.id.hitch_mutual_friend_title_textview);
    }

    public void setFriend(List<HitchFaceBookFriend> mutualFriends) {
        // A null or empty list returns early, leaving the title and any avatars from an earlier
        // call on screen.
        if (mutualFriends != null && mutualFriends.size() > 0) {
            // One friend takes the singular title string; two or more take the plural one.
            if (mutualFriends.size() == 1) {
                titleView.setText(getContext().getText(R.string.hitch_mutual_friend));
            } else if (mutualFriends.size() > 1) {
                titleView.setText(getContext().getText(R.string.hitch_mutual_friends));
            }
            // Old avatars are removed first, so repeated calls replace the row rather than add to
            // it.
            contentLayout.removeAllViews();
            int width = getContext().getResources().getDimensionPixelOffset(R.dimen.hitch_mutual_friend_image_width);
            int height = getContext().getResources().getDimensionPixelOffset(R.dimen.hitch_mutual_friend_image_height);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            // The Picasso instance comes from the app's ImageLoader helper and is fetched again on
            // each call.
            imageLoader = ImageLoader.getPicasso(getContext());
            for (int i = 0; i < mutualFriends.size(); i++) {
                // Stops after four avatars: with six friends, indexes 0 to 3 are shown and the
                // rest are skipped.
                if (i == 4) {
                    break;
                }
                // Each avatar gets its own params, so the margins set below do not leak across.
                layoutParams = new LinearLayout.LayoutParams(width, height);
                // Only the first avatar sits flush left; every later one is spaced by the margin
                // dimension.
                if (i == 0) {
                    layoutParams.leftMargin = 0;
                } else {
                    layoutParams.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.hitch_mutual_friend_margin);
                }
                RoundedImageView imageView = new RoundedImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBorderColor(ContextCompat.getColor(getContext(), R.color.grey_59));
                imageView.setBorderWidth(R.dimen.hitch_mutual_friend_image_border_width);
                imageView.setCornerRadiusDimen(R.dimen.hitch_mutual_friend_image_radius);
                imageView.setLayoutParams(layoutParams);
                contentLayout.addView(imageView);
                // Picasso shows the default driver drawable while the avatar loads.
                imageLoader.load(mutualFriends.get(i).getAvatar())
                        .placeholder(R.drawable.ic_default_driver)
                        .into(imageView);
            }
        }
    }
}
