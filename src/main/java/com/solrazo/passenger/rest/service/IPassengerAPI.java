/*
 * Declares the passenger app's HTTP API as a Retrofit 1 interface. Each method describes one
 * request under /api/passenger, and Retrofit's RestAdapter generates the implementation that sends
 * it and converts the response body into the declared model type. Almost every method returns void
 * and takes a Callback as its last argument, so the request runs asynchronously and the result or
 * error arrives in that callback. Calls tied to a logged-in passenger send the session id in the
 * x-mts-ssid header. The registration, activation, announcement, nearby-driver, supply-pooling and
 * referral-check calls send no session header. Many methods also take a Map whose entries are
 * added to the form or query as optional extra parameters.
 */
package com.solrazo.passenger.rest.service;

import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.CancelBooking;
import com.solrazo.passenger.model.Driver;
import com.solrazo.passenger.model.RateDriverMCQ;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.model.AnnouncementResponse;
import com.solrazo.passenger.rest.model.CancelBookingResponse;
import com.solrazo.passenger.rest.model.CompleteBookingResponse;
import com.solrazo.passenger.rest.model.CreateBookingResponse;
import com.solrazo.passenger.rest.model.DefaultResponse;
import com.solrazo.passenger.rest.model.EditBookingTagResponse;
import com.solrazo.passenger.rest.model.EstimatedFareResponse;
import com.solrazo.passenger.rest.model.GetReferralCodeResponse;
import com.solrazo.passenger.rest.model.LocateDriverResponse;
import com.solrazo.passenger.rest.model.NearbyTaxiDriver;
import com.solrazo.passenger.rest.model.PassengerFeatureResponse;
import com.solrazo.passenger.rest.model.PendingBookingResponse;
import com.solrazo.passenger.rest.model.ProfileActivationResponse;
import com.solrazo.passenger.rest.model.ProfileCompleteEditResponse;
import com.solrazo.passenger.rest.model.ProfileEditResponse;
import com.solrazo.passenger.rest.model.ProfileRegisterResponse;
import com.solrazo.passenger.rest.model.RateDriverResponse;
import com.solrazo.passenger.rest.model.RequestProfileActivationCallResponse;
import com.solrazo.passenger.rest.model.RequestProfileActivationSmsResponse;
import com.solrazo.passenger.rest.model.SendingPaxLocUpdateResponse;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.solrazo.passenger.rest.model.VerifyPromoCodeResponse;
import com.solrazo.passenger.rest.model.VerifyReferralCodeResponse;
import com.solrazo.passenger.rest.model.cancelbooking.CancelReasonEntity;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.solrazo.passenger.rest.model.gw.Corporate;
import com.solrazo.passenger.rest.model.profile.ProfileActivationMethodResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface IPassengerAPI {
    /**
     * Needs no session, because it is used before a profile exists. It returns the activation
     * methods offered for the given country code.
     */
    @GET("/api/passenger/v2/profiles/activationmethods")
    public void getProfileActivationMethods(@Query("countryCode")            String countryCode,
                                            Callback<ProfileActivationMethodResponse> callback);

    /**
     * Starts sign-up without a session header. Each named field is form-encoded, and a null value
     * such as a missing referralCode or facebookAccessToken is dropped from the body. The params
     * map adds any further fields.
     */
    @FormUrlEncoded
    @POST("/api/passenger/v2/profiles/register")
    public void registerProfile(@Field("phoneNumber")             String phoneNumber,
                                @Field("countryCode")             String countryCode,
                                @Field("name")                    String name,
                                @Field("email")                   String email,
                                @Field("referralCode")            String referralCode,
                                @Field("facebookAccessToken")     String facebookAccessToken,
                                @Field("appSource")               String appSource,
                                @FieldMap                         Map<String, String> params,
                                Callback<ProfileRegisterResponse> callback);

    /**
     * Sends the activation code together with the same countryCode and phoneNumber pair used at
     * registration. This pair is how the server identifies the profile, since no session header is
     * sent.
     */
    @FormUrlEncoded
    @POST("/api/passenger/v2/profiles/activate")
    public void activateProfile(@Field("countryCode")                String countryCode,
                                @Field("phoneNumber")                String phoneNumber,
                                @Field("activationCode")             String activationCode,
                                @Field("appSource")                  String appSource,
                                Callback<ProfileActivationResponse>  profileActivationResponseCallback);

    /**
     * This overload sends the device coordinates, so the v2 endpoint can choose announcements by
     * location. Both doubles are always present in the query.
     */
    @GET("/api/passenger/v2/applications/announcements")
    public void getAnnouncement(@Query("latitude")   double latitude,
                                @Query("longitude")  double longitude,
                                Callback<AnnouncementResponse> callback);

    /**
     * This overload has no arguments besides the callback. It targets the older v1 users path
     * rather than the v2 applications path used by the location-based overload.
     */
    @GET("/api/passenger/v1/users/getannouncement")
    public void getAnnouncement(Callback<AnnouncementResponse> callback);

    /**
     * Application-wide feature list, requested with no session or location. getPassengerFeatures
     * is the per-passenger variant that does send them.
     */
    @GET("/api/passenger/v2/applications/features")
    public void getFeatureList(Callback<FeatureResponse> callback);

    /**
     * The result is the raw list of vehicle types rather than a wrapper response. The boxed
     * Boolean flag is left out of the query when null, while latitude and longitude are always
     * sent.
     */
    @GET("/api/passenger/v2/vehicletypes")
    public void getAvailableTaxiType(@Header("x-mts-ssid") String ssid,
                                     @Query("latitude")    double latitude,
                                     @Query("longitude")   double longitude,
                                     @Query("cityCode")    String cityCode,
                                     @Query("grabHitchRequested") Boolean grabHitchRequested,
                                     Callback<List<TaxiType>> callback);

    /**
     * The booking request carries the trip, the route measurements (distance, travelTime,
     * provider, distanceSignature) and the fare figures (bounds, surge, surcharges, fareSignature,
     * fareEstimatedTime). The route field names match the query names of requestSupplyPooling. The
     * pick-up and drop-off coordinates are primitives, so a trip without a destination still sends
     * numbers, and noDropOff marks that case. Passing null for distance or travelTime omits those
     * fields. The expense and organization fields match those editBookingTag later updates.
     */
    @FormUrlEncoded
    @POST("/api/passenger/v2/bookings/new")
    public void createBooking(@Header("x-mts-ssid")         String  ssid,
                              @Field("source")              String  source,
                              @Field("phoneNumber")         String  phone,
                              @Field("pickUpTime")          String  pickUpTime,
                              @Field("pickUpKeywords")      String  pickUpKeywords,
                              @Field("pickUpAddress")       String  pickUpAddress,
                              @Field("pickUpLatitude")      double  pickUpLat,
                              @Field("pickUpLongitude")     double  pickUpLong,
                              @Field("dropOffKeywords")     String  dropOffKeywords,
                              @Field("dropOffAddress")      String  dropOffAddress,
                              @Field("dropOffLatitude")     double  dropOffLat,
                              @Field("dropOffLongitude")    double  dropOffLong,
                              @Field("noDropOff")           boolean  noDropOff,
                              @Field("advance")             String  advance,
                              @Field("remarks")             String  remarks,
                              @Field("tip")                 double  tip,
                              @Field("taxiTypeId")          String  taxiTypeId,
                              @Field("promotionCode")       String  promotionCode,
                              @Field("distance")            Double  distance,
                              @Field("travelTime")          Long    travelTime,
                              @Field("provider")            String  provider,
                              @Field("distanceSignature")   String  distanceSignature,
                              @Field("paymentTypeId")       String  paymentTypeId,
                              @Field("fareLowerBound")      int  fareLowerBound,
                              @Field("fareUpperBound")      int  fareUpperBound,
                              @Field("surgeFactor")         double  surgeFactor,
                              @Field("surcharges")          double  surcharges,
                              @Field("fareSignature")       String  fareSignature,
                              @Field("fareEstimatedTime")   long    fareEstimatedTime,
                              @Field("organization")        String  organization,
                              @Field("userGroupId")         int  userGroupId,
                              @Field("expenseTag")          String  expenseTag,
                              @Field("expenseCode")         String  expenseCode,
                              @Field("expenseMemo")         String  expenseMemo,
                              @Field("sendReceiptToConcur") boolean  sendReceiptToConcur,
                              // optional data
                              @FieldMap Map<String, String> formData,
                              // result handler
                              Callback<CreateBookingResponse> callback);

    @FormUrlEncoded
    @POST("/api/passenger/v2/bookings/ratedriver")
    public void rateDriver(@Header("x-mts-ssid")    String ssid,
                           @Field("bookingId")      String bookingId,
                           @Field("ratingFromPassenger")      int ratingFromPassenger,
                           @Field("commentFromPassenger")      String commentFromPassenger,
                           @Field("responseIds")      List<String> responseIds,
                           // optional data
                           @FieldMap Map<String, String> formData,
                           Callback<RateDriverResponse> callback);

    /**
     * The path is sent exactly as written, including its trailing slash. The booking is named only
     * by the bookingId field, and formData can add more fields.
     */
    @FormUrlEncoded
    @POST("/api/passenger/v2/bookings/complete/")
    public void completeBooking(@Header("x-mts-ssid")   String ssid,
                                @Field("bookingId")     String bookingId,
                                // optional data
                                @FieldMap Map<String, String> formData,
                                Callback<CompleteBookingResponse> callback);

    /**
     * Apart from the session header, every query parameter comes from the caller's map. An empty
     * map therefore sends a bare request that the server resolves from the session alone.
     */
    @GET("/api/passenger/v2/bookings/pending")
    public void getPendingBooking(@Header("x-mts-ssid") String ssid,
                                  @QueryMap Map<String, String> formData,
                                  Callback<PendingBookingResponse> callback);

    /**
     * The response body is deserialized straight into a Driver model rather than a response
     * wrapper. This distinguishes it from locateDriver, which takes the same session and
     * bookingId.
     */
    @GET("/api/passenger/v2/bookings/trackdriver")
    public void trackDriver(@Header("x-mts-ssid")   String ssid,
                            @Query("bookingId")     String bookingId,
                            Callback<Driver> callback);

    /**
     * Same inputs as trackDriver, but the reply is parsed as a LocateDriverResponse.
     */
    @GET("/api/passenger/v2/bookings/locatedrivers")
    public void locateDriver(@Header("x-mts-ssid")  String ssid,
                             @Query("bookingId")    String bookingId,
                             Callback<LocateDriverResponse> callback);

    /**
     * Needs no session, so it can run before the passenger logs in. The coordinates and taxiTypeId
     * select the drivers returned as a plain list.
     */
    @GET("/api/passenger/v2/bookings/nearbydrivers")
    public void getNearByDriver(@Query("latitude")      double latitude,
                                @Query("longitude")     double longitude,
                                @Query("taxiTypeId")    String taxiTypeId,
                                Callback<List<NearbyTaxiDriver>> callback);

    /**
     * The taxiTypeId argument is substituted into the {taxiTypeId} segment of the path instead of
     * the query. The boolean advance becomes "true" or "false", and the Long time is dropped when
     * null. All four coordinates and the distance are primitives and are always sent.
     */
    @GET("/api/passenger/v2/fares/{taxiTypeId}")
    public void getEstimatedFare(@Header("x-mts-ssid")   String ssid,
                                 @Query("distance")      double distance,
                                 @Query("pickUpLat")     double pickUpLat,
                                 @Query("pickUpLng")     double pickUpLng,
                                 @Query("dropOffLat")    double dropOffLat,
                                 @Query("dropOffLng")    double dropOffLng,
                                 @Query("pickUpTime")    String pickUpTime,
                                 @Path("taxiTypeId")     String taxiTypeId,
                                 @Query("pickUpKeywords")    String pickUpKeywords,
                                 @Query("pickUpAddress") String pickUpAddress,
                                 @Query("dropOffKeywords")   String dropOffKeywords,
                                 @Query("dropOffAddress")String dropOffAddress,
                                 @Query("advance")       boolean advance,
                                 @Query("time")          Long    fareEstimatedTime,
                                 Callback<EstimatedFareResponse> callback);

    /**
     * Unlike most booking calls, this one is not form-encoded. The CancelBooking object is sent as
     * the request body through the RestAdapter's converter, and the explicit header declares that
     * body as JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/passenger/v2/bookings/cancel")
    public void cancelBooking(@Header("x-mts-ssid") String ssid, @Body CancelBooking cancelBooking,
                              Callback<CancelBookingResponse> callback);

    /**
     * Fetches the list of cancellation reasons offered to the passenger. It needs only the session
     * header.
     */
    @GET("/api/passenger/v2/mcq/cancelreason")
    public void getCancelReason(@Header("x-mts-ssid") String ssid, Callback<List<CancelReasonEntity>>  callback);

    /**
     * Fetches the multiple-choice improvement options for rating a driver. The options are
     * deserialized into an ArrayList of RateDriverMCQ.
     */
    @GET("/api/passenger/v2/mcq/improvement")
    public void getRateDriverMCQ(@Header("x-mts-ssid") String ssid, Callback<ArrayList<RateDriverMCQ>> callback);

    //get booking history
    @GET("/api/passenger/v2/bookings/history")
    public void getBookingHistory(@Header("x-mts-ssid")   String ssid,
                                  @Query("phoneNumber")   String phoneNumber,
                                  @Query("since")         Long timestamp,
                                  @Query("limit")         Integer limit,
                                  // optional data
                                  @QueryMap             Map<String, String> formData,
                                  Callback<List<Booking>> callback);

    //get booking details
    @GET("/api/passenger/v2/bookings/details")
    public void getBookingDetails(@Header("x-mts-ssid")   String ssid,
                                  @Query("bookingId")   String bookingId,
                                    // optional data
                                  @QueryMap Map<String, String> formData,
                                  Callback<Booking> callback);

    //request profile activation with call
    @FormUrlEncoded
    @POST("/api/passenger/v2/profiles/activationcall")
    public void requestProfileActivationCall(@Field("phoneNumber") String phoneNumber,
                                             @Field("countryCode") String countryCode,
                                               //optional data
                                             @FieldMap Map<String, String> params,
                                             Callback<RequestProfileActivationCallResponse> callback);
    //request profile activation with sms
    @FormUrlEncoded
    @POST("/api/passenger/v2/profiles/activationsms")
    public void requestProfileActivationSms(@Field("phone_number") String phoneNumber,
                                            @Field("countryCode") String countryCode,
                                            //optional data
                                             @FieldMap Map<String, String> params,
                                            Callback<RequestProfileActivationSmsResponse> callback);

    // Start: Edit Profile APIs
    @FormUrlEncoded
    @POST("/api/passenger/v2/profiles/edit")
    public void editProfile(@Header("x-mts-ssid") String ssid,
                              @Field("countryCode") String countryCode,
                              @Field("newPhoneNumber") String newPhoneNumber,
                              @Field("newEmail") String newEmail,
                              @Field("newName") String newName,
                              @Field("facebookAccessToken") String facebookAccessToken,
                              @FieldMap Map<String, String> params,
                              Callback<ProfileEditResponse> callback);

    /**
     * A PUT to the same path as editProfile's POST, carrying only the session and a
     * profileActivationCode. The server tells the two steps apart by the HTTP verb.
     */
    @FormUrlEncoded
    @PUT("/api/passenger/v2/profiles/edit")
    public void completeEditProfile(@Header("x-mts-ssid") String ssid,
                                    @Field("profileActivationCode") String profileActivationCode,
                                    Callback<ProfileCompleteEditResponse> callback);
    // End: Edit Profile APIs

    @GET("/api/passenger/v2/profiles/referrer")
    public void getPromoReferralCode(@Header("x-mts-ssid") String ssid,
                                     Callback<GetReferralCodeResponse> callback);
    /**
     * Sent without a session, so a referral code can be checked during sign-up. The phone number
     * and country code identify the would-be passenger, and params adds optional query entries.
     */
    @GET("/api/passenger/v2/referrals/verifycode")
    public void verifyReferralCode(@Query("phoneNumber") String phoneNumber,
                                   @Query("countryCode") String countryCode,
                                   @Query("referralCode")String referralCode,
                                   @QueryMap                Map<String, String> params,
                                   Callback<VerifyReferralCodeResponse> callback);
    /**
     * Repeats the trip fields of createBooking as query parameters, so the server can judge the
     * promotion code against that specific trip. It leaves out the distance and fare fields that
     * createBooking carries. Null strings are dropped, while coordinates and tip are always sent.
     */
    @GET("/api/passenger/v2/bookings/promotioncode")
    public void verifyPromoCode(@Header("x-mts-ssid") String ssid,
                                @Query("phoneNumber") String phoneNumber,
                                @Query("pickUpTime") String pickUpTime,
                                @Query("pickUpKeywords") String pickUpKeywords,
                                @Query("pickUpAddress") String pickUpAddress,
                                @Query("pickUpLatitude") double pickUpLatitude,
                                @Query("pickUpLongitude") double pickUpLongitude,
                                @Query("dropOffKeywords") String dropOffKeywords,
                                @Query("dropOffAddress") String dropOffAddress,
                                @Query("dropOffLatitude") double dropOffLatitude,
                                @Query("dropOffLongitude") double dropOffLongitude,
                                @Query("advance") String advance,
                                @Query("remarks") String remarks,
                                @Query("tip")   double tip,
                                @Query("taxiTypeId")      String taxiTypeId,
                                @Query("paymentTypeId")    String paymentTypeId,
                                @Query("promotionCode")   String promotionCode,
                                @QueryMap                Map<String, String> params,
                                Callback<VerifyPromoCodeResponse> verifyPromoCodeResponseCallback);
    /**
     * Takes the same route measurements as createBooking, but here as query parameters and without
     * a session. A null distance or travelTime is left out of the query.
     */
    @GET("/api/passenger/v2/bookings/taxitypes/supplypooling")
    public void requestSupplyPooling(@Query("distance")            Double  distance,
                                     @Query("travelTime")          Long    travelTime,
                                     @Query("provider")            String  provider,
                                     @Query("distanceSignature")   String  distanceSignature,
                                     @Query("pickUpLatitude")      double  pickUpLat,
                                     @Query("pickUpLongitude")     double  pickUpLong,
                                     @Query("dropOffLatitude")     double  dropOffLat,
                                     @Query("dropOffLongitude")    double  dropOffLong,
                                     @Query("pickUpKeywords")       String  pickUpKeywords,
                                     @Query("pickUpAddress")       String  pickUpAddress,
                                     @Query("dropOffKeywords")      String  dropOffKeywords,
                                     @Query("dropOffAddress")      String  dropOffAddress,
                                     Callback<SupplyPoolingResponse> callback);

    /**
     * The pickUpLat and pickUpLong arguments are sent under the field names latitude and
     * longitude. The float accuracy, speed and bearing, like altitude and time, are primitives and
     * therefore always present. A value of 0 cannot be distinguished from an unknown reading.
     */
    @FormUrlEncoded
    @POST("/api/passenger/v2/bookings/locationupdate")
    public void sendPaxLocUpdate(@Header("x-mts-ssid") String    ssid,
                                 @Field("bookingId") String     bookingId,
                                 @Field("time")      long       time,
                                 @Field("latitude")  double     pickUpLat,
                                 @Field("longitude") double     pickUpLong,
                                 @Field("gpsSource") String     gpsSource,
                                 @Field("accuracy") float       accuracy,
                                 @Field("speed")   float        speed,
                                 @Field("bearing") float        bearing,
                                 @Field("altitude") double      altitude,
                                 // optional data
                                 @FieldMap  Map<String, String> formData,
                                 Callback<SendingPaxLocUpdateResponse> callback);

    /**
     * Issues the same GET to the profile features path as registerGCMToken and
     * getPassengerFeatures. Only the formData map varies the request, so the map entries decide
     * what the server does.
     */
    @GET("/api/passenger/v2/profiles/features")
    public void unregisterGCMToken(@Header("x-mts-ssid") String ssid,
                                   @QueryMap Map<String, String> formData,
                                   Callback<DefaultResponse> callback);

    /**
     * The only method here without a Callback. Retrofit 1 runs it synchronously, blocking the
     * calling thread until the reply arrives, and returns the raw Response instead of a parsed
     * model.
     */
    @GET("/api/passenger/v2/profiles/features")
    Response registerGCMToken(@Header("x-mts-ssid") String ssid,
                              @QueryMap Map<String, String> formData);

    // Start: Concur
    @GET("/api/passenger/v2/profiles/organizations")
    public void getPassengerOrganizations(@Header("x-mts-ssid") String ssid,
                                          Callback<List<Corporate>> callback);

    /**
     * A PUT of the expense fields that createBooking also sends, applied to an existing booking.
     * The int userGroupId and the boolean sendReceiptToConcur are always included, while null
     * strings are skipped.
     */
    @FormUrlEncoded
    @PUT("/api/passenger/v2/bookings/edit_tags")
    public void editBookingTag(@Header("x-mts-ssid") String ssid,
                               @Field("bookingId") String bookingId,
                               @Field("userGroupId") int  userGroupId,
                               @Field("expenseTag") String expenseTag,
                               @Field("expenseCode") String expenseCode,
                               @Field("expenseMemo") String expenseMemo,
                               @Field("sendReceiptToConcur") boolean sendReceiptToConcur,
                               Callback<EditBookingTagResponse> callback);

    // End: Concur

    @GET("/api/passenger/v2/profiles/features")
    public void getPassengerFeatures(@Header("x-mts-ssid") String ssid,
                                     @Query("latitude") Double latitude,
                                     @Query("longitude") Double longitude,
                                     @QueryMap Map<String, String> formData,
                                   Callback<PassengerFeatureResponse> callback);
}
