/*
 * Clickable text span that opens the terms page for the fragment's activity, and ignores taps
 * while the fragment reports it is not active.
 */
package com.zalnonia.passenger.support;

import android.text.style.ClickableSpan;
import android.view.View;

import com.zalnonia.passenger.utils.SupportUtils;

class TermsSpan extends ClickableSpan
{
    final SupportFragment fragment;

    TermsSpan(SupportFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget)
    {
        if (fragment.isFragmentActive())
        {
            SupportUtils.openTermsPage(fragment.getActivity());
        }
    }
}
