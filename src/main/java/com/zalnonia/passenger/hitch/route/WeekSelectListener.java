package com.zalnonia.passenger.hitch.route;

import com.zalnonia.passenger.hitch.widget.HitchRouteWeekView;

/**
 * When users select any days in the week view, the day pager should only be used as day of the week indicator
 */
class WeekSelectListener implements HitchRouteWeekView.OnWeekChangeListener
{
    final HitchRouteDateDialog owner;

    WeekSelectListener(HitchRouteDateDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onWeekChanged()
    {
        // Any weekday selection switches to repeat mode. The pager then only marks the day.
        owner.switchToWeekMode();
    }
}
