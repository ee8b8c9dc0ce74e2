/*
 * Click handler for a tag row that moves the adapter's selection to the clicked row and reports
 * the chosen tag to the adapter's listener.
 */
package com.zalnonia.passenger.grabbiz;

import android.view.View;

import com.solrazo.passenger.model.TagType;

/**
 * Implements behaviour once the item view in control is clicked
 */
class TagClickListener implements View.OnClickListener
{
    final TagListAdapter adapter;
    final TagListAdapter.TagViewHolder holder;

    TagClickListener(final TagListAdapter adapter, final TagListAdapter.TagViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        int oldSelectedIndex = adapter.selectedIndex;

        // The old and new positions are both rebound, so the old row unchecks and collapses while
        // the new one checks and expands. The position is read at click time because a holder may
        // have been rebound to a different row.
        adapter.selectedIndex = holder.getAdapterPosition();
        adapter.notifyItemChanged(oldSelectedIndex);
        adapter.notifyItemChanged(adapter.selectedIndex);

        if (adapter.listener != null)
        {
            adapter.listener.onTagSelected(adapter.tags.get(adapter.selectedIndex));
        }
    }
}
