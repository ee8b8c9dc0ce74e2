/*
 * Retrofit declarations for wallet info, card add, delete and primary choice, and failed-payment
 * search and retry. Each is asynchronous, delivers its result to the Callback and sends the
 * caller's token in the Authorization header. Every call except addCardCallback takes msgID and
 * userType; addCardCallback sends a JSON body instead. Reads and the delete put their values in
 * the query string, while setPrimaryCard and payFailedPayment send form fields.
 */
package com.solrazo.passenger.rest.service;

import com.solrazo.passenger.rest.model.gm.FailedPaymentResponse;
import com.solrazo.passenger.rest.model.gm.RetryPaymentResponse;
import com.solrazo.passenger.rest.model.grabwallet.AddCardReqResponse;
import com.solrazo.passenger.rest.model.grabwallet.AddCardResponse;
import com.solrazo.passenger.rest.model.grabwallet.DeleteCardResponse;
import com.solrazo.passenger.rest.model.grabwallet.GrabWalletAddCardRequest;
import com.solrazo.passenger.rest.model.grabwallet.SetPrimaryCardResponse;
import com.solrazo.passenger.rest.model.grabwallet.WalletInfoResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface IGrabWalletAPI {
    /**
     * countryCode goes in the query beside msgID and userType; getAddCardRequest takes the same
     * three values.
     */
    @GET("/v1/wallet/info/")
    void getPaymentMainPageInfo(
        @Header("Authorization") final String authorization,
        @Query("msgID") final String msgID,
        @Query("userType") final String userType,
        @Query("countryCode") final String countryCode,
        final Callback<WalletInfoResponse> callback
    );

    @GET("/v1/wallet/fund/creditcard/add/request/")
    void getAddCardRequest(
        @Header("Authorization") final String authorization,
        @Query("msgID") final String msgID,
        @Query("userType") final String userType,
        @Query("countryCode") final String countryCode,
        final Callback<AddCardReqResponse> callback
    );

    /**
     * The fixed Content-Type header labels the body as JSON; the request object is serialized by
     * the RestAdapter's converter.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/v1/wallet/fund/creditcard/add/callback/")
    void addCardCallback(
        @Header("Authorization") final String authorization,
        @Body final GrabWalletAddCardRequest body,
        final Callback<AddCardResponse> callback
    );

    /**
     * Everything rides in the query string, since this DELETE declares no body.
     */
    @DELETE("/v1/wallet/fund/creditcard/delete/")
    void deleteCard(
        @Header("Authorization") final String authorization,
        @Query("msgID") final String msgID,
        @Query("cardID") final String cardID,
        @Query("userType") final String userType,
        final Callback<DeleteCardResponse> callback
    );

    /**
     * Form-encoded PUT, so msgID, cardID and userType go in the body, unlike deleteCard, which
     * sends the same kind of values in the query.
     */
    @FormUrlEncoded
    @PUT("/v1/wallet/fund/creditcard/setprimary/")
    void setPrimaryCard(
        @Header("Authorization") final String authorization,
        @Field("msgID") final String msgID,
        @Field("cardID") final String cardID,
        @Field("userType") final String userType,
        final Callback<SetPrimaryCardResponse> callback
    );

    /**
     * Takes only msgID and userType as query values.
     */
    @GET("/v1/booking/failedpayment/search/")
    void getFailedPayments(
        @Header("Authorization") final String authorization,
        @Query("msgID") final String msgID,
        @Query("userType") final String userType,
        final Callback<FailedPaymentResponse> callback
    );

    /**
     * paymentTypeID is a form field sent with msgID and userType.
     */
    @FormUrlEncoded
    @POST("/v1/booking/failedpayment/retry/")
    void payFailedPayment(
        @Header("Authorization") final String authorization,
        @Field("msgID") final String msgID,
        @Field("userType") final String userType,
        @Field("paymentTypeID") final String paymentTypeID,
        final Callback<RetryPaymentResponse> callback
    );
}
