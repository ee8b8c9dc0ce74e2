/*
 * Positive-button handler of the feedback confirmation dialog. When the fragment is active and its
 * input holds text, it switches the fragment to SENDING and shows a "sending" progress dialog. It
 * then submits the trimmed text and the booking id, with the fragment passed as the receiver of
 * the result callback.
 */
package com.zalnonia.passenger.support;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.utils.SupportUtils;

class SubmitFeedbackListener implements DialogInterface.OnClickListener
{
    final SupportFragment fragment;

    SubmitFeedbackListener(SupportFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (fragment.isFragmentActive()
                && fragment.feedbackInput != null
                && !TextUtils.isEmpty(fragment.feedbackInput.getText()))
        {
            fragment.updateState(SupportFragment.FeedbackState.SENDING);

            String feedbackMessage = fragment.getString(R.string.sending);
            fragment.showProgressDialog(feedbackMessage, false);

            SupportUtils.submitFeedback(
                    fragment.feedbackInput.getText().toString().trim(),
                    fragment,
                    fragment.bookingId
            );
        }
    }
}
