/*
 * Reports the outcome of one file upload as a HitchUploadFileResponse on the EventBus, tagged with
 * the server file path and target given to the constructor. Those two strings are fixed per
 * instance, so each upload needs its own callback. A failure carries the RetrofitError instead of
 * the HTTP response and, unlike the auth callbacks, changes no role flags.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchUploadFileResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Posts one HitchUploadFileResponse per upload, whether it succeeds or fails.
 */
class HitchUploadFileCallback implements Callback<HitchUploadFileResponse> {
    final /* synthetic */ GrabHitchFileUploadAPI this$0;
    final /* synthetic */ String val$serverFilePath;
    final /* synthetic */ String val$target;

    /**
     * str becomes the server file path and str2 the target; swapping them at the call site would
     * label every event the wrong way round.
     */
    HitchUploadFileCallback(GrabHitchFileUploadAPI this$0, String str, String str2) {
        this.this$0 = this$0;
        this.val$serverFilePath = str;
        this.val$target = str2;
    }

    @Override
    public void success(HitchUploadFileResponse hitchUploadFileResponse, Response response) {
        // A missing body is replaced so an event is always posted.
        if (hitchUploadFileResponse == null) {
            hitchUploadFileResponse = new HitchUploadFileResponse();
        }
        hitchUploadFileResponse.setResponse(response);
        // Both paths attach the same path and target, so subscribers can match results to requests
        // either way.
        hitchUploadFileResponse.setFilePath(this.val$serverFilePath);
        hitchUploadFileResponse.setTarget(this.val$target);
        EventBus.post(hitchUploadFileResponse);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        HitchUploadFileResponse hitchUploadFileResponse = new HitchUploadFileResponse();
        hitchUploadFileResponse.setFilePath(this.val$serverFilePath);
        hitchUploadFileResponse.setTarget(this.val$target);
        hitchUploadFileResponse.setResponse(retrofitError);
        EventBus.post(hitchUploadFileResponse);
    }
}
