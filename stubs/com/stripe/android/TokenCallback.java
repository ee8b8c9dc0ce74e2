package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Stand-in for the Stripe SDK's token callback (billing; not rebuilt here).
 */
public abstract class TokenCallback {
    public abstract void onSuccess(Token token);

    public abstract void onError(Exception error);
}
