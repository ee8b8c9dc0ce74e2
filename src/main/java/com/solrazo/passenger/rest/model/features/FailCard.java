/*
 * Per-country setting that pairs an attempt count with a delay in milliseconds.
 * FeatureResponse.getFailCard parses the raw JSON held by the base class into CountryFailCard,
 * whose fields stay 0 when missing.
 */
package com.solrazo.passenger.rest.model.features;

import com.solrazo.passenger.preferences.GsonHolder;

public class FailCard extends EnabledCountries {

    public static final class CountryFailCard {
        private int retryAttempts;
        private long delayInMillis;

        public int getRetryAttempts() {
            return retryAttempts;
        }

        public long getDelayInMillis() {
            return delayInMillis;
        }

        public String toString() {
            return GsonHolder.getGson().toJson(this);
        }
    }

}
