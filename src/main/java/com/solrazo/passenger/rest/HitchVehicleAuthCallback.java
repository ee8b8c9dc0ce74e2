/*
 * Handles the answer to a vehicle authorization request. The constructor captures the request id
 * and the vehicle details the request was built from. A success writes those details to
 * DriverPrefs with the vehicle state set to PENDING, then posts. A failure posts only the error
 * and request id and leaves DriverPrefs unchanged. Either way exactly one HitchVehicleAuthResponse
 * reaches the EventBus.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchVehicleAuthResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Vehicle-auth callback that also records a local photo path and a request id.
 */
class HitchVehicleAuthCallback implements Callback<HitchVehicleAuthResponse> {
	final GrabHitchAPI api;
	final Long requestId;
	final String filePath;
	final String make;
	final String model;
	final String referralCode;
	final String petrol;
	final String plateNumber;

	/**
	 * Everything after requestId is a positional String; swapping make and model, for example, at
	 * the call site would store each under the other's key.
	 */
	HitchVehicleAuthCallback(GrabHitchAPI api, Long requestId, String filePath, String make, String model, String referralCode, String petrol, String plateNumber) {
		this.api = api;
		this.requestId = requestId;
		this.filePath = filePath;
		this.make = make;
		this.model = model;
		this.referralCode = referralCode;
		this.petrol = petrol;
		this.plateNumber = plateNumber;
	}

	@Override
	public void success(HitchVehicleAuthResponse responses, Response response) {
		// A null body is replaced so the request id and the event still go out.
		if (responses == null) {
			responses = new HitchVehicleAuthResponse();
		}
		responses.setResponse(response);
		// The requestId goes on the event in both branches, so a listener can tie the result to
		// its request.
		responses.setRequestId(requestId);
		// These are stored only on success and before posting; the avatar saved is filePath as
		// passed in.
		DriverPrefs.getInstance().setVehicleAuthState(DriverPrefs.AuthState.PENDING);
		DriverPrefs.getInstance().setVehicleAvatar(filePath);
		DriverPrefs.getInstance().setVehicleMake(make);
		DriverPrefs.getInstance().setVehicleModel(model);
		DriverPrefs.getInstance().setReferralCode(referralCode);
		DriverPrefs.getInstance().setVehiclePetrol(petrol);
		DriverPrefs.getInstance().setVehiclePlateNumber(plateNumber);
		// The post comes after the saves, so a subscriber that reads DriverPrefs already sees
		// PENDING and the new vehicle details.
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchVehicleAuthResponse response = new HitchVehicleAuthResponse();
		response.setResponse(error);
		response.setRequestId(requestId);
		EventBus.post(response);
	}
}
