/*
 * Shows one page of the day picker: the short weekday name and the day of the month for a single
 * date. HitchRouteDateDialog creates seven of these with newInstance and later reads the date back
 * through getCalendar. Its three style methods set the text size and colour, and the dialog calls
 * applySelectedStyle and applyHighlightStyle directly. Which style a page gets depends on whether
 * it is the visible pager page and on the route type.
 */
package com.zalnonia.passenger.hitch.route;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateItemFragment extends BaseFragment
{
    /**
     * The date this page shows, set from the arguments in onCreateView. Until then it holds the
     * time the fragment was built. getCalendar returns this same object, and the dialog reads it
     * for its title and for the confirmed date.
     */
    private final Calendar calendar = Calendar.getInstance();
    private TextView weekLabel;
    private TextView dayLabel;
    private int routeType;

    public DateItemFragment()
    {
    }

    /**
     * The values are stored in the arguments bundle under "date" and "route_type", the keys
     * onCreateView reads, so they are kept when the fragment is recreated.
     */
    public static DateItemFragment newInstance(long datetimeMillis, int routeType)
    {
        DateItemFragment fragment = new DateItemFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("date", datetimeMillis);
        bundle.putInt("route_type", routeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    @Override
    protected Object createEventSubscriber()
    {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hitch_create_route_date, container, false);

        weekLabel = (TextView) view.findViewById(R.id.tv_hitch_create_route_date_item_week);
        dayLabel = (TextView) view.findViewById(R.id.tv_hitch_create_route_date_item_day);
        long dateTime;

        // Without arguments the page shows the current moment and uses route type 1.
        Bundle args = getArguments();
        if (args != null && args.containsKey("date"))
        {
            dateTime = args.getLong("date");
        }
        else
        {
            dateTime = System.currentTimeMillis();
        }
        if (args != null && args.containsKey("route_type"))
        {
            routeType = args.getInt("route_type");
        }
        else
        {
            routeType = 1;
        }
        calendar.setTimeInMillis(dateTime);

        // "E" with a fixed UK locale gives an abbreviated English weekday name, such as "Mon",
        // whatever the device language is.
        SimpleDateFormat dayOfWeekFor = new SimpleDateFormat("E", Locale.UK);
        weekLabel.setText(dayOfWeekFor.format(calendar.getTime()));
        // DAY_OF_MONTH is 1-based, so the fifth of a month shows "5" with no leading zero.
        dayLabel.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // Only the page that is visible at creation gets an enlarged style here: white when the
        // route type is 1, the selected colour otherwise. Pages that are not visible keep the
        // layout's own text style.
        if (getUserVisibleHint())
        {
            if (routeType == 1)
            {
                applyHighlightStyle();
            }
            else
            {
                applySelectedStyle();
            }
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        Logger.debug("setUserVisibleHint:", String.valueOf(isVisibleToUser));
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            applyHighlightStyle();
        }
        else
        {
            applyNormalStyle();
        }
    }

    /**
     * Returns the live field itself, so a caller that changes it changes this page's date.
     */
    protected Calendar getCalendar()
    {
        return calendar;
    }

    private void applyNormalStyle()
    {
        // Skipped while the fragment is not attached, because getResources and getContext need a
        // host.
        if (isAdded())
        {
            weekLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hitch_text_size_14));
            dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hitch_text_size_20));
            int color = ContextCompat.getColor(getContext(), R.color.hitch_create_route_date_item_normal);
            weekLabel.setTextColor(color);
            dayLabel.setTextColor(color);
        }
    }

    protected void applyHighlightStyle()
    {
        if (isAdded())
        {
            // The highlight adds 10 pixels to each base dimension. For example, a 42 px week
            // dimension is set to 52 px. The unit is pixels because getDimensionPixelSize has
            // already converted the dimension.
            weekLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hitch_text_size_14) + 10);
            dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hitch_text_size_20) + 10);
            // 0xFFFFFFFF is opaque white in ARGB.
            weekLabel.setTextColor(0xFFFFFFFF);
            dayLabel.setTextColor(0xFFFFFFFF);
        }
    }

    protected void applySelectedStyle()
    {
        if (isAdded())
        {
            // Uses the same enlarged sizes as the highlight style. Only the colour differs: a
            // colour resource instead of white. The dialog uses this style in week mode.
            weekLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hitch_text_size_14) + 10);
            dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hitch_text_size_20) + 10);
            int color = ContextCompat.getColor(getContext(), R.color.hitch_create_route_date_item_selected);
            weekLabel.setTextColor(color);
            dayLabel.setTextColor(color);
        }
    }
}
