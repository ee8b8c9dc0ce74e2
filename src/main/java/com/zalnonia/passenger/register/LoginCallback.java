/*
 * Handles the outcome of a Facebook login for EditProfileActivity. Success hides the Facebook
 * button and asks the activity to fetch the profile picture; cancel and error are only logged
 * under the activity's tag, leaving the button visible.
 */
package com.zalnonia.passenger.register;

import android.view.View;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.solrazo.passenger.preferences.Logger;

class LoginCallback implements FacebookCallback<LoginResult> {

    final EditProfileActivity activity;

    LoginCallback(EditProfileActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult result) {

        // hide the Facebook button
        activity.facebookButton.setVisibility(View.GONE);

        // fetch the profile picture
        activity.fetchProfilePicture();
    }

    @Override
    public void onCancel() {

        Logger.debug(EditProfileActivity.TAG, "Cancelled");
    }

    @Override
    public void onError(FacebookException error) {

        Logger.debug(EditProfileActivity.TAG, error.toString());
    }
}
