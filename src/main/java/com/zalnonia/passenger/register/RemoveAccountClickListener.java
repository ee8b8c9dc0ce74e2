/*
 * Signs the user out and wipes local account state when the dialog button is clicked, then returns
 * to the registration screen. The steps run in order: reset push registration, Facebook logout,
 * then clear corporate info, session id, promo code, user and driver preferences, and the
 * activation flags. After that a RemoveAccountTask is executed, a toast confirms, the activity
 * finishes and the simplified registration screen is started.
 */
package com.zalnonia.passenger.register;

import android.content.DialogInterface;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.grabbike.passenger.R;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.grabbiz.CorporateManager;
import com.zalnonia.passenger.gcm.GCMRegistrationService;
import com.zalnonia.passenger.register.simplifiedregistration.SimplifiedRegisterActivity;

class RemoveAccountClickListener implements DialogInterface.OnClickListener {

    final EditProfileActivity activity;

    RemoveAccountClickListener(EditProfileActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        GCMRegistrationService.resetRegistration();
        
        LoginManager.getInstance().logOut();

        //  clear corp info
        CorporateManager.getInstance().clear(activity);

        //  clear passenger preferences
        PreferenceHelper.clearSessionId(activity);

        PreferenceHelper.clearUserPromoCode(activity);
        UserPrefs2.getInstance().clear();
        UserPrefs.getInstance().clear();

        //  clear driver information
        DriverPrefs.getInstance().deleteDriverPrefFiles(activity);

        // clear the activation preferences as well
        PreferenceHelper.setActivationCodeResent(activity, false);
        // Every activation flag is set back to false so the next registration starts its SMS and
        // voice activation steps over.
        PreferenceHelper.setHasSmsActivation(activity, false);
        PreferenceHelper.setSmsActivationRequested(activity, false);
        PreferenceHelper.setHasVoiceActivation(activity, false);
        PreferenceHelper.setVoiceActivationRequested(activity, false);      
        // Sets the activation code wait time back to 45000.
        PreferenceHelper.setActivationCodeWaitTime(activity, 45000L);
        
        (new RemoveAccountTask(activity)).execute();

        Toast.makeText(activity, activity.getString(R.string.remove_account_ok), Toast.LENGTH_SHORT).show();

        // launch the registration screen
        activity.finish();
        // Starts registration using this activity as the context right after finish, since finish
        // does not destroy the activity at once.
        SimplifiedRegisterActivity.start(activity, false);
    }
}
