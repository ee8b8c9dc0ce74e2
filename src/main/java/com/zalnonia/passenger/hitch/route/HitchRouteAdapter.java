/*
 * Binds a driver's HitchPlan items to list rows and turns row button taps into plan actions.
 * newView inflates a row and stores a PlanViewHolder in its tag, and bindView reads that tag back
 * to fill the row from the plan. Repeating routes show a daily time plus a weekday strip; other
 * plans show a full date and time. Edit taps go straight to the PlanActionListener. Delete taps
 * first open a yes/no dialog whose buttons are routed back to the same holder, and only yes passes
 * the plan id on.
 */
package com.zalnonia.passenger.hitch.route;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchPlan;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.hitch.widget.HitchRouteWeekView;
import com.zalnonia.passenger.widget.BaseListAdapter;
import com.zalnonia.passenger.widget.ScrollingTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class HitchRouteAdapter extends BaseListAdapter<HitchPlan> {

    private static final String TAG = HitchRouteAdapter.class.getSimpleName();

    /**
     * Callback set by the hosting screen; edit and delete taps are dropped while it is null.
     */
    public interface PlanActionListener {

        void onPlanDeleteRequested(int planId);

        void onPlanEditRequested(HitchPlan plan);
    }

    private PlanActionListener actionListener;

    public HitchRouteAdapter(Context context) {
        super(context);
    }

    public void setActionListener(PlanActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public View newView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.item_hitch_route_list, parent, false);
        // bindView casts this tag, so every row view it binds must have come from newView.
        v.setTag(new PlanViewHolder(v, this));
        return v;
    }

    @Override
    public void bindView(HitchPlan item, int position, View view) {
        ((PlanViewHolder) view.getTag()).bind(item);
    }

    /**
     * Belongs to one row view and remembers the last plan bound to it, which is the plan that edit
     * and delete act on.
     */
    private static class PlanViewHolder implements View.OnClickListener {

        /**
         * Held weakly so that a holder left on a row view does not keep the adapter alive; once
         * the adapter is collected, clicks do nothing.
         */
        private final WeakReference<HitchRouteAdapter> adapterRef;

        private ScrollingTextView pickUpText;
        private ScrollingTextView dropOffText;
        private ImageView deleteButton;
        private ImageView editButton;
        private TextView timeText;
        private HitchRouteWeekView weekView;
        private HitchPlan plan;

        /**
         * At most one confirm dialog per holder; a new delete tap dismisses the old dialog first.
         */
        private AlertDialog confirmDialog;

        public PlanViewHolder(View v, HitchRouteAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
            pickUpText = (ScrollingTextView) v.findViewById(R.id.hitch_booking_pick_up_text);
            dropOffText = (ScrollingTextView) v.findViewById(R.id.hitch_booking_drop_off_text);
            deleteButton = (ImageView) v.findViewById(R.id.hitch_route_list_item_delete_imageview);
            deleteButton.setOnClickListener(this);
            editButton = (ImageView) v.findViewById(R.id.hitch_route_list_item_edit_imageview);
            editButton.setOnClickListener(this);
            timeText = (TextView) v.findViewById(R.id.hitch_route_list_time_textview);
            weekView = (HitchRouteWeekView) v.findViewById(R.id.wv_hitch_route_list);
        }

        public final void bind(HitchPlan data) {
            // A null item leaves the row showing whatever was bound to it before.
            if (data != null) {
                plan = data;
                pickUpText.setText(data.getStartKeywords());
                dropOffText.setText(data.getEndKeywords());
                if (plan.isRepeatRoute()) {
                    // Repeating routes show only a time of day, built from today's date in GMT
                    // with the plan's start hour and minute and the current second.
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT"));
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    int sec = cal.get(Calendar.SECOND);
                    // If reading the hour or minute throws NumberFormatException, the message is
                    // logged and the calendar keeps the current time.
                    try {
                        cal.set(year, month, day, plan.getStartHour(), plan.getStartMin(), sec);
                    } catch (NumberFormatException e) {
                        Logger.debug(TAG, e.getMessage());
                    }

                    // The pattern ends in " | ", and Locale.US fixes the AM/PM text.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a | ", Locale.US);
                    timeText.setText(timeFormat.format(cal.getTime()));
                    weekView.setVisibility(View.VISIBLE);
                    weekView.setWeek(plan.getSchedule());
                } else {
                    Calendar cal = Calendar.getInstance();
                    // The start time is in seconds; the 1000L factor converts it to milliseconds
                    // in long arithmetic, so 1500000000 becomes 1500000000000.
                    cal.setTimeInMillis(plan.getStartTime() * 1000L);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("E dd MMM yyyy | hh:mm a", Locale.US);
                    timeText.setText(timeFormat.format(cal.getTime()));
                    weekView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            HitchRouteAdapter adapter = adapterRef.get();
            if (adapter != null) {
                switch (v.getId()) {
                    case R.id.hitch_route_list_item_delete_imageview:
                        Context context = v.getContext();
                        // A layout inflater for the dialog is taken from the row's context, which
                        // must be an Activity; otherwise the tap does nothing.
                        if (context != null && context instanceof Activity) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialogfragment_cancel_booking_confirm, null);
                            // Both dialog buttons use this holder as their listener, so their taps
                            // arrive in the btn_confirm and btn_cancel cases below.
                            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
                            dialogView.findViewById(R.id.btn_confirm).setOnClickListener(this);
                            dialogView.findViewById(R.id.tv_warning_dialog_title).setVisibility(View.GONE);
                            ((TextView) dialogView.findViewById(R.id.tv_warning_dialog_message))
                                    .setText(context.getString(R.string.hitch_route_delete_dialog_message));
                            ((TextView) dialogView.findViewById(R.id.btn_cancel)).setText(context.getString(R.string.no));
                            ((TextView) dialogView.findViewById(R.id.btn_confirm)).setText(context.getString(R.string.yes));
                            builder.setView(dialogView);
                            // The dialog cannot be cancelled by back or an outside touch, so the
                            // driver must answer yes or no.
                            builder.setCancelable(false);

                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            confirmDialog = builder.create();
                            confirmDialog.setCanceledOnTouchOutside(false);
                            confirmDialog.show();
                        }
                        break;

                    case R.id.hitch_route_list_item_edit_imageview:
                        if (adapter.actionListener != null && plan != null) {
                            adapter.actionListener.onPlanEditRequested(plan);
                        }
                        break;

                    // Yes requests deletion of the plan bound to this row, then closes the dialog.
                    case R.id.btn_confirm:
                        if (adapter.actionListener != null && plan != null) {
                            adapter.actionListener.onPlanDeleteRequested(plan.getId());
                        }
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                        break;

                    case R.id.btn_cancel:
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                        break;
                }
            }
        }
    }
}
