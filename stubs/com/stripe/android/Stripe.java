package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

/**
 * Stand-in for the Stripe card-tokenizing SDK (billing; not rebuilt here): every card is declined,
 * reported through the callback's onError on the main thread. No token is ever issued.
 */
public class Stripe {

    public Stripe() {
    }

    /**
     * The card and key are ignored; the real SDK sends them to Stripe's API.
     */
    public void createToken(Card card, String publishableKey, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Exception("Your card was declined."));
            }
        });
    }
}
