package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInAccount;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. No Facebook screen opens: a sign-in completes on
 * the main thread with the account given to StandInAccount (the token becomes the current one and
 * the callback registered last gets onSuccess), or, when no account is given, the callback gets
 * onCancel, as when the user backs out.
 */
public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callbackManager is ignored: in the SDK, results reach the callback through the
     * CallbackManager from onActivityResult, but here logIn calls the callback itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = StandInAccount.signIn(permissions);
                if (token != null) {
                    AccessToken.setCurrentAccessToken(token);
                }
                if (callback == null) {
                    return;
                }
                if (token == null) {
                    callback.onCancel();
                } else {
                    // Unlike the SDK, which narrows the recent sets to the permissions asked for
                    // in this sign-in, the token's whole granted and declined sets are passed on.
                    callback.onSuccess(new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions()));
                }
            }
        });
    }
}
