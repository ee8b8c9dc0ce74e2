/*
 * Handles group clicks in the support-call list by returning true for every click, which marks the
 * click as handled, so the list never toggles the tapped country open or closed.
 */
package com.zalnonia.passenger.support;

import android.view.View;
import android.widget.ExpandableListView;

class ConsumeGroupClickListener implements ExpandableListView.OnGroupClickListener
{
    final SupportCallListFragment fragment;

    ConsumeGroupClickListener(SupportCallListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(
            ExpandableListView parent,
            View v,
            int groupPosition,
            long id
    )
    {
        return true;
    }
}
