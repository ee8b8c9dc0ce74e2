package com.zalnonia.passenger.register;

import android.view.View;

import com.facebook.login.z;
import com.facebook.o;
import com.facebook.r;
import com.solrazo.passenger.preferences.Logger;

/**
 * Holds the activity strongly and changes its views, so it must only run while the activity
 * exists.
 */
class LoginCallback implements o<z> {

    final EditProfileActivity activity;

    LoginCallback(EditProfileActivity activity) {

        this.activity = activity;
    }

    @Override
    public void a(z result) {

        // hide the Facebook button
        activity.facebookButton.setVisibility(View.GONE);

        // fetch the profile picture
        activity.fetchProfilePicture();
    }

    @Override
    public void g_() {

        // Only logged; the button and the profile picture stay as they were.
        Logger.debug(EditProfileActivity.TAG, "Cancelled");
    }

    @Override
    public void a(r error) {

        Logger.debug(EditProfileActivity.TAG, error.toString());
    }
}
