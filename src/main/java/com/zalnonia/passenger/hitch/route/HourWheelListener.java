/*
 * Maps a selection on the hour wheel to hourIndex in TimeSelectDialog. It subtracts the wheel
 * offset of 1 and then clamps the result into range.
 */
package com.zalnonia.passenger.hitch.route;

import com.zalnonia.passenger.hitch.widget.WheelView;

class HourWheelListener extends WheelView.OnWheelViewListener
{
    final TimeSelectDialog owner;

    HourWheelListener(TimeSelectDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int position, String s)
    {
        owner.hourIndex = position - 1;
        owner.clampIndices();
    }
}
