/*
 * Retrofit callback for a vehicle-authorisation request. The constructor captures the make, model,
 * referral code, petrol and plate number. success marks the vehicle auth state PENDING in
 * DriverPrefs, writes those five values there and then posts the response; failure only posts a
 * response wrapping the RetrofitError.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchVehicleAuthResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Vehicle-auth callback; holds the submitted vehicle details so they are stored locally only after
 * the server accepts them.
 */
class HitchApplyVehicleAuthCallback implements Callback<HitchVehicleAuthResponse> {
	final GrabHitchAPI api;
	final String make;
	final String model;
	final String referralCode;
	final String petrol;
	final String plateNumber;

	/**
	 * Arguments are stored by position, so callers must pass them in exactly this order;
	 * referralCode sits between model and petrol.
	 */
	HitchApplyVehicleAuthCallback(GrabHitchAPI api, String make, String model, String referralCode, String petrol, String plateNumber) {
		this.api = api;
		this.make = make;
		this.model = model;
		this.referralCode = referralCode;
		this.petrol = petrol;
		this.plateNumber = plateNumber;
	}

	@Override
	public void success(HitchVehicleAuthResponse responses, Response response) {
		if (responses == null) {
			responses = new HitchVehicleAuthResponse();
		}
		responses.setResponse(response);
		// The state becomes PENDING and the details are stored before the event, so listeners
		// reading DriverPrefs see the new values.
		DriverPrefs.getInstance().setVehicleAuthState(DriverPrefs.AuthState.PENDING);
		DriverPrefs.getInstance().setVehicleMake(make);
		DriverPrefs.getInstance().setVehicleModel(model);
		DriverPrefs.getInstance().setReferralCode(referralCode);
		DriverPrefs.getInstance().setVehiclePetrol(petrol);
		DriverPrefs.getInstance().setVehiclePlateNumber(plateNumber);
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		// Unlike the success path, failure leaves the auth state and the stored vehicle details
		// unchanged. No error here, including an authorization error, alters the driver or
		// passenger flags.
		HitchVehicleAuthResponse response = new HitchVehicleAuthResponse();
		response.setResponse(error);
		EventBus.post(response);
	}
}
