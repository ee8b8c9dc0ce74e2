/*
 * Retrofit callback for a bank-authorisation request that turns every outcome into one
 * HitchBankAuthResponse on the EventBus. success wraps the body with the raw Response, posts it,
 * then writes the account and number held since construction into DriverPrefs. failure wraps the
 * RetrofitError and posts it.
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
 * Bank-auth callback; keeps the submitted account and number so they are stored locally only after
 * a successful call.
 */
class HitchApplyBankAuthCallback implements Callback<HitchBankAuthResponse> {
	final GrabHitchAPI api;
	final String bankAccount;
	final String bankNumber;

	HitchApplyBankAuthCallback(GrabHitchAPI api, String bankAccount, String bankNumber) {
		this.api = api;
		this.bankAccount = bankAccount;
		this.bankNumber = bankNumber;
	}

	@Override
	public void success(HitchBankAuthResponse responses, Response response) {
		// A null body is replaced with an empty response so subscribers still receive an event
		// carrying the raw Response.
		if (responses == null) {
			responses = new HitchBankAuthResponse();
		}
		responses.setResponse(response);
		EventBus.post(responses);
		// Runs after the post, so the stored bank details change only once the event has been
		// handed to the EventBus.
		DriverPrefs.getInstance().setBankAccount(bankAccount);
		DriverPrefs.getInstance().setBankNumber(bankNumber);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchBankAuthResponse response = new HitchBankAuthResponse();
		response.setResponse(error);
		// Authorization errors clear both role flags; bank details are not stored on any failure.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
