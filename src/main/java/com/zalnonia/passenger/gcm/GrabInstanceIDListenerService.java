/*
 * When the instance ID token is refreshed, starts GCMRegistrationService to fetch and register the
 * new token.
 */
package com.zalnonia.passenger.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GrabInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = GrabInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        GCMRegistrationService.start(this);
    }
}
