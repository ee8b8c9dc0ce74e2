/*
 * Dialog that lets the user pick either one day out of the next seven (route type 1) or a set of
 * repeating weekdays (route type 2). A pager of seven DateItemFragment pages sits above a
 * HitchRouteWeekView. Touching the pager calls switchToDayMode through WeekResetTouchListener, and
 * changing the week view calls switchToWeekMode through WeekSelectListener. Touches on the
 * surrounding container go first to handleTouch and then to the pager. routeType is the state
 * these paths share: it decides what confirm sends to HitchCreatePlanActivity and is kept across
 * recreation in onSaveInstanceState.
 */
package com.zalnonia.passenger.hitch.route;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.hitch.widget.HitchRouteWeekView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HitchRouteDateDialog extends TrackedFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    public static final String TAG = HitchRouteDateDialog.class.getSimpleName();

    private static final String DATE_TIME_EXTRA = "date_time";
    private static final String WEEKS_EXTRA = "weeks";
    private static final String ROUTE_TYPE = "route_type";
    /**
     * Package-private so that PagerTouchForwarder can dispatch events to it.
     */
    ViewPager pager;
    private TextView titleView;
    private HitchRouteWeekView weekView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView repeatDescView;
    private View selectedBgView;
    private HitchCreatePlanActivity hostActivity;
    /**
     * Raw screen X of the last ACTION_DOWN. handleTouch compares it on ACTION_UP to tell a tap
     * from a swipe.
     */
    private float touchDownX;
    /**
     * The date the dialog opens on. It only picks the starting page and is saved in state; the
     * confirmed date comes from the current page instead.
     */
    private long dateTimeMillis;
    /**
     * 1 confirms a single date and 2 confirms a set of weekdays. The switch methods change it as
     * the user interacts.
     */
    private int routeType;

    public HitchRouteDateDialog()
    {
    }

    public static HitchRouteDateDialog newInstance(long dateTimeMillis, boolean[] weeks, int routeType)
    {
        HitchRouteDateDialog fragment = new HitchRouteDateDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(DATE_TIME_EXTRA, dateTimeMillis);
        bundle.putBooleanArray(WEEKS_EXTRA, weeks);
        bundle.putInt(ROUTE_TYPE, routeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_fragment_hitch_create_route_date_select, container);

        pager = (ViewPager) view.findViewById(R.id.vp_hitch_route_date_item);
        titleView = (TextView) view.findViewById(R.id.tv_hitch_create_route_date_title);
        weekView = (HitchRouteWeekView) view.findViewById(R.id.wv_hitch_create_route_date);
        confirmView = (TextView) view.findViewById(R.id.tv_hitch_create_route_date_confirm);
        cancelView = (TextView) view.findViewById(R.id.tv_hitch_create_route_date_cancel);
        repeatDescView = (TextView) view.findViewById(R.id.tv_hitch_create_route_date_repeat_desc);
        selectedBgView = view.findViewById(R.id.tv_hitch_route_date_seleted_bg);

        // The container and the pager get different listeners. Taps beside the pager are turned
        // into page jumps, and a touch that reaches the pager's own listener resets the dialog to
        // day mode.
        view.findViewById(R.id.fl_hitch_create_route_date).setOnTouchListener(new PagerTouchForwarder(this));
        pager.setOnTouchListener(new WeekResetTouchListener(this));

        //Default date
        Bundle args = getArguments();
        if (args != null && args.containsKey(DATE_TIME_EXTRA))
        {
            dateTimeMillis = args.getLong(DATE_TIME_EXTRA);
        }
        else
        {
            dateTimeMillis = System.currentTimeMillis();
        }

        //Default weeks
        boolean[] weeks = args != null && args.containsKey(WEEKS_EXTRA) ? args.getBooleanArray(WEEKS_EXTRA) : HitchRouteWeekView.getDefaultWeeks();

        //Default route type
        if (args != null && args.containsKey(ROUTE_TYPE))
        {
            routeType = args.getInt(ROUTE_TYPE);
        }
        else
        {
            routeType = 1;
        }

        // Saved values override the arguments, so after recreation the dialog shows the user's
        // last choices rather than the initial ones.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(STATE_DATE_TIME))
            {
                dateTimeMillis = savedInstanceState.getLong(STATE_DATE_TIME);
            }
            if (savedInstanceState.containsKey(STATE_WEEKS))
            {
                weeks = savedInstanceState.getBooleanArray(STATE_WEEKS);
            }
            if (savedInstanceState.containsKey(STATE_ROUTE_TYPE))
            {
                routeType = savedInstanceState.getInt(STATE_ROUTE_TYPE);
            }
        }

        // hostActivity stays null under any other activity, and onClick then ignores every button,
        // cancel included.
        if (getActivity() != null && getActivity() instanceof HitchCreatePlanActivity)
        {
            hostActivity = ((HitchCreatePlanActivity) getActivity());
        }

        // A limit of 7 on each side keeps all seven pages alive. getCurrentDateFragment therefore
        // gets back existing instances instead of new ones.
        pager.setOffscreenPageLimit(7);
        List<DateItemFragment> fragments = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        // Page i is today plus i days, at the current time of day. For example, built at 09:30 on
        // a Friday, page 2 is Sunday at 09:30.
        for (int i = 0; i < 7; i++)
        {
            fragments.add(DateItemFragment.newInstance(now.getTimeInMillis(), routeType));
            now.add(Calendar.DAY_OF_MONTH, 1);
        }
        pager.setAdapter(new DatePagerAdapter(getChildFragmentManager(), fragments));

        int currentPos = computeCurrentIndex();

        pager.setCurrentItem(currentPos);
        pager.addOnPageChangeListener(this);

        // The title is computed from today plus currentPos instead of from the page itself. A
        // page's calendar only takes its date once its view is created.
        Calendar currentItemTime = Calendar.getInstance();
        currentItemTime.add(Calendar.DAY_OF_MONTH, currentPos);
        titleView.setText(formatMonthYear(currentItemTime));

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        weekView.setOnItemClickListener(new WeekSelectListener(this));

        // Any route type other than 1 or 2 leaves the background and text colour as the layout
        // defines them. Only type 2 loads the saved or passed weekdays into the week view.
        if (routeType == 1)
        {
            selectedBgView.setVisibility(View.VISIBLE);
            repeatDescView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_rebranding));
        }
        else if (routeType == 2)
        {
            selectedBgView.setVisibility(View.GONE);
            repeatDescView.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_green));
            setWeeks(weeks);
        }

        return view;
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    private static final String STATE_DATE_TIME = "state_date_time";
    private static final String STATE_WEEKS = "state_weeks";
    private static final String STATE_ROUTE_TYPE = "state_route_type";

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            outState.putLong(STATE_DATE_TIME, dateTimeMillis);
            if (weekView != null)
            {
                // The weekdays come from the week view, which holds the user's current toggles,
                // rather than from the arguments.
                outState.putBooleanArray(STATE_WEEKS, weekView.getWeeks());
            }
            outState.putInt(STATE_ROUTE_TYPE, routeType);
        }
    }

    /**
     * Treats a short tap beside the pager as a jump to the tapped page, taking the pager's width
     * as one item's width. If the finger moved more than 20 px it is a swipe and is left to the
     * pager. Example: left edge 300, width 200. A tap at 150 gives (int)(150/200) + 1 = 1 page
     * back. A tap at 650 gives (int)(350/200) = 1 page forward, and a tap at 750 gives 2. The
     * result is clamped to pages 0..6.
     */
    void handleTouch(View v, MotionEvent event)
    {
        final float flingDist = 20;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                float touchUpX = event.getRawX();
                if (Math.abs(touchUpX - touchDownX) > flingDist)
                {
                    break;
                }
                float itemWidth = pager.getWidth();
                int current = pager.getCurrentItem();
                int[] location = new int[2];
                pager.getLocationOnScreen(location);
                float leftBound = location[0];
                if (touchUpX < leftBound)
                {
                    current -= (int) ((leftBound - touchUpX) / itemWidth) + 1;
                }
                else if (touchUpX > leftBound + itemWidth)
                {
                    current += (int) ((touchUpX - leftBound) / itemWidth);
                }
                current = current < 0 ? 0 : (current >= 7 ? 6 : current);
                pager.setCurrentItem(current);
                break;
        }
    }

    private int computeCurrentIndex()
    {
        // Stays 0, meaning today, when none of the next seven days matches.
        int currentPos = 0;
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(dateTimeMillis);
        Calendar now = null;
        for (int i = 0; i < 7; i++)
        {
            now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_MONTH, i);
            // Only the day-of-month number is compared, not the month or year. For example, a
            // selected 3rd with today being the 1st gives index 2.
            if (selected.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))
            {
                currentPos = i;
                break;
            }
        }

        return currentPos < 0 ? 0 : (currentPos >= 7 ? 6 : currentPos);
    }

    /**
     * Called by WeekSelectListener whenever the week view changes. It hides the single-day
     * background and restyles only the current page, with the selected colour.
     */
    final void switchToWeekMode()
    {
        routeType = 2;
        selectedBgView.setVisibility(View.GONE);

        repeatDescView.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_green));
        DateItemFragment currentDateFrag = getCurrentDateFragment();
        if (currentDateFrag != null)
        {
            currentDateFrag.applySelectedStyle();
        }
    }

    /**
     * Called by WeekResetTouchListener on each touch the pager's listener receives. Besides
     * restoring the day-mode styling, it clears any chosen weekdays back to the defaults.
     */
    final void switchToDayMode()
    {
        routeType = 1;

        selectedBgView.setVisibility(View.VISIBLE);
        DateItemFragment currentDateFrag = getCurrentDateFragment();
        if (currentDateFrag != null)
        {
            currentDateFrag.applyHighlightStyle();
        }

        repeatDescView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_rebranding));
        setWeeks(HitchRouteWeekView.getDefaultWeeks());
    }

    private DateItemFragment getCurrentDateFragment()
    {
        // FragmentPagerAdapter.instantiateItem returns the fragment already added for that
        // position when there is one. Because of the offscreen limit set in onCreateView, this
        // yields the live page. The cast relies on every page being a DateItemFragment.
        return pager != null ? (DateItemFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()) : null;
    }

    private void setWeeks(boolean[] weeks)
    {
        if (weekView != null)
        {
            weekView.setWeek(weeks);
        }
    }

    /**
     * The result is the current page's date, at the time of day the pages were built. It falls
     * back to now when there is no page or calendar.
     */
    private long getSelectedTimeMillis()
    {
        DateItemFragment fragment = getCurrentDateFragment();
        long selectedTimeMillis;
        if (fragment != null)
        {
            Calendar calendar = fragment.getCalendar();
            selectedTimeMillis = calendar != null ? calendar.getTimeInMillis() : Calendar.getInstance().getTimeInMillis();
        }
        else
        {
            selectedTimeMillis = Calendar.getInstance().getTimeInMillis();
        }
        return selectedTimeMillis;
    }

    private String formatMonthYear(Calendar calendar)
    {
        // "MMMM yyyy" in the UK locale gives the full English month name followed by a four-digit
        // year.
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.UK);
        return calendar != null ? format.format(calendar.getTime()) : format.format(Calendar.getInstance().getTime());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // The title follows the page, so swiping across a month boundary changes the month shown.
        DateItemFragment currentDateFragment = getCurrentDateFragment();
        if (currentDateFragment != null)
        {
            titleView.setText(formatMonthYear(currentDateFragment.getCalendar()));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onClick(View v)
    {
        if (hostActivity != null && hostActivity.isActivityAlive())
        {
            switch (v.getId())
            {
                case R.id.tv_hitch_create_route_date_confirm:
                    // For any other route type, confirm only dismisses without reporting a result.
                    if (routeType == 1)
                    {
                        hostActivity.onDateSelected(getSelectedTimeMillis());
                    }
                    else if (routeType == 2)
                    {
                        hostActivity.onRepeatDaysSelected(weekView == null ? HitchRouteWeekView.getDefaultWeeks() : weekView.getWeeks());
                    }

                    dismiss();
                    break;
                case R.id.tv_hitch_create_route_date_cancel:
                    dismiss();
                    break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's title bar. This has to happen here, before the dialog's content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    protected Object createTrackingToken()
    {
        return null;
    }

    /**
     * Serves the fixed list of seven pages. Any position at or beyond the list's size gets null.
     */
    private class DatePagerAdapter extends FragmentPagerAdapter
    {
        private List<DateItemFragment> fragments;

        public DatePagerAdapter(FragmentManager fm, List<DateItemFragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments != null && position < fragments.size() ? fragments.get(position) : null;
        }

        @Override
        public int getCount()
        {
            return fragments != null ? fragments.size() : 0;
        }
    }
}
