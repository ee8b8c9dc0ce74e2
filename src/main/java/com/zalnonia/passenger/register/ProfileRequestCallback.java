/*
 * Reads the profile picture from a Facebook Graph response and shows it in EditProfileActivity. It
 * expects user.picture.data to hold is_silhouette and url; a missing picture object ends the
 * method quietly, while a missing data, flag or url field throws JSONException, which is caught
 * and printed. A silhouette picture is skipped, so the current photo stays.
 */
package com.zalnonia.passenger.register;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.grabbike.passenger.R;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.preferences.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileRequestCallback implements GraphRequest.GraphJSONObjectCallback {

    final EditProfileActivity activity;

    ProfileRequestCallback(EditProfileActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONObject user, GraphResponse response) {

        if (user != null) {
            JSONObject data;
            JSONObject picture = user.optJSONObject("picture");

            if (picture != null) {
                try {
                    data = picture.getJSONObject("data");
                    if (data != null && !data.getBoolean("is_silhouette")) {

                        String profilePhotoUrl = data.getString("url");

                        // The URL is saved in the user preferences before the image load starts,
                        // so it is kept even if the load does not finish.
                        UserPrefs2.getInstance().setProfilePhotoUrl(profilePhotoUrl);

                        // load the profile picture from the URL
                        ImageLoader.getPicasso(activity) //
                                .load(profilePhotoUrl) //
                                .placeholder(R.drawable.img_profile_default) //
                                .fit() //
                                .into(activity.profilePhoto);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
