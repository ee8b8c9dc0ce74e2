/*
 * Backs the wallet list view with journal entries, one row per entry. newView inflates a row and
 * attaches a JournalViewHolder, and bindView casts the item and hands it to that holder. The
 * holder writes the amount, the time, and a colour and label chosen by the journal type. getItem
 * and getJournal return the items set through the base adapter, cast to HitchDriverWalletJournal.
 */
package com.zalnonia.passenger.hitch.cashless;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchDriverWalletJournal;
import com.zalnonia.passenger.widget.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HitchDriverWalletAdapter extends BaseListAdapter
{
    public HitchDriverWalletAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int index, ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.item_hitch_driver_cashout_list, parent, false);
        // bindJournal casts this tag back, so every view given to bindView must have been created
        // by newView.
        view.setTag(new JournalViewHolder(view));
        return view;
    }

    @Override
    public void bindView(Object item, int index, View view)
    {
        bindJournal((HitchDriverWalletJournal) item, index, view);
    }

    public void bindJournal(HitchDriverWalletJournal journal, int index, View view)
    {
        JournalViewHolder holder = (JournalViewHolder) view.getTag();
        holder.bind(journal);
    }

    @Override
    public int getCount()
    {
        return super.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Routes through getJournal so each item is cast to HitchDriverWalletJournal; an item of
        // another type would throw ClassCastException.
        return getJournal(position);
    }

    public HitchDriverWalletJournal getJournal(int index)
    {
        return (HitchDriverWalletJournal) super.getItem(index);
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position);
    }

    private class JournalViewHolder
    {
        /**
         * The entry last bound to this row, replaced on every bind as views are reused.
         */
        private HitchDriverWalletJournal journal;

        /* Item view widgets */
        private TextView statusTextView;
        private TextView amountTextView;
        private TextView timeTextView;

        public JournalViewHolder(View view)
        {
            statusTextView = (TextView) view.findViewById(R.id.hitch_driver_cassout_item_status_textview);
            amountTextView = (TextView) view.findViewById(R.id.hitch_driver_cassout_item_amount_textview);
            timeTextView = (TextView) view.findViewById(R.id.hitch_driver_cassout_item_time_textview);
        }

        public final void bind(HitchDriverWalletJournal journal)
        {
            this.journal = journal;

            // Currency then amount with grouping and two decimals, e.g. "$" and 1500 give
            // "$1,500.00" under an English default locale.
            String text = String.format("%1$s%2$,.2f", this.journal.getCurrency(), this.journal.getAmount());
            amountTextView.setText(text);

            // Journal time is in seconds
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy | hh:mm a", Locale.US);
            // Multiplying by 1000L turns seconds into the milliseconds Date expects, using long
            // arithmetic, e.g. 60 becomes 60000; Locale.US keeps the month abbreviation and AM/PM
            // in English with a 12-hour clock.
            timeTextView.setText(dateFormat.format(new Date(this.journal.getTime() * 1000L)));

            // Each of the four types the wallet activity keeps gets one colour for both the amount
            // text and the status background, plus its label; any other type leaves those as they
            // were on the reused row.
            if ("EarnFromBooking".equals(journal.getType()))
            {
                amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.hitch_cash_out_from_booking_bg));
                statusTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hitch_cash_out_from_booking_bg));
                statusTextView.setText(getContext().getString(R.string.hitch_cash_out_ride));
            }
            else if ("CashOutRequest".equals(journal.getType()))
            {
                amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.hitch_cash_out_request_bg));
                statusTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hitch_cash_out_request_bg));
                statusTextView.setText(getContext().getString(R.string.hitch_cash_out));
            }
            else if ("CashOutReject".equals(journal.getType()))
            {
                amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.hitch_cash_out_reject_bg));
                statusTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hitch_cash_out_reject_bg));
                statusTextView.setText(getContext().getString(R.string.hitch_failed));
            }
            else if ("PayRevoke".equals(journal.getType()))
            {
                amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.hitch_cash_out_deduct_bg));
                statusTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hitch_cash_out_deduct_bg));
                statusTextView.setText(getContext().getString(R.string.hitch_deduct));
            }
        }
    }
}
