/*
 * Copies the name, the email and any real picture URL from the Facebook Graph profile into the
 * activity's fields, then moves the sign-up on. A missing name or email is only reported to
 * analytics, and the flow stops there. Otherwise the activity either searches the contacts for a
 * phone number or goes straight to registration. A null profile is ignored.
 */
package com.zalnonia.passenger.register.simplifiedregistration;

import android.text.TextUtils;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.solrazo.passenger.analytics.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

class GraphUserCallback implements GraphRequest.GraphJSONObjectCallback {

    final SimplifiedRegisterActivity activity;

    GraphUserCallback(SimplifiedRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONObject user, GraphResponse response) {
        if (user != null) {
            // optString gives an empty string, not null, when a key is absent, and the emptiness
            // checks below rely on that.
            activity.name = user.optString("name");
            activity.email = user.optString("email");
            JSONObject picture = user.optJSONObject("picture");
            if (picture != null) {
                try {
                    JSONObject data = picture.getJSONObject("data");
                    // A silhouette is Facebook's placeholder image, so its URL is not kept and
                    // pictureUrl keeps its old value. A missing data object or flag throws and is
                    // only printed.
                    if (data != null && !data.getBoolean("is_silhouette")) {
                        activity.pictureUrl = data.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The name is checked first, so a profile with neither name nor email reports only
            // code 2.
            if (TextUtils.isEmpty(activity.name)) {
                AnalyticsTracker.getInstance().facebookLoginFailedInfo(new int[]{2});
            } else if (TextUtils.isEmpty(activity.email)) {
                AnalyticsTracker.getInstance().facebookLoginFailedInfo(new int[]{1});
            } else {
                if (TextUtils.isEmpty(activity.phoneNumber)) {
                    activity.startContactLookup();
                } else {
                    activity.onDetailsComplete();
                }
            }
        }
    }
}
