/*
 * Shows seven day circles, Sunday first, and keeps one boolean per day in the weeks array, with
 * index 0 for Sunday through 6 for Saturday. Constructors given attrs inflate the day views and
 * read size, text size, margin and clickable from styled attributes. setWeek loads a day set from
 * an array or a bit mask, and updateViews paints each circle from its flag. When clickable, a tap
 * toggles a flag, repaints and notifies the listener.
 */
package com.zalnonia.passenger.hitch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.grabbike.passenger.R;

public class HitchRouteWeekView extends LinearLayout implements View.OnClickListener {

    /**
     * Read from styled attribute index 3; when false, the day views get no click listeners and the
     * view is display only.
     */
    private boolean clickable;
    private int dayViewSize;
    private int dayTextSize;
    private int dayMarginLeft;
    /**
     * Index 0 is Sunday and 6 is Saturday; after setWeek this may be the caller's own array.
     */
    private boolean[] weeks;

    private TextView sundayView;
    private TextView mondayView;
    private TextView tuesdayView;
    private TextView wednesdayView;
    private TextView thursdayView;
    private TextView fridayView;
    private TextView saturdayView;

    private OnWeekChangeListener listener;

    public interface OnWeekChangeListener {
        void onWeekChanged();
    }

    /**
     * This constructor does not call initAttributes, so it neither inflates the day views nor
     * reads attributes.
     */
    public HitchRouteWeekView(Context context) {
        super(context);
        this.weeks = getDefaultWeeks();
    }

    public HitchRouteWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.weeks = getDefaultWeeks();
        initAttributes(attrs);
    }

    public HitchRouteWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.weeks = getDefaultWeeks();
        initAttributes(attrs);
    }

    /**
     * Returns a new all-false array on every call, so callers can change it without affecting
     * other views.
     */
    public static boolean[] getDefaultWeeks() {
        return new boolean[]{false, false, false, false, false, false, false};
    }

    private void initAttributes(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_hitch_route_week_view, this, true);

        sundayView = (TextView) findViewById(R.id.hitch_route_week_sunday_textview);
        mondayView = (TextView) findViewById(R.id.hitch_route_week_monday_textview);
        tuesdayView = (TextView) findViewById(R.id.hitch_route_week_tuesday_textview);
        wednesdayView = (TextView) findViewById(R.id.hitch_route_week_wednesday_textview);
        thursdayView = (TextView) findViewById(R.id.hitch_route_week_thursday_textview);
        fridayView = (TextView) findViewById(R.id.hitch_route_week_friday_textview);
        saturdayView = (TextView) findViewById(R.id.hitch_route_week_saturday_textview);

        // Attributes are read by position: 0 is circle size, 1 text size, 2 left margin and 3
        // clickable, each falling back to a dimension resource or false. The TypedArray is
        // recycled once read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                com.zalnonia.passenger.R.styleable.HitchRouteWeek);
        dayViewSize = typedArray.getDimensionPixelSize(0,
                getResources().getDimensionPixelSize(R.dimen.hitch_week_bg_width));
        dayTextSize = typedArray.getDimensionPixelSize(1,
                getResources().getDimensionPixelSize(R.dimen.hitch_text_size_14));
        dayMarginLeft = typedArray.getDimensionPixelSize(2,
                getResources().getDimensionPixelSize(R.dimen.hitch_create_plan_week_left_margin));
        clickable = typedArray.getBoolean(3, false);
        typedArray.recycle();

        // One params object is shared by all seven views, giving each a square of dayViewSize and
        // the same left margin, Sunday included.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dayViewSize, dayViewSize);
        params.leftMargin = dayMarginLeft;
        sundayView.setLayoutParams(params);
        mondayView.setLayoutParams(params);
        tuesdayView.setLayoutParams(params);
        wednesdayView.setLayoutParams(params);
        thursdayView.setLayoutParams(params);
        fridayView.setLayoutParams(params);
        saturdayView.setLayoutParams(params);

        // Sizes are in pixels because getDimensionPixelSize already converted them.
        sundayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
        mondayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
        tuesdayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
        wednesdayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
        thursdayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
        fridayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
        saturdayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);

        if (clickable) {
            sundayView.setOnClickListener(this);
            mondayView.setOnClickListener(this);
            tuesdayView.setOnClickListener(this);
            wednesdayView.setOnClickListener(this);
            thursdayView.setOnClickListener(this);
            fridayView.setOnClickListener(this);
            saturdayView.setOnClickListener(this);
        }
    }

    public void setOnItemClickListener(OnWeekChangeListener listener) {
        this.listener = listener;
    }

    public void setWeek(boolean[] week) {
        // Null or arrays shorter than 7 are ignored, and the previous days stay shown. The array
        // itself is kept, not copied, so later taps also change the caller's array.
        if (week != null && week.length >= 7) {
            this.weeks = week;
            updateViews();
        }
    }

    public void setWeek(int week) {
        setWeek(toWeekArray(week));
    }

    /**
     * Returns the live array, not a copy; the null branch gives a new all-false array.
     */
    public boolean[] getWeeks() {
        return weeks == null ? getDefaultWeeks() : weeks;
    }

    /**
     * Bit i of the mask sets day i: 34 is binary 100010, which selects Monday (bit 1) and Friday
     * (bit 5). Shift binds tighter than &, so each test is (1 << i) & value, and bits above 6 are
     * ignored.
     */
    private boolean[] toWeekArray(int value) {
        boolean[] result = new boolean[7];
        for (int i = 0; i < result.length; i++) {
            result[i] = (1 << i & value) > 0;
        }
        return result;
    }

    /**
     * A chosen day gets white text on the green oval; any other day gets the normal colour on the
     * gray oval.
     */
    private void updateViews() {
        sundayView.setTextColor(weeks[0] ? Color.WHITE :
                ContextCompat.getColor(getContext(), R.color.hitch_week_normal));
        mondayView.setTextColor(weeks[1] ? Color.WHITE :
                ContextCompat.getColor(getContext(), R.color.hitch_week_normal));
        tuesdayView.setTextColor(weeks[2] ? Color.WHITE :
                ContextCompat.getColor(getContext(), R.color.hitch_week_normal));
        wednesdayView.setTextColor(weeks[3] ? Color.WHITE :
                ContextCompat.getColor(getContext(), R.color.hitch_week_normal));
        thursdayView.setTextColor(weeks[4] ? Color.WHITE :
                ContextCompat.getColor(getContext(), R.color.hitch_week_normal));
        fridayView.setTextColor(weeks[5] ? Color.WHITE :
                ContextCompat.getColor(getContext(), R.color.hitch_week_normal));
        saturdayView.setTextColor(weeks[6] ? Color.WHITE :
                ContextCompat.getColor(getContext(), R.color.hitch_week_normal));

        sundayView.setBackgroundResource(weeks[0] ? R.drawable.hitch_oval_green : R.drawable.hitch_oval_gray);
        mondayView.setBackgroundResource(weeks[1] ? R.drawable.hitch_oval_green : R.drawable.hitch_oval_gray);
        tuesdayView.setBackgroundResource(weeks[2] ? R.drawable.hitch_oval_green : R.drawable.hitch_oval_gray);
        wednesdayView.setBackgroundResource(weeks[3] ? R.drawable.hitch_oval_green : R.drawable.hitch_oval_gray);
        thursdayView.setBackgroundResource(weeks[4] ? R.drawable.hitch_oval_green : R.drawable.hitch_oval_gray);
        fridayView.setBackgroundResource(weeks[5] ? R.drawable.hitch_oval_green : R.drawable.hitch_oval_gray);
        saturdayView.setBackgroundResource(weeks[6] ? R.drawable.hitch_oval_green : R.drawable.hitch_oval_gray);
    }

    @Override
    public void onClick(View v) {
        // Each day view's id maps to its slot in weeks, and a tap flips only that flag.
        switch (v.getId()) {
            case R.id.hitch_route_week_sunday_textview:
                weeks[0] = !weeks[0];
                break;
            case R.id.hitch_route_week_monday_textview:
                weeks[1] = !weeks[1];
                break;
            case R.id.hitch_route_week_tuesday_textview:
                weeks[2] = !weeks[2];
                break;
            case R.id.hitch_route_week_wednesday_textview:
                weeks[3] = !weeks[3];
                break;
            case R.id.hitch_route_week_thursday_textview:
                weeks[4] = !weeks[4];
                break;
            case R.id.hitch_route_week_friday_textview:
                weeks[5] = !weeks[5];
                break;
            case R.id.hitch_route_week_saturday_textview:
                weeks[6] = !weeks[6];
                break;
            default:
                break;
        }
        // Repainting and the callback also run for an unknown id. The listener gets no arguments
        // and must read getWeeks to learn the new days.
        updateViews();
        if (listener != null) listener.onWeekChanged();
    }

}
