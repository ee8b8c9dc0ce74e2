/*
 * RecyclerView adapter for the tag screen, with one row per tag, then a Concur switch row when
 * showConcur is set, then a footer row. It keeps the selected row index and, for each tag
 * position, the trip code and description the user typed, which TagBookingActivity reads back on
 * finish. Tag rows expand their trip details through ExpandAnimation when selected and collapse
 * through CollapseAnimation when not. Clicks go through TagClickListener and switch changes
 * through ConcurCheckListener. setTags must run before selectTag, since it creates the
 * per-position text arrays.
 */
package com.zalnonia.passenger.grabbiz;

import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.TagType;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Fields that are not private are package-visible so that TagClickListener and
     * ConcurCheckListener can read and update them.
     */
    TagSelectionListener listener;
    List<TagType> tags;
    private boolean showConcur;
    private boolean canEditTag;
    private boolean concurChecked;
    /**
     * Index into tags of the checked row; it starts at 0 and setTags does not reset it.
     */
    int selectedIndex;
    /**
     * These are keyed by tag position, not tag id, so they only stay valid for the list they were
     * created with.
     */
    private SparseArray<String> tripCodes;
    private SparseArray<String> tripDescriptions;

    public TagListAdapter(boolean showConcur, boolean canEditTag, TagSelectionListener listener)
    {
        this.showConcur = showConcur;
        this.canEditTag = canEditTag;
        this.listener = listener;
    }

    public void setTags(List<TagType> tags)
    {
        // A null list becomes empty, leaving only the fixed rows. The text arrays are recreated,
        // which drops any code or description typed for the previous list.
        this.tags = tags == null ? new ArrayList<TagType>() : tags;
        tripCodes = new SparseArray<>(this.tags.size());
        tripDescriptions = new SparseArray<>(this.tags.size());
        notifyDataSetChanged();
    }

    public void setConcurChecked(boolean checked)
    {
        concurChecked = checked;
        notifyDataSetChanged();
    }

    public void selectTag(TagType selectedTag, String code, String desc)
    {
        // Nothing happens until a non-empty list has been set. A match stores code and desc under
        // its position without calling the listener; only the fallback to position 0 reports a tag
        // back.
        if (tags != null && tags.size() != 0)
        {
            //Compare display name
            if (selectedTag.getId() == 0)
            {
                // With id 0, only positions 0 and 1 are compared by display name; for example, a
                // selected tag named X that matches tags[1] selects 1. If no name matches, the id
                // search below still runs.
                for (int i = 0; i < 2; i++)
                {
                    TagType currentTag = tags.get(i);
                    //Search on fetched tags first
                    if (TextUtils.equals(selectedTag.getDisplayName(), currentTag.getDisplayName()))
                    {
                        //If the [current selected tag display name] is one of the fetched tag.
                        //Then we use the fetched tag as new current tag
                        selectedIndex = i;
                        tripCodes.put(i, code);
                        tripDescriptions.put(i, desc);
                        notifyDataSetChanged();
                        return;
                    }
                }
            }


            int collectionSize = tags.size();
            // The first tag with the same id wins: if tags 1 and 2 have ids 7 and 42, a selected
            // id of 42 gives index 2.
            for (int i = 0; i < collectionSize; i++)
            {
                if (tags.get(i).getId() == selectedTag.getId())
                {
                    selectedIndex = i;
                    tripCodes.put(i, code);
                    tripDescriptions.put(i, desc);
                    notifyDataSetChanged();
                    return;
                }
            }

            //Fallback to personal tag
            selectedIndex = 0;
            // The listener is told so that the activity's selected tag matches the row that is now
            // checked.
            if (listener != null)
            {
                listener.onTagSelected(tags.get(selectedIndex));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        View view;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType)
        {
            case 0: // tag
            {
                view = inflater.inflate(R.layout.layout_expense_tag, parent, false);
                // Each tag row gets its own pair of watchers, and onBindViewHolder points them at
                // the row's current position.
                final TagViewHolder tagHolder =
                    new TagViewHolder(view, new TripTextWatcher(true), new TripTextWatcher(false));

                // Only tag rows get a click listener, so selectedIndex only ever points at a tag.
                view.setOnClickListener(new TagClickListener(this, tagHolder));

                holder = tagHolder;
                break;
            }
            case 2: // concur switch
            {
                view = inflater.inflate(R.layout.layout_tag_concur, parent, false);
                ConcurViewHolder concurVH = new ConcurViewHolder(view);
                concurVH.concurSwitch.setOnCheckedChangeListener(new ConcurCheckListener(this));

                holder = concurVH;
                break;
            }
            case 1: // footer
            {
                view = inflater.inflate(R.layout.layout_tag_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
            }
        }

        // getItemViewType only returns 0, 1 or 2, and each is handled above, so holder is never
        // null here.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        switch (holder.getItemViewType())
        {
            case 0: // tag
            {
                TagType currentTag = tags.get(position);
                boolean isTagSelected = position == selectedIndex;
                String tagName = currentTag.getDisplayName();
                // Only a display name of exactly PERSONAL counts as personal; every other tag gets
                // the business icon and can expand its trip details.
                boolean isPersonal = TextUtils.equals("PERSONAL", tagName);

                TagViewHolder tagVH = (TagViewHolder) holder;
                if (isPersonal)
                {
                    tagName = tagVH.tagCheckBox.getResources().getString(R.string.personal);
                }
                else if (TextUtils.equals("BUSINESS", tagName))
                {
                    tagName = tagVH.tagCheckBox.getResources().getString(R.string.business);
                }
                tagVH.tagCheckBox.setText(tagName);
                tagVH.tagCheckBox.setChecked(isTagSelected);
                int tagIcon = isPersonal ? R.drawable.ic_personal : R.drawable.ic_business;
                tagVH.tagCheckBox.setCompoundDrawablesWithIntrinsicBounds(tagIcon, 0, 0, 0);
                tagVH.itemView
                    .setBackgroundResource(isTagSelected ? R.drawable.bg_rounded_corner_selected : R.drawable.bg_rounded_corner_unselected);

                // The indices are set before setText because setText fires the watchers, and
                // otherwise the text bound for this row would be stored under the holder's
                // previous position. Binding also writes the shown text back, so a missing entry
                // becomes an empty string.
                tagVH.codeWatcher.setIndex(position);
                tagVH.descWatcher.setIndex(position);

                tagVH.tripCodeEdit.setText(tripCodes.get(position));
                tagVH.tripDescEdit.setText(tripDescriptions.get(position));

                // The visibility checks stop a rebind of a row that is already expanded or
                // collapsed from restarting its animation.
                if (!isPersonal && isTagSelected && tagVH.tripDetailsLayout.getVisibility() != View.VISIBLE)
                {
                    expandView(tagVH.tripDetailsLayout);
                }
                else if (!isTagSelected && tagVH.tripDetailsLayout.getVisibility() != View.GONE)
                {
                    collapseView(tagVH.tripDetailsLayout);
                }
                break;
            }
            case 2: // concur switch
            {
                ConcurViewHolder concurVH = (ConcurViewHolder) holder;
                concurVH.concurSwitch.setChecked(concurChecked);
                break;
            }
            case 1: // footer
            {
                FooterViewHolder footerVH = (FooterViewHolder) holder;
                footerVH.footerText.setText(canEditTag ? R.string.tag_e_receipt_info : R.string.cannot_edit_tag);
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        int dynamicSize = tags == null ? 0 : tags.size();

        // The footer always adds one row and the Concur switch adds another: with 3 tags and
        // showConcur the count is 5, otherwise it is 4.
        if (showConcur)
        {
            dynamicSize += 2;
        }
        else
        {
            dynamicSize++;
        }

        return dynamicSize;
    }

    // View types: 0 tag, 1 footer, 2 concur switch (shown after the tags when enabled)
    @Override
    public int getItemViewType(int position)
    {
        int tagsCount = tags == null ? 0 : tags.size();
        // With 3 tags, position 3 is the switch (or the footer when showConcur is off) and
        // position 4 is the footer.
        if (position == tagsCount)
        {
            return showConcur ? 2 : 1;
        }
        else if (position == tagsCount + 1)
        {
            return 1;
        }

        return 0;
    }

    public String getSelectedTripCode()
    {
        // Null until setTags runs, and also null when nothing has been typed or bound for the
        // selected position.
        return tripCodes == null ? null : tripCodes.get(selectedIndex);
    }

    public String getSelectedTripDescription()
    {
        return tripDescriptions == null ? null : tripDescriptions.get(selectedIndex);
    }

    private class TripTextWatcher implements TextWatcher
    {
        private int index;
        private boolean isCode;

        public TripTextWatcher(boolean isCode)
        {
            this.isCode = isCode;
        }

        public void setIndex(int index)
        {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            if (isCode)
            {
                // Every edit is saved at once under the bound position, so the typed text survives
                // recycling and is there when finish reads it.
                tripCodes.put(index, editable.toString());
            }
            else
            {
                tripDescriptions.put(index, editable.toString());
            }
        }
    }

    private void expandView(final View view)
    {
        // The height from this measure pass becomes the end height of the animation.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int targetHeight = view.getMeasuredHeight();

        // Start from a minimal height and grow to the measured height
        view.getLayoutParams().height = 1;
        // Making the view VISIBLE here also stops a later bind from starting a second expansion.
        view.setVisibility(View.VISIBLE);
        Animation animation = new ExpandAnimation(this, view, targetHeight);
        // The duration is one millisecond per dp of height: 300 px at density 2 gives 150 ms.
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    private void collapseView(final View view)
    {
        // The collapse starts from the height of the last measure and uses the same
        // one-millisecond-per-dp duration.
        int initialHeight = view.getMeasuredHeight();

        Animation animation = new CollapseAnimation(this, view, initialHeight);
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatCheckedTextView tagCheckBox;
        EditText tripCodeEdit;
        EditText tripDescEdit;
        View tripDetailsLayout;
        TripTextWatcher codeWatcher;
        TripTextWatcher descWatcher;

        public TagViewHolder(android.view.View view, TripTextWatcher codeWatcher, TripTextWatcher descWatcher)
        {
            super(view);

            tagCheckBox = (AppCompatCheckedTextView) view.findViewById(R.id.expense_tag);
            tripCodeEdit = (EditText) view.findViewById(R.id.trip_code);
            tripDescEdit = (EditText) view.findViewById(R.id.trip_description);
            tripDetailsLayout = view.findViewById(R.id.trip_details_layout);
            this.codeWatcher = codeWatcher;
            this.descWatcher = descWatcher;
            // The watchers stay attached for the holder's whole lifetime; only their index changes
            // between binds.
            tripCodeEdit.addTextChangedListener(codeWatcher);
            tripDescEdit.addTextChangedListener(descWatcher);
        }
    }

    public static class ConcurViewHolder extends RecyclerView.ViewHolder
    {
        SwitchCompat concurSwitch;

        public ConcurViewHolder(android.view.View view)
        {
            super(view);
            concurSwitch = (SwitchCompat) view.findViewById(R.id.concur_switch);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder
    {
        TextView footerText;

        public FooterViewHolder(android.view.View view)
        {
            super(view);
            footerText = (TextView) view.findViewById(R.id.footer_text);
        }
    }

    /**
     * Implemented by TagBookingActivity: onTagSelected follows clicks and the selectTag fallback,
     * and onConcurToggled follows the switch.
     */
    public interface TagSelectionListener
    {
        void onTagSelected(TagType selectedTag);

        void onConcurToggled(boolean enabled);
    }
}
