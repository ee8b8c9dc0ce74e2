package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager. In the SDK it routes the sign-in screen's
 * activity result to the registered callbacks; the stand-in login opens no screen and answers the
 * callbacks registered through LoginManager itself, so there is no result to route here.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK returns true for requests it handles.
                    return false;
                }
            };
        }
    }
}
