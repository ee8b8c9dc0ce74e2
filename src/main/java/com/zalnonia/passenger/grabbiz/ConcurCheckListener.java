package com.zalnonia.passenger.grabbiz;

import android.widget.CompoundButton;

/**
 * Implements behaviour once item view's in control check box is clicked
 */
class ConcurCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final TagListAdapter adapter;

    ConcurCheckListener(final TagListAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Also fires when binding changes the switch state, so the bound value is passed back to the
     * listener.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        if (adapter.listener != null)
        {
            adapter.listener.onConcurToggled(isChecked);
        }
    }
}
