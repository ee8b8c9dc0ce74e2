/*
 * Starts one StandInServer for the whole class and stores a session id the server does not know.
 * It then calls the feature endpoint and waits on the event bus for the response. Finally it
 * checks that the response is flagged as a 401 authorization failure.
 */
package com.solrazo.passenger.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.model.PassengerFeatureResponse;
import com.squareup.otto.Subscribe;
import com.zalnonia.stub.server.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassengerAPIUnauthorizedTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Holds the last PassengerFeatureResponse the bus delivered; it stays null until one arrives.
     */
    public static class Listener {
        PassengerFeatureResponse response;

        @Subscribe
        public void onFeatures(PassengerFeatureResponse response) {
            this.response = response;
        }
    }

    @Test
    public void sessionTheServerDoesNotKnowPostsAnUnauthorizedResponse() throws Exception {
        UserPrefs2.getInstance().setSessionId("not-a-session");
        Listener listener = new Listener();
        EventBus.register(listener);
        try {
            PassengerAPI.getInstance().getPassengerFeatures(null);
            // Retrofit answers on the main looper once the server has replied.
            for (int i = 0; i < 200 && listener.response == null; i++) {
                // The wait is at most 200 rounds of 25 ms, about five seconds. Each round drains
                // the main looper so a queued callback can run and post the response.
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Unregistering in finally keeps this listener off the bus for later tests, even when
            // the wait throws.
            EventBus.unregister(listener);
        }
        // A null here means nothing arrived within the wait.
        assertNotNull(listener.response);
        assertEquals(Integer.valueOf(401), listener.response.getHttpStatus());
        assertTrue(listener.response.isAuthorizationError());
        assertFalse(listener.response.isSuccess());
        assertTrue(listener.response.isAccessTokenWrong());
    }
}
