/*
 * Dialog for choosing an hour, a minute and AM or PM. Two wheels are backed by integer arrays
 * taken from resources. hourIndex and minuteIndex are positions in those arrays, written by
 * HourWheelListener and MinuteWheelListener and always passed through clampIndices. AM and PM taps
 * restyle the two labels, and confirm sends the array values, not the indices, to
 * HitchCreatePlanActivity.onTimeSelected. Nothing is filled in or wired up unless the host
 * activity is a HitchCreatePlanActivity.
 */
package com.zalnonia.passenger.hitch.route;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.hitch.util.ArrayIndex;
import com.zalnonia.passenger.hitch.widget.WheelView;

import java.lang.ref.WeakReference;

public class TimeSelectDialog extends TrackedFragment
{
    public static final String TAG = TimeSelectDialog.class.getSimpleName();
    private static final String EXTRA_HOUR = "extra_hour";
    private static final String EXTRA_MINUTE = "extra_minute";
    private static final String EXTRA_TIME_TYPE = "extra_time_type";
    /**
     * Positions in hourValues and minuteValues, not times. They are package-private so the wheel
     * listeners can write them.
     */
    int hourIndex;
    int minuteIndex;
    private int timeType = 0; //0: AM, 1: PM
    /**
     * Loaded in onCreateView only when there is a host activity; they stay null otherwise.
     */
    private int[] hourValues;
    private int[] minuteValues;

    public TimeSelectDialog()
    {
    }

    /**
     * Takes actual hour and minute values. onCreateView turns them into positions in the resource
     * arrays.
     */
    public static TimeSelectDialog newInstance(int hour, int minute, int timeType)
    {
        TimeSelectDialog fragment = new TimeSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_HOUR, hour);
        bundle.putInt(EXTRA_MINUTE, minute);
        bundle.putInt(EXTRA_TIME_TYPE, timeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_fragment_hitch_create_route_time_select, null);

        HitchCreatePlanActivity activity = getHostActivity();
        // Without a HitchCreatePlanActivity host the layout is returned as it is: the wheels are
        // empty and no button has a listener.
        if (activity != null)
        {
            hourValues = getResources().getIntArray(R.array.hitch_hours);
            minuteValues = getResources().getIntArray(R.array.hitch_minutes);

            Bundle args = getArguments();
            if (args != null)
            {
                if (args.containsKey(EXTRA_HOUR))
                {
                    // clampIndices below pulls whatever index this returns into the array's bounds
                    // before any wheel uses it.
                    hourIndex = ArrayIndex.indexOf(args.getInt(EXTRA_HOUR), hourValues);
                }
                if (args.containsKey(EXTRA_MINUTE))
                {
                    minuteIndex = ArrayIndex.indexOf(args.getInt(EXTRA_MINUTE), minuteValues);
                }
                if (args.containsKey(EXTRA_TIME_TYPE))
                {
                    timeType = args.getInt(EXTRA_TIME_TYPE);
                }
            }
            // Saved indices and AM/PM override the arguments, so after recreation the user's last
            // choice is restored.
            if (savedInstanceState != null)
            {
                if (savedInstanceState.containsKey(STATE_HOUR_INDEX))
                {
                    hourIndex = savedInstanceState.getInt(STATE_HOUR_INDEX);
                }
                if (savedInstanceState.containsKey(STATE_MINUTE_INDEX))
                {
                    minuteIndex = savedInstanceState.getInt(STATE_MINUTE_INDEX);
                }
                if (savedInstanceState.containsKey(STATE_TIME_TYPE))
                {
                    timeType = savedInstanceState.getInt(STATE_TIME_TYPE);
                }
            }

            clampIndices();

            WheelView hourWheel = (WheelView) view.findViewById(R.id.hitch_create_route_time_select_hour_wheelview);
            // The offset of 1 is why the wheel listeners subtract one from the position they
            // receive.
            hourWheel.setOffset(1);
            hourWheel.setItems(activity.seatCountLabels(hourValues));
            hourWheel.setSelection(hourIndex);
            hourWheel.setOnWheelViewListener(new HourWheelListener(this));

            WheelView minuteWheel = (WheelView) view.findViewById(R.id.hitch_create_route_time_select_minute_wheelview);
            minuteWheel.setOffset(1);
            minuteWheel.setItems(activity.seatCountLabels(minuteValues));
            minuteWheel.setSelection(minuteIndex);
            minuteWheel.setOnWheelViewListener(new MinuteWheelListener(this));

            // One listener serves all four buttons and tells them apart by view id. It keeps the
            // root view so it can restyle the AM and PM labels.
            TimeClickListener clickListener = new TimeClickListener(view, TimeSelectDialog.this);
            view.findViewById(R.id.hitch_create_route_time_select_cancel_textview)
                    .setOnClickListener(clickListener);
            view.findViewById(R.id.hitch_create_route_time_select_confirm_textview)
                    .setOnClickListener(clickListener);
            view.findViewById(R.id.hitch_create_route_time_select_am_textview)
                    .setOnClickListener(clickListener);
            view.findViewById(R.id.hitch_create_route_time_select_pm_textview)
                    .setOnClickListener(clickListener);
            updateAmPmSelection(view, timeType);
        }
        return view;
    }

    private static final String STATE_HOUR_INDEX = "state_hour_index";
    private static final String STATE_MINUTE_INDEX = "state_minute_index";
    private static final String STATE_TIME_TYPE = "state_time_type";

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            outState.putInt(STATE_HOUR_INDEX, hourIndex);
            outState.putInt(STATE_MINUTE_INDEX, minuteIndex);
            outState.putInt(STATE_TIME_TYPE, timeType);
        }
    }

    private void updateAmPmSelection(View view, int timeType)
    {
        TextView amText = (TextView) view.findViewById(R.id.hitch_create_route_time_select_am_textview);
        TextView pmText = (TextView) view.findViewById(R.id.hitch_create_route_time_select_pm_textview);

        // 0 highlights AM. Any other value, not only 1, highlights PM.
        if (timeType == 0)
        {
            amText.setBackgroundResource(R.drawable.hitch_oval_green);
            pmText.setBackgroundColor(Color.TRANSPARENT);

            amText.setTextColor(Color.WHITE);
            pmText.setTextColor(Color.BLACK);
        }
        else
        {
            amText.setBackgroundColor(Color.TRANSPARENT);
            pmText.setBackgroundResource(R.drawable.hitch_oval_green);

            amText.setTextColor(Color.BLACK);
            pmText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Caps each index at its array's last position and raises negatives to 0. For example, with 12
     * hours an index of 15 becomes 11 and -1 becomes 0. When an array is null the upper cap is
     * skipped, but the lower bound still applies.
     */
    final void clampIndices()
    {
        if (hourValues != null && hourIndex >= (hourValues.length - 1))
        {
            hourIndex = hourValues.length - 1;
        }
        if (hourIndex < 0)
        {
            hourIndex = 0;
        }
        if (minuteValues != null && minuteIndex >= (minuteValues.length - 1))
        {
            minuteIndex = minuteValues.length - 1;
        }
        if (minuteIndex < 0)
        {
            minuteIndex = 0;
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    private HitchCreatePlanActivity getHostActivity()
    {
        // Returns null both when the fragment is detached and when the host activity is of another
        // type.
        return getActivity() != null && getActivity() instanceof HitchCreatePlanActivity ? (HitchCreatePlanActivity) getActivity() : null;
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    @Override
    protected Object createTrackingToken()
    {
        return null;
    }

    /**
     * Static and holding the dialog only weakly, so a click listener that outlives the dialog does
     * not keep it in memory.
     */
    private static class TimeClickListener implements View.OnClickListener
    {
        private final View view;
        private final WeakReference<TimeSelectDialog> dialogRef;

        public TimeClickListener(View view, TimeSelectDialog dialog)
        {
            this.view = view;
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onClick(View v)
        {
            TimeSelectDialog dialog = dialogRef.get();
            if (dialog != null && dialog.isFragmentUsable())
            {
                switch (v.getId())
                {
                    case R.id.hitch_create_route_time_select_am_textview:
                        dialog.timeType = 0;
                        dialog.updateAmPmSelection(view, dialog.timeType);
                        break;
                    case R.id.hitch_create_route_time_select_pm_textview:
                        dialog.timeType = 1;
                        dialog.updateAmPmSelection(view, dialog.timeType);
                        break;
                    case R.id.hitch_create_route_time_select_cancel_textview:
                        // Cancel and confirm report the same analytics event.
                        AnalyticsTracker.getInstance().hitchDriverCreate();
                        dialog.dismiss();
                        break;
                    case R.id.hitch_create_route_time_select_confirm_textview:
                        AnalyticsTracker.getInstance().hitchDriverCreate();
                        // Clamps again just before indexing the arrays, so indices set after the
                        // last clamp cannot fall outside them.
                        dialog.clampIndices();
                        HitchCreatePlanActivity activity = dialog.getHostActivity();
                        if (activity != null)
                        {
                            // Sends the values at the chosen positions, plus timeType (0 for AM, 1
                            // for PM).
                            activity.onTimeSelected(dialog.hourValues[dialog.hourIndex],
                                                    dialog.minuteValues[dialog.minuteIndex],
                                                    dialog.timeType);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        }
    }
}
