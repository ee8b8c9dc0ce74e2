/*
 * Retrofit declarations for the hitch service: user registration and info, bookings and their
 * pickup, arrival, drop-off, cancel and rating steps, plans and their candidate bookings, wallet
 * journals and cash-out, verification submissions, and error reports. Each method is asynchronous:
 * Retrofit sends the request and hands the parsed response or the failure to the Callback. Every
 * call sends the caller's session token in the x-mts-ssid header, and many also pass a taxiTypeID.
 * GETs carry query, path and query-map values, form-encoded calls put their values in the body,
 * and the multipart calls send image files as parts alongside text.
 */
package com.solrazo.passenger.rest.service;

import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchFaceBookFriend;
import com.solrazo.passenger.model.HitchPlan;
import com.solrazo.passenger.rest.model.hitch.HitchBankAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCancelBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCancelPlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCashOutJournalResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCashOutResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCreateBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCreatePlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchEditPlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchErrorReportResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetCandidatesResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetUploadUrlResponse;
import com.solrazo.passenger.rest.model.hitch.HitchInsuranceAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchLicenseAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchNricAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchRatingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchRegisterUserResponse;
import com.solrazo.passenger.rest.model.hitch.HitchTermsAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchTrackingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUserInfoResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUserTrackingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchVehicleAuthResponse;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public interface IGrabHitchAPI {
    /**
     * Form-encoded POST creating the user record; every profile value, from fbId to ageRange, is a
     * String, so the caller decides its exact format.
     */
    @FormUrlEncoded
    @POST("/user")
    void registerUser(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("fbId") final String fbId,
        @Field("name") final String name,
        @Field("email") final String email,
        @Field("gender") final String gender,
        @Field("ageRange") final String ageRange,
        final Callback<HitchRegisterUserResponse> callback
    );

    /**
     * The map's entries are appended as extra query parameters after taxiTypeID, so callers can
     * add filters without changing this signature.
     */
    @GET("/user")
    void getUserInfo(
        @Header("x-mts-ssid") final String authorization,
        @Query("taxiTypeID") final String taxiTypeID,
        @QueryMap Map<String, String> map,
        final Callback<HitchUserInfoResponse> callback
    );

    /**
     * The id fills the {id} segment, so "42" gives /user/42/mutual; the body is a bare JSON array
     * mapped to a list of friend objects, not a wrapper response.
     */
    @GET("/user/{id}/mutual")
    void getMutualFriend(
        @Header("x-mts-ssid") final String authorization,
        @Path("id") final String id,
        @Query("token") String token,
        @QueryMap Map<String, String> map,
        final Callback<List<HitchFaceBookFriend>> callback
    );

    /**
     * Primitive fields can never be null, so passengerCount, the coordinates, pickUpTime,
     * sameGender, bookingFare and bookingDistance are always sent. Booleans go as "true" or
     * "false" and doubles through Double.toString, so 1.3 is sent as "1.3" but 0.0001 as "1.0E-4".
     * bookingDistance is an int, so any fraction is dropped before the call.
     */
    @FormUrlEncoded
    @POST("/bookings")
    void createBooking(
        @Header("x-mts-ssid") final String authorization,
        @Field("passengerCount") final int numPassenger,
        @Field("paymentTypeId") final String paymentType,
        @Field("pickUpTime") final long pickUpTime,
        @Field("pickUpKeywords") final String pickUpKeywords,
        @Field("pickUpAddress") final String pickUpAddress,
        @Field("pickUpLatitude") final double pickUpLatitude,
        @Field("pickUpLongitude") final double pickUpLongitude,
        @Field("dropOffKeywords") final String dropOffKeywords,
        @Field("dropOffAddress") final String dropOffAddress,
        @Field("dropOffLatitude") final double dropOffLatitude,
        @Field("dropOffLongitude") final double dropOffLongitude,
        @Field("bookingTaxiTypeId") final String bookingTaxiTypeId,
        @Field("bookingCurrency") final String bookingCurrency,
        @Field("bookingNotes") final String bookingNotes,
        @Field("source") final String source,
        @Field("sameGender") final boolean sameGender,
        @Field("bookingFare") final double bookingFare,
        @Field("bookingDistance") final int bookingDistance,
        final Callback<HitchCreateBookingResponse> callback
    );

    /**
     * Loads one booking by the code in the path; the map adds query parameters, and the body is
     * parsed straight into HitchBooking with no wrapper.
     */
    @GET("/booking/{code}")
    void getBooking(
        @Header("x-mts-ssid") final String authorization,
        @Path("code") final String code,
        @QueryMap final Map<String, String> map,
        final Callback<HitchBooking> callback
    );

    //-- Tracking part--//
    @GET("/booking/{code}/tracking")
    void tracking(
        @Header("x-mts-ssid") final String authorization,
        @Path("code") final String code,
        @QueryMap final Map<String, String> map,
        final Callback<HitchTrackingResponse> callback
    );

    /**
     * The as and isDone values are passed through as query filters; isDone is a primitive, so it
     * is always present as "true" or "false".
     */
    @GET("/bookings")
    void getBookings(
        @Header("x-mts-ssid") final String authorization,
        @Query("taxiTypeID") final String taxiTypeId,
        @Query("as") final String as,
        @Query("isDone") final boolean isDone,
        final Callback<List<HitchBooking>> callback
    );

    /**
     * Booking code in the path, current lat and lon as form fields in a PUT, and the updated
     * booking as the result; sendIamHere and sendDropOff repeat this shape with only the last
     * segment changed.
     */
    @FormUrlEncoded
    @PUT("/booking/{bookingCode}/pickup")
    void sendPickUp(
        @Header("x-mts-ssid") final String authorization,
        @Path("bookingCode") final String code,
        @Field("lat") final double lat,
        @Field("lon") final double lon,
        final Callback<HitchBooking> callback
    );

    /**
     * Same request shape as sendPickUp, with the imhere segment.
     */
    @FormUrlEncoded
    @PUT("/booking/{bookingCode}/imhere")
    void sendIamHere(
        @Header("x-mts-ssid") final String authorization,
        @Path("bookingCode") final String code,
        @Field("lat") final double lat,
        @Field("lon") final double lon,
        final Callback<HitchBooking> callback
    );

    /**
     * Same shape with the dropoff segment; the three steps are separate endpoints, so nothing in
     * this interface enforces the order they are called in.
     */
    @FormUrlEncoded
    @PUT("/booking/{bookingCode}/dropoff")
    void sendDropOff(
        @Header("x-mts-ssid") final String authorization,
        @Path("bookingCode") final String code,
        @Field("lat") final double lat,
        @Field("lon") final double lon,
        final Callback<HitchBooking> callback
    );

    /**
     * reason is a primitive int, so it is always sent, alongside the free text in the custom
     * field.
     */
    @FormUrlEncoded
    @PUT("/booking/{bookingCode}/cancel")
    void cancelBooking(
        @Header("x-mts-ssid") final String authorization,
        @Path("bookingCode") final String code,
        @Field("reason") final int reason,
        @Field("custom") final String customReason,
        final Callback<HitchCancelBookingResponse> callback
    );

    /**
     * No range is declared for rating, so whatever int the caller passes is posted as is.
     */
    @FormUrlEncoded
    @POST("/booking/{bookingCode}/rating")
    void rating(
        @Header("x-mts-ssid") final String authorization,
        @Path("bookingCode") final String code,
        @Field("rating") final int rating,
        final Callback<HitchRatingResponse> callback
    );

    /**
     * Form-encoded POST of an error report made of eight String fields, from hardware through
     * phoneNumber; none is a primitive, so the caller formats each one.
     */
    @FormUrlEncoded
    @POST("/user/errors")
    void error(
        @Header("x-mts-ssid") final String authorization,
        @Field("hardware") final String hardware,
        @Field("platform") final String platform,
        @Field("app") final String app,
        @Field("errorSource") final String errorSource,
        @Field("errorInfo") final String errorInfo,
        @Field("networkType") final String networkType,
        @Field("spot") final String spot,
        @Field("phoneNumber") final String phoneNumber,
        final Callback<HitchErrorReportResponse> callback
    );

    /**
     * Start and end each take keywords, address and coordinates; seatNumber and schedule are ints
     * and startTime a long, so all three are always sent in decimal form.
     */
    @FormUrlEncoded
    @POST("/plan")
    void createPlan(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("startKeywords") final String startKeywords,
        @Field("startAddress") final String startAddress,
        @Field("startLat") final double startLat,
        @Field("startLon") final double startLon,
        @Field("endKeywords") final String endKeywords,
        @Field("endAddress") final String endAddress,
        @Field("endLat") final double endLat,
        @Field("endLon") final double endLon,
        @Field("source") final String source,
        @Field("seatNumber") final int seatNumber,
        @Field("sameGender") final boolean sameGender,
        @Field("notes") final String notes,
        @Field("schedule") final int schedule,
        @Field("startTime") final long startTime,
        @Field("type") final String type,
        final Callback<HitchCreatePlanResponse> callback
    );

    /**
     * Same fields as createPlan, but POSTed to /plan/{id}; the int id fills the path, not the
     * body, so 7 gives /plan/7, and the reply is parsed as HitchEditPlanResponse.
     */
    @FormUrlEncoded
    @POST("/plan/{id}")
    void editPlan(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("startKeywords") final String startKeywords,
        @Field("startAddress") final String startAddress,
        @Field("startLat") final double startLat,
        @Field("startLon") final double startLon,
        @Field("endKeywords") final String endKeywords,
        @Field("endAddress") final String endAddress,
        @Field("endLat") final double endLat,
        @Field("endLon") final double endLon,
        @Field("source") final String source,
        @Field("seatNumber") final int seatNumber,
        @Field("sameGender") final boolean sameGender,
        @Field("notes") final String notes,
        @Field("schedule") final int schedule,
        @Field("startTime") final long startTime,
        @Path("id") final int id,
        @Field("type") final String type,
        final Callback<HitchEditPlanResponse> callback
    );

    /**
     * accuracy, bearing and speed are floats converted with Float.toString, so 12.5f is sent as
     * "12.5"; lat and lon are doubles.
     */
    @FormUrlEncoded
    @PUT("/user/tracking")
    void userTracking(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("lat") final double lat,
        @Field("lon") final double lon,
        @Field("accuracy") final float accuracy,
        @Field("bearing") final float bearing,
        @Field("speed") final float speed,
        final Callback<HitchUserTrackingResponse> callback
    );

    /**
     * Filters by taxiTypeID and state and returns a bare JSON array of plans.
     */
    @GET("/plans")
    void getMyPlans(
        @Header("x-mts-ssid") final String authorization,
        @Query("taxiTypeID") final String taxiTypeId,
        @Query("state") final String state,
        final Callback<List<HitchPlan>> callback
    );

    /**
     * The planID fills the path while a separate id is sent as a form field, so the caller
     * supplies both values.
     */
    @FormUrlEncoded
    @PUT("/plan/{id}")
    void cancelPlan(
        @Header("x-mts-ssid") final String authorization,
        @Path("id") final String planID,
        @Field("id") final String id,
        final Callback<HitchCancelPlanResponse> callback
    );

    /**
     * page and count are ints and always sent, so page 2 with count 10 adds page=2&count=10. The
     * plan id here is an int under /plans, while getNextCandidate takes a String id under /plan.
     */
    @GET("/plans/{id}/candidates")
    void getCandidates(
        @Header("x-mts-ssid") final String authorization,
        @Path("id") final int planId,
        @Query("type") final String as,
        @Query("page") final int page,
        @Query("count") final int count,
        @Query("bookingCode") final String bookingCode,
        @Query("taxiTypeID") final String taxiTypeID,
        @Query("pickupDate") final long pickupDate,
        final Callback<HitchGetCandidatesResponse> callback
    );

    /**
     * Sends bookingCode as a query value and parses the body straight into HitchBooking.
     */
    @GET("/plan/{id}/candidate")
    void getNextCandidate(
        @Header("x-mts-ssid") final String authorization,
        @Path("id") final String planId,
        @Query("bookingCode") final String bookingCode,
        final Callback<HitchBooking> hitchBooking
    );

    /**
     * PUT to the booking's grab segment carrying the int planID as a form field; the result is the
     * booking itself.
     */
    @FormUrlEncoded
    @PUT("/booking/{bookingCode}/grab")
    void grabBooking(
        @Header("x-mts-ssid") final String authorization,
        @Path("bookingCode") final String bookingCode,
        @Field("planID") final int planId,
        final Callback<HitchBooking> hitchBooking
    );

    /**
     * Like getUserInfo, the map's entries become extra query parameters next to taxiTypeID.
     */
    @GET("/user/wallet")
    void getCashOutJournals(
        @Header("x-mts-ssid") final String authorization,
        @Query("taxiTypeID") final String taxiTypeID,
        @QueryMap Map<String, String> map,
        final Callback<HitchCashOutJournalResponse> callback
    );

    /**
     * amount is a double sent through Double.toString, so 25 becomes "25.0"; currency is passed as
     * given.
     */
    @FormUrlEncoded
    @POST("/user/wallet/cashout")
    void cashOut(
        @Header("x-mts-ssid") final String authorization,
        @Field("currency") final String currency,
        @Field("amount") final double amount,
        final Callback<HitchCashOutResponse> callback
    );

    /**
     * Multipart POST: frontImg and backImg are file parts sent with their TypedFile MIME types,
     * and name, number and nationality go as separate text parts.
     */
    @Multipart
    @POST("/auth/nric")
    void nricAuth(
        @Header("x-mts-ssid") final String authorization,
        @Part("taxiTypeID") final String taxiTypeID,
        @Part("frontImg") final TypedFile fornt,
        @Part("backImg") final TypedFile back,
        @Part("nricName") final String nriName,
        @Part("nricNo") final String nricNo,
        @Part("nationality") final String nationality,
        final Callback<HitchNricAuthResponse> callback
    );

    /**
     * agree is a String rather than a boolean, so the caller chooses its exact text.
     */
    @FormUrlEncoded
    @POST("/auth/terms")
    void termsAuth(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("agree") final String agree,
        final Callback<HitchTermsAuthResponse> callback
    );

    /**
     * Multipart upload of three images, front, back and selfie, as file parts beside taxiTypeID.
     */
    @Multipart
    @POST("/auth/license")
    void licenseAuth(
        @Header("x-mts-ssid") final String authorization,
        @Part("taxiTypeID") final String taxiTypeID,
        @Part("frontImg") final TypedFile front,
        @Part("backImg") final TypedFile back,
        @Part("selfieImg") final TypedFile selfie,
        final Callback<HitchLicenseAuthResponse> callback
    );

    /**
     * expiryDate is a plain String, so its format is fixed by the caller; the insurance image goes
     * as a file part.
     */
    @Multipart
    @POST("/auth/insurance")
    void insuranceAuth(
        @Header("x-mts-ssid") final String authorization,
        @Part("taxiTypeID") final String taxiTypeID,
        @Part("insuranceImg") final TypedFile insuranceImg,
        @Part("insurerName") final String insurerName,
        @Part("policyNumber") final String policyNumber,
        @Part("expiryDate") final String expiryDate,
        final Callback<HitchInsuranceAuthResponse> callback
    );

    /**
     * Requests upload URLs for the given targetAndSuffix and returns a bare JSON array of
     * UploadUrl items.
     */
    @GET("/files/getUploadURL")
    void getUploadUrl(
        @Header("x-mts-ssid") final String authorization,
        @Query("taxiTypeID") final String taxiTypeID,
        @Query("targetAndSuffix") final String targetAndSuffix,
        final Callback<List<HitchGetUploadUrlResponse.UploadUrl>> callback
    );

    /**
     * Multipart POST of one vehicle image plus make, model, referralCode, petrol and plateNumber
     * as text parts.
     */
    @Multipart
    @POST("/auth/vehicle")
    void vehicleAuth(
        @Header("x-mts-ssid") final String authorization,
        @Part("taxiTypeID") final String taxiTypeID,
        @Part("vehicleImg") final TypedFile vehicleImg,
        @Part("make") final String make,
        @Part("model") final String model,
        @Part("referralCode") final String referralCode,
        @Part("petrol") final String petrol,
        @Part("plateNumber") final String plateNumber,
        final Callback<HitchVehicleAuthResponse> callback
    );

    /**
     * Form-encoded POST of bank details as three String fields.
     */
    @FormUrlEncoded
    @POST("/auth/bank")
    void bankAuth(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("bankID") final String bankID,
        @Field("bankAccount") final String bankAccount,
        @Field("bankNumber") final String bankNumber,
        final Callback<HitchBankAuthResponse> callback
    );

    /**
     * Same fields and response type as termsAuth, posted under the /v2 prefix.
     */
    @FormUrlEncoded
    @POST("/v2/auth/terms")
    void applyTermsAuth(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("agree") final String agree,
        final Callback<HitchTermsAuthResponse> callback
    );

    /**
     * Same fields and response type as bankAuth, under /v2.
     */
    @FormUrlEncoded
    @POST("/v2/auth/bank")
    void applyBankAuth(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("bankID") final String bankID,
        @Field("bankAccount") final String bankAccount,
        @Field("bankNumber") final String bankNumber,
        final Callback<HitchBankAuthResponse> callback
    );

    /**
     * Unlike the multipart licenseAuth, this form-encoded call sends five image values as plain
     * String fields with no file data, including the nrc front and back images.
     */
    @FormUrlEncoded
    @POST("/v2/auth/license")
    void applyLicenseAuth(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("nrcFrontImg") final String nrcFrontImgLocation,
        @Field("nrcBackImg") final String nrcBackImgLocation,
        @Field("licenseFrontImg") final String licenseFrontImgLocation,
        @Field("licenseBackImg") final String licenseBackImgLocation,
        @Field("licenseSelfieImg") final String licenseSelfieImgLocation,
        final Callback<HitchLicenseAuthResponse> callback
    );

    /**
     * Same text fields as vehicleAuth, but vehicleImg is a String form field rather than a file
     * part, and the request is form-encoded rather than multipart.
     */
    @FormUrlEncoded
    @POST("/v2/auth/vehicle")
    void applyVehicleAuth(
        @Header("x-mts-ssid") final String authorization,
        @Field("taxiTypeID") final String taxiTypeID,
        @Field("vehicleImg") final String vehicleImg,
        @Field("make") final String make,
        @Field("model") final String model,
        @Field("referralCode") final String referralCode,
        @Field("petrol") final String petrol,
        @Field("plateNumber") final String plateNumber,
        final Callback<HitchVehicleAuthResponse> callback
    );
}
