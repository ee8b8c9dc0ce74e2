/*
 * Builds a list of cancel reasons for a dialog body, lets the user pick one, and passes the choice
 * to a CancelReasonListener. buildReasonViews must be called after construction to inflate the
 * layout and add one tappable row per reason. Taps on those rows move the highlight and record a
 * 1-based selection, while the cancel and confirm buttons call back to the listener. Picking the
 * last reason enables a free-text field, and confirm will not proceed while that text is empty.
 */
package com.zalnonia.passenger.hitch.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.grabbike.passenger.R;

public class HitchCancelReasonView extends LinearLayout implements View.OnClickListener {

    public interface CancelReasonListener {
        void onCancel();
        void onConfirm(int selected, String other);
    }

    private String[] reasons;
    /**
     * 1-based index of the chosen reason; it starts at the first row, which buildReasonViews also
     * draws as highlighted.
     */
    private int selectedReason = 1;
    private CancelReasonListener listener;

    private LinearLayout reasonsLayout;
    private EditText reasonEdit;

    public HitchCancelReasonView(Context context, String[] reasons, CancelReasonListener listener) {
        super(context);
        this.reasons = reasons;
        this.listener = listener;
    }

    public void buildReasonViews() {
        // With no listener or no reasons nothing is inflated, so the view stays empty and has no
        // buttons.
        if (listener != null && reasons != null && reasons.length > 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_hitch_cancel_reason_view, this, true);

            reasonsLayout = (LinearLayout) findViewById(R.id.hitch_cancel_reason_layout);
            reasonEdit = (EditText) findViewById(R.id.hitch_cancel_reason_edittext);
            findViewById(R.id.hitch_cancel_reason_cancel_button).setOnClickListener(this);
            findViewById(R.id.hitch_cancel_reason_confirm_button).setOnClickListener(this);

            int reasonSize = reasons.length;

            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);

            LinearLayout.LayoutParams reasonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.hitch_cancel_booking_reason_height));

            for (int i = 0; i < reasonSize; i++) {

                // Each reason row is preceded by a 1 px divider built from lineParams.
                View view = new View(getContext());
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hitch_cancel_booking_reason_line));
                view.setLayoutParams(lineParams);
                reasonsLayout.addView(view);

                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.oslo_gray));
                textView.setLayoutParams(reasonParams);
                // Ids start at 10001, so the click handler gets the 1-based position by
                // subtracting 10000; for example, the third reason gets id 10003 and selection 3.
                // The tag sets these rows apart from the dividers.
                textView.setId(10000 + i + 1);
                textView.setTag("reason_view");
                textView.setText(reasons[i]);
                textView.setOnClickListener(this);
                reasonsLayout.addView(textView);

                if (i == 0) {
                    textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hitch_gray_bg));
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.solrazo_green));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hitch_cancel_reason_cancel_button:
                listener.onCancel();
                break;
            case R.id.hitch_cancel_reason_confirm_button:
                // The last reason needs typed text: with 4 reasons, selection 4 and an empty field
                // show a toast instead of confirming. Any other choice confirms at once, and the
                // field's current text is sent along either way.
                if (selectedReason == reasons.length && TextUtils.isEmpty(reasonEdit.getText().toString())) {
                    Toast.makeText(getContext(), getContext().getString(R.string.hitch_please_select_a_reason),
                            Toast.LENGTH_SHORT).show();
                } else {
                    listener.onConfirm(selectedReason, reasonEdit.getText().toString());
                }
                break;
            default:
                // reason view
                if ("reason_view".equals(v.getTag().toString())) {
                    selectedReason = v.getId() - 10000;
                    // All rows are reset to white and grey before the tapped one is highlighted,
                    // so only the tapped row stays marked as chosen.
                    int count = reasonsLayout.getChildCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            View view = reasonsLayout.getChildAt(i);
                            Object tag = view.getTag();
                            if (tag != null && "reason_view".equals(tag.toString())) {
                                view.setBackgroundColor(Color.WHITE);
                                if (view instanceof TextView) {
                                    ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.oslo_gray));
                                }
                            }
                        }
                    }
                    // The text field is usable only while the last reason is selected.
                    reasonEdit.setEnabled(selectedReason == reasons.length);

                    // update selected item
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hitch_gray_bg));
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(getContext(), R.color.solrazo_green));
                    }
                }
                break;
        }
    }
}
