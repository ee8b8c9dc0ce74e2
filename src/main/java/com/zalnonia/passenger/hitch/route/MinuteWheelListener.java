/*
 * Maps a selection on the minute wheel to minuteIndex in TimeSelectDialog. It subtracts the wheel
 * offset of 1 and then clamps the result into range.
 */
package com.zalnonia.passenger.hitch.route;

import com.zalnonia.passenger.hitch.widget.WheelView;

class MinuteWheelListener extends WheelView.OnWheelViewListener
{
    final TimeSelectDialog owner;

    MinuteWheelListener(TimeSelectDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int position, String s)
    {
        owner.minuteIndex = position - 1;
        owner.clampIndices();
    }
}
