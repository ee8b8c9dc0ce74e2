/*
 * Feeds a RecyclerView with one header row followed by one row per failed payment, and lets one
 * payment row at a time show its details. Position 0 is always the header and position n maps to
 * list index n - 1. Clicks are handled by separate listener classes that read and write the
 * adapter's package-private fields: ItemClickListener updates expandedPosition and asks for
 * rebinds, and binding then runs the expand or collapse animation on that row's holder.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.FailedPayment;
import com.solrazo.passenger.preferences.DateFormatter;

import java.util.List;

public class FailedPaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setPayments runs, in which case only the header row exists.
     */
    private List<FailedPayment> payments;
    /**
     * Receives header close taps through HeaderClickListener; may stay null.
     */
    PaymentHeaderCallback headerCallback;
    /**
     * Adapter position of the one expanded payment row, or -1 when none is expanded.
     */
    int expandedPosition = -1;

    public void setPayments(List<FailedPayment> payments) {
        this.payments = payments;
        // Rebinds everything, header included, so the header count updates too.
        notifyDataSetChanged();
    }

    public void setHeaderCallback(PaymentHeaderCallback callback) {
        this.headerCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context context = parent.getContext();
        // View type 0 is the header and 1 a payment row, as getItemViewType assigns.
        switch (type) {
            case 0:
                View headerView = LayoutInflater.from(context).inflate(R.layout.header_failed_payment, parent, false);
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(headerView);
                headerViewHolder.closeView.setOnClickListener(new HeaderClickListener(this));
                return headerViewHolder;
            case 1:
                View paymentView = LayoutInflater.from(context).inflate(R.layout.layout_failed_payment, parent, false);
                PaymentViewHolder paymentViewHolder = new PaymentViewHolder(paymentView);
                // The listener is attached once per holder and reads the holder's current position
                // at click time, so recycled holders stay correct.
                paymentViewHolder.toggleImage.setOnClickListener(new ItemClickListener(this, paymentViewHolder));
                return paymentViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PaymentViewHolder) {
            PaymentViewHolder paymentViewHolder = (PaymentViewHolder) viewHolder;
            // Shift by one because position 0 is the header.
            FailedPayment payment = payments.get(position - 1);
            paymentViewHolder.fareText.setText(payment.getCurrency() + payment.getAmount());
            paymentViewHolder.paymentCardText.setText(payment.getType().toUpperCase() + " **** " + payment.getRefNumber());
            String date = DateFormatter.formatMediumDate(DateFormatter.calendarFromDate(payment.getCreated()));
            paymentViewHolder.dateText.setText(date);
            // Empty or null pick-up and drop-off fall back to a placeholder string, so a recycled
            // row never keeps another payment's address.
            if (!TextUtils.isEmpty(payment.getPickUp())) {
                paymentViewHolder.pickupText.setText(payment.getPickUp());

            } else {
                paymentViewHolder.pickupText.setText(R.string.no_details);
            }
            if (!TextUtils.isEmpty(payment.getDropOff())) {
                paymentViewHolder.dropoffText.setText(payment.getDropOff());
            } else {
                paymentViewHolder.dropoffText.setText(R.string.no_details);
            }
            // Binding drives the animation, so every rebind of the expanded row replays the expand
            // and every other payment row runs the collapse.
            if (position == expandedPosition) {
                paymentViewHolder.toggleImage.setImageResource(R.drawable.ic_collapse);
                paymentViewHolder.expandDetails();
            } else {
                paymentViewHolder.toggleImage.setImageResource(R.drawable.ic_expand);
                paymentViewHolder.collapseDetails();
            }

        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // The count comes from the list directly, so it is 0 before any payments are set.
            int failedPaymentCount = payments == null ? 0 : payments.size();
            Context context = headerViewHolder.failedCountText.getContext();
            String text=  String.format(context.getString(R.string.rejected_payment), failedPaymentCount);
            headerViewHolder.failedCountText.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        int size = payments == null ? 0 : payments.size();
        // Plus one for the header, so the count is at least 1 even with no list.
        return size + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    interface PaymentHeaderCallback {
        void onHeaderClicked();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        View closeView;
        TextView failedCountText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            closeView = itemView.findViewById(R.id.close);
            failedCountText = (TextView) itemView.findViewById(R.id.failed_payment_count);
        }
    }

    public static class PaymentViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView paymentCardText;
        TextView fareText;
        View detailsView;
        ImageView toggleImage;
        TextView pickupText;
        TextView dropoffText;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.date);
            paymentCardText = (TextView) itemView.findViewById(R.id.payment_card);
            fareText = (TextView) itemView.findViewById(R.id.fare);
            detailsView = itemView.findViewById(R.id.payment_details);
            toggleImage = (ImageView) itemView.findViewById(R.id.toggle_details);
            pickupText = (TextView) itemView.findViewById(R.id.pickup);
            dropoffText = (TextView) itemView.findViewById(R.id.dropoff);
        }

        private void expandDetails() {
            // Measures the panel to learn the height the expand animation grows toward.
            detailsView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final int matchParentHeight = detailsView.getMeasuredHeight();
            // Shrinks the panel to 1 px before making it visible, so the first frame does not show
            // it at full height.
            detailsView.getLayoutParams().height = 1;
            detailsView.setVisibility(View.VISIBLE);
            Animation a = new ExpandAnimation(this, matchParentHeight);
            // Duration is the height in dp used as milliseconds: 300 px at density 2.0 gives 150
            // ms.
            a.setDuration((int) (matchParentHeight / detailsView.getContext().getResources().getDisplayMetrics().density));
            detailsView.startAnimation(a);
        }

        private void collapseDetails() {
            // Uses the last measured height as the start, with the same 1 ms per dp duration.
            final int matchParentHeight = detailsView.getMeasuredHeight();
            Animation a = new CollapseAnimation(this, matchParentHeight);
            a.setDuration((int) (matchParentHeight / detailsView.getContext().getResources().getDisplayMetrics().density));
            detailsView.startAnimation(a);
        }
    }
}
