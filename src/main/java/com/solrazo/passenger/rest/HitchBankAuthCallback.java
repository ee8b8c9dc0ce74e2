/*
 * Retrofit callback for a bank-authorisation request that keeps the submitted account and number
 * from construction. success posts the parsed body with its raw Response and then stores both
 * values in DriverPrefs. failure posts a response wrapping the RetrofitError, after resetting the
 * role flags on an authorization error. Exactly one HitchBankAuthResponse is posted per call.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchBankAuthResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the bank-authorisation call; the bank details given to the constructor are stored only
 * once the call succeeds.
 */
class HitchBankAuthCallback implements Callback<HitchBankAuthResponse> {
    final /* synthetic */ GrabHitchAPI this$0;
    final /* synthetic */ String val$bankAccount;
    final /* synthetic */ String val$bankNumber;

    /**
     * str becomes val$bankAccount and str2 becomes val$bankNumber; swapping the arguments would
     * store each value under the other setting.
     */
    HitchBankAuthCallback(GrabHitchAPI this$0, String str, String str2) {
        this.this$0 = this$0;
        this.val$bankAccount = str;
        this.val$bankNumber = str2;
    }

    @Override
    public void success(HitchBankAuthResponse hitchBankAuthResponse, Response response) {
        // A missing body is replaced so subscribers always get an event carrying the response.
        if (hitchBankAuthResponse == null) {
            hitchBankAuthResponse = new HitchBankAuthResponse();
        }
        hitchBankAuthResponse.setResponse(response);
        EventBus.post(hitchBankAuthResponse);
        // Bank details are saved only after the success event has been posted.
        DriverPrefs.getInstance().setBankAccount(this.val$bankAccount);
        DriverPrefs.getInstance().setBankNumber(this.val$bankNumber);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // Failure never has a parsed body, so a fresh response is built to carry the RetrofitError
        // to subscribers.
        HitchBankAuthResponse hitchBankAuthResponse = new HitchBankAuthResponse();
        hitchBankAuthResponse.setResponse(retrofitError);
        // An authorisation error clears both the driver and passenger flags before the event goes
        // out, so subscribers see the cleared state.
        if (hitchBankAuthResponse.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        EventBus.post(hitchBankAuthResponse);
    }
}
