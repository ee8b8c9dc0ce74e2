/*
 * Declares the form-encoded POST that uploads an ETA tracking JSON string as the payload field,
 * answered through an asynchronous callback.
 */
package com.solrazo.experiment.eta;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ITrackEtaAPI {

    @FormUrlEncoded
    @POST("/api/passenger/v2/data/eta")
    void submitETA(@Field("payload") String payload, Callback<Response> cb);

}
