/*
 * Creates a new Handler bound to the main thread's Looper on every call.
 */
package com.solrazo.passenger.d.threading;

import android.os.Handler;
import android.os.Looper;

public class HandlerProvider {

    public synchronized static Handler mainThreadHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
