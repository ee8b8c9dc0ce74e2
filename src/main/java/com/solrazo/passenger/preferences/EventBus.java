/*
 * Static wrapper around one Otto Bus that delivers every posted event on the main thread. Posts
 * made on the main looper go straight to the bus. Posts from other threads are wrapped in
 * EventPoster and queued on the main-thread handler, so they are delivered later and in queue
 * order. ThreadEnforcer.ANY turns off Otto's own thread check, which register and unregister rely
 * on. Null events are dropped without logging.
 */
package com.solrazo.passenger.preferences;

import android.os.Handler;
import android.os.Looper;

import com.solrazo.passenger.d.threading.HandlerProvider;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class EventBus {

    private final static Bus bus = new Bus(ThreadEnforcer.ANY);
    private final static Handler mainHandler = HandlerProvider.mainThreadHandler();
    private static final String TAG = EventBus.class.getSimpleName();

    public static void post(final Object event) {
        if (event != null) {
            Logger.debug(TAG, "post: " + event.toString());

            // Looper.myLooper() is null on threads without a looper, so the null check must come
            // before equals.
            final Looper callerLooper = Looper.myLooper();
            final Looper mainLooper = Looper.getMainLooper();
            if (callerLooper != null && callerLooper.equals(mainLooper)) {
                bus.post(event);
            } else {
                // We'll run it in the main thread
                mainHandler.post(new EventPoster(event));
            }
        }
    }

    public static void register(Object object) {
        // Calling toString on a null object throws here, before the call reaches Otto.
        Logger.debug(TAG, "register: " + object.toString());
        bus.register(object);
    }

    public static void unregister(Object object) {
        Logger.debug(TAG, "unregister: " + object.toString());
        bus.unregister(object);
    }

    private EventBus() { }

    /**
     * Holds the event until the main handler runs it, then posts it on the shared bus.
     */
    private static final class EventPoster implements Runnable {

        private final Object event;

        public EventPoster(Object event) {
            this.event = event;
        }

        @Override
        public void run() {
            bus.post(event);
        }
    }

}
