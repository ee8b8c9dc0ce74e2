/*
 * Handles child clicks in the support-call list. It gets the tapped city's map from the adapter,
 * takes the value stored under the first non-empty key as the phone number, and passes that number
 * with the fragment's activity to the dialer helper.
 */
package com.zalnonia.passenger.support;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalnonia.passenger.utils.SupportUtils;

class CopyChildClickListener implements ExpandableListView.OnChildClickListener
{
    final SupportCallListFragment fragment;
    final CustomerServiceAdapter adapter;

    CopyChildClickListener(SupportCallListFragment fragment, CustomerServiceAdapter adapter)
    {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public boolean onChildClick(
            ExpandableListView parent,
            View v,
            int groupPosition,
            int childPosition,
            long id
    )
    {
        // Stays empty when the entry has no non-empty key, so the dialer helper then receives an
        // empty string.
        String phoneString = "";
        for (String key : adapter.getCityEntry(groupPosition, childPosition).keySet())
        {
            if (!TextUtils.isEmpty(key))
            {
                phoneString = adapter.getCityEntry(groupPosition, childPosition).get(key);
                break;
            }
        }

        SupportUtils.dialPhone(fragment.getActivity(), phoneString);

        return true;
    }
}
