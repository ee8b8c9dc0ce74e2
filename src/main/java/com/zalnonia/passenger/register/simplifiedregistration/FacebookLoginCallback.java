/*
 * Handles the result of the Facebook login that the activity registers in initFacebook. A
 * successful login starts the Graph profile fetch. A login error reports both the missing-email
 * and missing-name codes to analytics. A cancelled login does nothing.
 */
package com.zalnonia.passenger.register.simplifiedregistration;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.Logger;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final SimplifiedRegisterActivity activity;

    FacebookLoginCallback(SimplifiedRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Logger.debug(SimplifiedRegisterActivity.LOG_TAG, "init facebook button success");
        // The profile arrives later, asynchronously, in GraphUserCallback.
        activity.fetchFacebookProfile();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        // 1: empty email, 2: empty name
        AnalyticsTracker.getInstance().facebookLoginFailedInfo(new int[]{1, 2});
    }
}
