/*
 * Holds the views of one booking history row and fills them from a Booking in bind: an optional
 * date header, capitalized pick-up and drop-off addresses, a favourite checkbox, an expense tag, a
 * status badge and a receipt icon. The bound booking is kept so onClick can act on it. Tapping the
 * checkbox flips the favourite flag and saves it through BookingDao; tapping the row either closes
 * the hosting activity for a trip in progress or opens BookingDetailsActivity. Until bind has run,
 * onClick does nothing, since it returns while booking is null.
 */
package com.zalnonia.passenger.history;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.preferences.DateFormatter;
import com.zalnonia.passenger.profile.BookingDetailsActivity;

import org.apache.commons.lang3.text.WordUtils;

public class BookingHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View rootView;
    private final TextView headerView;
    private final View divider;
    private final TextView pickUpView;
    private final TextView dropOffView;
    private final CheckBox favoriteBox;
    private final TextView statusView;
    private final TextView expenseTagView;
    private final View concurIcon;
    /**
     * Replaced by every bind call and read by onClick; RecyclerView reuses holders, so it holds
     * the last row bound.
     */
    private Booking booking;

    public BookingHistoryViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;

        headerView = (TextView) rootView.findViewById(R.id.history_item_header);
        divider = rootView.findViewById(R.id.history_divine);
        pickUpView = (TextView) rootView.findViewById(R.id.history_item_pickup);
        dropOffView = (TextView) rootView.findViewById(R.id.history_item_dropoff);
        favoriteBox = (CheckBox) rootView.findViewById(R.id.history_item_favorite);
        statusView = (TextView) rootView.findViewById(R.id.history_item_text);
        expenseTagView = (TextView) rootView.findViewById(R.id.tag_type);
        concurIcon = rootView.findViewById(R.id.concur_icon);

        // The click target is the history_item child rather than the whole row; onClick tells it
        // from the checkbox by the clicked view's id.
        rootView.findViewById(R.id.history_item).setClickable(true);
        rootView.findViewById(R.id.history_item).setOnClickListener(this);
    }

    public void bind(Booking booking, boolean showHeading) {
        this.booking = booking;

        // heading
        headerView.setVisibility(showHeading ? View.VISIBLE : View.GONE);
        // The text is cleared when the header is hidden so a reused holder does not keep an old
        // date.
        headerView.setText(showHeading ? DateFormatter.formatLongDate(booking.getDateTime()) : "");

        // locations
        pickUpView.setText(WordUtils.capitalizeFully(booking.getPickUp().getAddress()));

        String dropOffAddress;
        if (booking.getDropOff() == null) {
            // A booking without a drop-off shows a localized placeholder, which is then
            // capitalized like a real address.
            dropOffAddress = dropOffView.getContext().getResources().getString(R.string.history_no_drop_off);
        } else {
            dropOffAddress = booking.getDropOff().getAddress();
        }
        dropOffView.setText(WordUtils.capitalizeFully(dropOffAddress));

        // favorites
        favoriteBox.setChecked(booking.isFavorite());
        // The same holder listens to both the checkbox and the row.
        favoriteBox.setOnClickListener(this);

        String tag = booking.getExpenseTag();
        // Known values map to localized labels: BUSINESS to the business string, PERSONAL or an
        // empty or null tag to the personal string; any other tag is shown as it came.
        if (TextUtils.equals(booking.getExpenseTag(), "BUSINESS"))
            tag = rootView.getContext().getString(R.string.business);
        else if (TextUtils.equals(booking.getExpenseTag(), "PERSONAL") || TextUtils.isEmpty(booking.getExpenseTag()))
            tag = rootView.getContext().getString(R.string.personal);

        expenseTagView.setText(tag);
        // Cancelled bookings hide the tag.
        expenseTagView.setVisibility(booking.isCancelled() ? View.GONE : View.VISIBLE);

        // Any one of these states earns a status badge; when several hold, the order of checks
        // below picks its text and background.
        boolean showStatus = booking.isCurrent()
                || booking.isInAdvanceState()
                || booking.isCancelled()
                || booking.isPromo();

        if (booking.getDropOff() != null && booking.isCompleted()) {
            String dropOff = booking.getDropOff().getAddress();
            if ("NO_DROPOFF".equals(dropOff)) {

            }
        }

        // (status presence) vs (should show date)
        // 0 0 0
        // 0 1 1
        // 1 0 1
        // 1 1 1
        final boolean showDivider = headerView.getVisibility() == View.VISIBLE || showStatus;
        // The divider shows when the header or the status badge is visible, as in the table above;
        // only a row with neither hides it.
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        // status
        final Resources res = rootView.getResources();
        statusView.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        // The receipt icon needs isSendReceiptToConcur to be true and the booking not to be
        // cancelled.
        concurIcon.setVisibility(booking.isSendReceiptToConcur() && !booking.isCancelled() ? View.VISIBLE : View.GONE);

        if (showStatus)
        {
            String statusText = "";

            // Priority when several flags hold: in advance, then cancelled, then current, then
            // promo; a cancelled in-advance booking, for example, shows its short date and time,
            // not the cancelled label.
            if (booking.isInAdvanceState())
            {
                statusText = DateFormatter.formatShortDateTime(booking.getDateTime());
            }
            else if (booking.isCancelled())
            {
                statusText = res.getString(R.string.cancelled);
            }
            else if (booking.isCurrent())
            {
                statusText = res.getString(R.string.history_current);
            }
            else if (booking.isPromo())
            {
                statusText = res.getString(R.string.tracking_promo);
            }

            statusView.setText(WordUtils.capitalize(statusText));

            // The background follows the same priority as the text, so label and colour always
            // match.
            statusView.setBackgroundResource(booking.isInAdvanceState() ?
                    R.drawable.box_advanced
                    : booking.isCancelled() ?
                    R.drawable.box_cancelled
                    : booking.isCurrent() ?
                    R.drawable.box_current
                    : booking.isPromo() ?
                    R.drawable.box_promo
                    : 0);
        }
    }

    @Override
    public void onClick(View v) {
        final Context ctx = v.getContext();
        // Nothing happens before the first bind or for a view without a context.
        if (booking == null || ctx == null) return;

        switch (v.getId()) {
            case R.id.history_item_favorite:
                toggleFavorite();
                break;

            case R.id.history_item:
                // Both branches need an Activity context; with any other context the tap is
                // ignored.
                if (ctx instanceof Activity) {
                    BookingStateEnum state = booking.getState();
                    // A booking being picked up or dropped off closes the hosting activity instead
                    // of opening details; every other state opens BookingDetailsActivity for the
                    // booking id.
                    switch (state) {

                        case PICKING_UP:
                        case DROPPING_OFF:
                            ((Activity) ctx).finish();
                            break;

                        default:
                            ctx.startActivity(BookingDetailsActivity.createIntent(ctx, booking.getBookingId()));
                            break;
                    }
                }
                break;
        }
    }

    private void toggleFavorite() {
        // The checkbox is set from the model rather than trusted, because a CheckBox toggles
        // itself on click before this listener runs; the two end up matching either way.
        booking.setFavorite(!booking.isFavorite());
        favoriteBox.setChecked(booking.isFavorite());
        // Writes the changed booking through the BookingDao singleton so the new favourite flag is
        // stored.
        BookingDao.getInstance().insert2(booking);
    }
}
