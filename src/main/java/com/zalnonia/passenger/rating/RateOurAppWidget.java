/*
 * Full-screen overlay that offers to rate the app or to send feedback. When it finishes inflating,
 * it adds its child layout, dims its background, fills its parent and listens for clicks on itself
 * and on both buttons. onClick maps the rate button and the feedback button to their listener
 * methods, and any other click, such as a tap on the dimmed area, to onCloseClicked.
 */
package com.zalnonia.passenger.rating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.grabbike.passenger.R;

public class RateOurAppWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Null until setRateAppWidgetListener is called; clicks are ignored while it is null.
     */
    private RateAppWidgetListener listener;

    public RateOurAppWidget(Context context) {
        super(context);
    }

    public RateOurAppWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateOurAppWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are added only when this widget is itself inflated from XML; one built in code
        // with these constructors stays empty.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_rate_our_app, this, true);
        this.setBackgroundResource(R.color.black_transparency_20_percent);

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Makes taps on the widget's own background reach onClick, where they fall into the
        // default branch and close it.
        this.setOnClickListener(this);

        findViewById(R.id.bt_rate_us_5_stars).setOnClickListener(this);
        findViewById(R.id.bt_send_feedback).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.bt_rate_us_5_stars:
                listener.onRateUsClicked();
                break;
            case R.id.bt_send_feedback:
                listener.onSendFeedbackClicked();
                break;
            // Any view other than the two buttons, in practice the widget itself, counts as a
            // close.
            default:
                listener.onCloseClicked();
                break;
        }
    }

    public void setRateAppWidgetListener(RateAppWidgetListener listener) {
        this.listener = listener;
    }

    public interface RateAppWidgetListener {

        void onSendFeedbackClicked();

        void onCloseClicked();

        void onRateUsClicked();
    }
}
