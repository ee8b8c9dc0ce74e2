/*
 * Drives a RecyclerView cancellation form whose rows are a title, tappable reasons and a free-text
 * comment; each row's getViewType value (0, 1 or 2) picks its holder. The adapter owns the
 * selection state: a set of ids of tapped reason items and the trimmed comment text, both read
 * back by the hosting screen on submit. Every tap or edit re-evaluates the submit button.
 * saveState and restoreState write and read the items, selection and comment under fixed Bundle
 * keys, so the form survives recreation without refetching.
 */
package com.zalnonia.passenger.cancelbooking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CancelBookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Button submitButton;
    private final LayoutInflater inflater;
    private Picasso imageLoader;
    private int defaultColor;
    /**
     * Starts empty so getItemCount and binding work before setItems or restoreState supply rows.
     */
    private List<ACancelBookingItem> items = Collections.emptyList();

    /**
     * Holds the ids of selected reason items, not adapter positions, so a selection stays tied to
     * its reason whichever row shows it.
     */
    private HashSet<Integer> selectedReasons = new HashSet<>();
    /**
     * Stored trimmed; null until the comment row reports its text.
     */
    private String comment;

    public CancelBookingAdapter(Context context, Button submitButton) {
        this.submitButton = submitButton;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getPicasso(context);
        this.defaultColor = ContextCompat.getColor(context, R.color.black_1);
    }

    /**
     * Returns false when there is no bundle or it holds no item list, which tells the caller it
     * must load the items itself. A missing selection list is treated as no selection.
     */
    public boolean restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return false;

        List<ACancelBookingItem> cachedItems = savedInstanceState.getParcelableArrayList("CancelBookingAdapter.McqList");
        if (cachedItems == null || cachedItems.isEmpty()) return false;
        this.items = cachedItems;

        List<Integer> cachedReasons = savedInstanceState.getIntegerArrayList("CancelBookingAdapter.ReasonList");
        if (cachedReasons == null) {
            cachedReasons = new ArrayList<>();
        }

        this.selectedReasons = new HashSet<>(cachedReasons);
        this.comment = savedInstanceState.getString("CancelBookingAdapter.Comment");

        notifyDataSetChanged();
        return true;
    }

    public void saveState(Bundle outState) {
        if (outState == null) return;
        // Copies into ArrayLists because these Bundle put methods accept only that type; the items
        // must be Parcelable to be stored this way.
        outState.putParcelableArrayList("CancelBookingAdapter.McqList", new ArrayList<>(items));
        outState.putIntegerArrayList("CancelBookingAdapter.ReasonList", new ArrayList<>(selectedReasons));
        outState.putString("CancelBookingAdapter.Comment", comment);
    }

    /**
     * Replacing the items also discards any previous selection. The set's initial capacity assumes
     * the first and last rows are not reasons: 6 items give capacity 4, while 0 or 1 items use the
     * size itself.
     */
    public void setItems(List<ACancelBookingItem> mcqCustomList) {
        if (mcqCustomList == null) {
            mcqCustomList = Collections.emptyList();
        }

        this.items = mcqCustomList;

        int size = mcqCustomList.size();
        selectedReasons = new HashSet<>(size >= 2 ? size - 2 : size); // first and last are not reason item
        notifyDataSetChanged();
    }

    /**
     * Returns a copy so callers cannot alter the adapter's selection.
     */
    public List<Integer> getSelectedReasons() {
        return new ArrayList<>(selectedReasons);
    }

    public String getComment() {
        return comment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Any view type other than 0, 1 or 2 leaves the holder null.
        switch (viewType) {
            case 0:
                holder = new TitleViewHolder(inflater.inflate(R.layout.view_cancel_booking_title, parent, false));
                break;

            case 1:
                holder = new ReasonViewHolder(inflater.inflate(R.layout.view_cancel_booking_mcq, parent, false));
                break;

            case 2:
                holder = new CommentViewHolder(inflater.inflate(R.layout.view_cancel_booking_comment, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type picks the binding, and each cast relies on onCreateViewHolder
        // having built the matching holder class for that type.
        ACancelBookingItem item = items.get(position);
        switch (holder.getItemViewType()) {
            case 0: {
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                viewHolder.title.setText(item.getText());
                viewHolder.description.setText(item.getDescription());
            }
            break;

            case 1: {
                ReasonViewHolder viewHolder = (ReasonViewHolder) holder;
                viewHolder.description.setText(item.getText());

                String url;
                // A selected reason shows its highlighted icon and an unselected one its plain
                // icon; with an empty URL nothing is loaded.
                if (selectedReasons.contains(item.getId())) {
                    url = item.getHighlightedIcon();
                } else {
                    url = item.getIcon();
                }

                if (!TextUtils.isEmpty(url)) {
                    imageLoader.load(url).fit().into(viewHolder.icon);
                }
            }
            break;

            case 2: {
                CommentViewHolder viewHolder = (CommentViewHolder) holder;
                viewHolder.commentInput.setHint(item.getHint());
                // Setting the text fires the CommentViewHolder's watcher, which stores the trimmed
                // text back into comment and refreshes the submit button. A null comment becomes
                // empty text and so an empty string.
                viewHolder.commentInput.setText(comment);
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ACancelBookingItem item = items.get(position);
        return item.getViewType();
    }

    private void updateSubmitButton() {
        if (submitButton != null) {
            // Enabled when the comment has any text after trimming or at least one reason is
            // selected. For example, no reasons and a comment of "   " stays disabled, because the
            // stored comment is trimmed to empty.
            submitButton.setEnabled(!TextUtils.isEmpty(comment) || !selectedReasons.isEmpty());
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;

        public TitleViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.cancel_booking_title);
            description = (TextView) itemView.findViewById(R.id.cancel_booking_description);
        }
    }

    public class ReasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView description;

        public ReasonViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.cancel_booking_mcq_icon);
            description = (TextView) itemView.findViewById(R.id.cancel_booking_mcq_description);

            // The holder itself handles taps on its whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the item by the holder's current adapter position, so the toggle applies to
            // whatever item the row is showing now.
            ACancelBookingItem item = items.get(getAdapterPosition());

            boolean selected = selectedReasons.contains(item.getId());
            if (selected) {
                selectedReasons.remove(item.getId());
            } else {
                selectedReasons.add(item.getId());
            }

            // selected holds the state before the toggle, so a reason that was not selected now
            // shows its highlighted icon.
            String url;
            if (!selected) {
                url = item.getHighlightedIcon();
            } else {
                url = item.getIcon();
            }

            if (!TextUtils.isEmpty(url)) {
                // The current drawable serves as the placeholder, so the old icon stays visible
                // while the new one loads.
                imageLoader.load(url).placeholder(icon.getDrawable()).fit().into(icon);
            }

            // Each toggle re-evaluates the submit button against the updated selection.
            updateSubmitButton();
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements TextWatcher {

        EditText commentInput;

        public CommentViewHolder(View itemView) {
            super(itemView);

            // The whole inflated row view is cast to EditText, so the comment layout's root must
            // be an EditText.
            commentInput = (EditText) itemView;
            commentInput.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged acts, storing the trimmed text after every edit.
            if (s != null) {
                comment = s.toString().trim();
                updateSubmitButton();
            }
        }
    }
}
