/*
 * Two shared timeouts, each 150 seconds, stored as 150000 milliseconds.
 */
package com.solrazo.passenger;

import java.util.concurrent.TimeUnit;

public final class Timeouts {
    public static final long timeoutMillis = TimeUnit.SECONDS.toMillis(150L);
    public static final long retryTimeoutMillis = TimeUnit.SECONDS.toMillis(150L);
}
