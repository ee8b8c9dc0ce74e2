/*
 * Holds one share-channel row: its ShareChannel item, an icon, a label and a listener to notify on
 * click. initViews must run after the child views exist, because it looks them up by id and
 * attaches an ItemClickListener to the whole row.
 */
package com.zalnonia.passenger.referral.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.referral.ShareChannel;

public class ReferralShareItemView extends LinearLayout {
    public ShareChannel item;
    public ImageView icon;
    public TextView label;
    public OnItemClickListener listener;

    public ReferralShareItemView(Context context) {
        super(context);
    }

    public ReferralShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReferralShareItemView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initViews() {
        icon = (ImageView) findViewById(R.id.item_imageview);
        label = (TextView) findViewById(R.id.item_text);
        setOnClickListener(new ItemClickListener(this));
    }
}
