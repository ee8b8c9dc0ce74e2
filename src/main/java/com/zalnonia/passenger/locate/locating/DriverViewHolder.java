/*
 * Holds the name and state icon of one locating list row and binds a Driver into them. Waiting
 * states show the current-state icon spinning, and states from BID onward show a still tick. Every
 * other state updates only the name. The RotateAnimation comes from LocatingDriverAdapter, which
 * hands the same instance to every row.
 */
package com.zalnonia.passenger.locate.locating;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Driver;

final class DriverViewHolder {
    private final TextView nameView;
    private final ImageView stateIcon;
    private final RotateAnimation rotateAnimation;

    public DriverViewHolder(View itemView, RotateAnimation rotateAnimation) {
        nameView = (TextView) itemView.findViewById(R.id.locating_driver_name);
        stateIcon = (ImageView) itemView.findViewById(R.id.locating_driver_state_icon);
        this.rotateAnimation = rotateAnimation;
    }

    public final void bind(Driver driver) {
        nameView.setText(driver.getName());

        // getState() must not return null, because a switch on a null enum throws
        // NullPointerException.
        switch (driver.getState()) {
            case BROADCAST:
            case BROADCASTED:
            case LOADED:
            case SURFACED:
                stateIcon.setImageDrawable(
                        android.support.v4.content.ContextCompat.getDrawable(stateIcon.getContext(), R.drawable.ic_history_current));
                // The clear inside startSpinning restarts the shared rotation from the beginning
                // on this icon.
                startSpinning();
                break;
            case BID:
            case PICKING_UP:
            case AWARDED:
            case ADVANCE_AWARDED:
            case ADVANCEAWARDED:
            case READY:
            case READY_ADVANCE:
            case DROPPING_OFF:
            case COMPLETED:
                // Clearing the animation first leaves the tick still rather than rotating.
                stopSpinning();
                stateIcon.setImageDrawable(
                        android.support.v4.content.ContextCompat.getDrawable(stateIcon.getContext(), R.drawable.ic_tick_white));
                break;
            // The icon here keeps whatever this row showed last.
            default:
                break;
        }
    }

    private void startSpinning() {
        stateIcon.clearAnimation();
        stateIcon.startAnimation(rotateAnimation);
    }

    private void stopSpinning() {
        stateIcon.clearAnimation();
    }
}
