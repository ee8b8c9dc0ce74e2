/*
 * List adapter for the drivers contacted while locating, capped at the locating_list_size
 * resource. newView inflates a row and stores a DriverViewHolder in its tag, and bindView reads
 * that holder back and binds the driver. Every holder gets the same endlessly repeating,
 * one-second, linear spin animation.
 */
package com.zalnonia.passenger.locate.locating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Driver;
import com.zalnonia.passenger.widget.BaseListAdapter;

public class LocatingDriverAdapter extends BaseListAdapter<Driver> {

    /**
     * A full turn about the view's own centre, given by 0.5 and 0.5 relative to itself.
     */
    private final RotateAnimation rotateAnimation =
            new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    private int maxItems;

    public LocatingDriverAdapter(Context ctx) {
        super(ctx);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
        this.rotateAnimation.setRepeatMode(Animation.INFINITE);
        this.rotateAnimation.setDuration(1000);
        // Fill settings keep the last rotation frame applied after the animation stops.
        this.rotateAnimation.setFillAfter(true);
        this.rotateAnimation.setFillEnabled(true);
        this.rotateAnimation.setInterpolator(new LinearInterpolator());

        // Read once, when the adapter is built.
        maxItems = ctx.getResources().getInteger(R.integer.locating_list_size);
    }

    @Override
    public int getCount() {
        // Example: a limit of 5 with 8 drivers gives 5 rows, and 3 drivers give 3 rows.
        return Math.min(maxItems, super.getCount());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View newView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.list_item_locating_driver, parent, false);

        final DriverViewHolder viewHolder = new DriverViewHolder(v, rotateAnimation);
        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(Driver item, int pos, View convertView) {
        // The tag set in newView lets recycled rows skip the findViewById lookups.
        DriverViewHolder viewHolder = (DriverViewHolder) convertView.getTag();
        viewHolder.bind(item);
    }

}
