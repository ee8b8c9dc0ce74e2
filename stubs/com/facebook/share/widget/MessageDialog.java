package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's MessageDialog (sending through Messenger): the message goes to
 * the log (tag "FacebookShare") instead of the Messenger app.
 */
public final class MessageDialog {

    private MessageDialog() {
    }

    public static void show(Activity activity, ShareContent shareContent) {
        Log.i("FacebookShare", "message from " + activity.getClass().getSimpleName() + ": " + shareContent);
    }
}
