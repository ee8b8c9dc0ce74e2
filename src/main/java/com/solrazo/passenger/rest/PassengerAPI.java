/*
 * Wraps the passenger backend's REST service in a single shared instance that turns each request
 * into an EventBus event. Each asynchronous method checks its arguments and the session ID stored
 * in UserPrefs2. When a check fails, it posts a failed or unauthorized response at once. Otherwise
 * it starts a Retrofit call whose success and failure callbacks wrap the body or the RetrofitError
 * in a response object and post it. Several success paths update BookingDao, AddressDao,
 * UserPrefs2 or PreferenceHelper before posting, so subscribers already see the stored data.
 * ADDITONAL_QUERY holds device and app values that many calls read when they start;
 * registerGCMToken runs synchronously and returns its result.
 */
package com.solrazo.passenger.rest;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.model.CancelBooking;
import com.solrazo.passenger.model.Driver;
import com.solrazo.passenger.model.DriverStateEnum;
import com.solrazo.passenger.model.RateDriverMCQ;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.DeviceInfo;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.model.AnnouncementResponse;
import com.solrazo.passenger.rest.model.CancelBookingResponse;
import com.solrazo.passenger.rest.model.CompleteBookingResponse;
import com.solrazo.passenger.rest.model.CreateBookingResponse;
import com.solrazo.passenger.rest.model.DefaultResponse;
import com.solrazo.passenger.rest.model.DriverPictureUrlResponse;
import com.solrazo.passenger.rest.model.EditBookingTagResponse;
import com.solrazo.passenger.rest.model.EstimatedFareResponse;
import com.solrazo.passenger.rest.model.GetBookingDetailsResponse;
import com.solrazo.passenger.rest.model.GetBookingHistoryResponse;
import com.solrazo.passenger.rest.model.GetRateDriverMcqResponse;
import com.solrazo.passenger.rest.model.GetReferralCodeResponse;
import com.solrazo.passenger.rest.model.LocateDriverResponse;
import com.solrazo.passenger.rest.model.NearbyTaxiDriver;
import com.solrazo.passenger.rest.model.NearbyTaxiResponse;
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
import com.solrazo.passenger.rest.model.TaxiTypeResponse;
import com.solrazo.passenger.rest.model.TrackDriverResponse;
import com.solrazo.passenger.rest.model.VerifyPromoCodeResponse;
import com.solrazo.passenger.rest.model.VerifyReferralCodeResponse;
import com.solrazo.passenger.rest.model.cancelbooking.CancelReasonEntity;
import com.solrazo.passenger.rest.model.cancelbooking.CancelReasonResponse;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.solrazo.passenger.rest.model.gw.Corporate;
import com.solrazo.passenger.rest.model.gw.CorporateResponse;
import com.solrazo.passenger.rest.model.profile.ProfileActivationMethodResponse;
import com.solrazo.passenger.rest.service.IPassengerAPI;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Apart from registerGCMToken and getDriverPictureUrl, the public request methods return nothing,
 * and results arrive only as EventBus events. Validation failures are posted synchronously inside
 * the call, so a subscriber registered after the call returns can miss them. unregisterGCMToken
 * never posts an event, and getNearbyTaxiDriver posts none when its taxi type is missing.
 */
public class PassengerAPI {
    /**
     * Created eagerly when the class loads. The constructor reads the application's HTTP client,
     * so this class must not be touched before PassengerApplication2 can supply it.
     */
    private static final PassengerAPI INSTANCE = new PassengerAPI();

    /**
     * Log tag passed to Logger; cancelBooking is the only method here that logs with it.
     */
    public static final String TAG = "PassengerAPI";

    /**
     * Not final because resetEndpointDebug swaps in a service built from a fresh adapter. Each
     * request method reads this field at the moment it starts, so calls made after a swap go
     * through the new service.
     */
    private IPassengerAPI mService;

    /**
     * Shared, mutable and unsynchronized map of device and app values that many calls pass to the
     * service as extra request values. setTrackingPayload, setApplicationVersion and
     * setDeviceToken write its keys. A key never set reads as null, and a later set overwrites the
     * earlier value. cancelBooking copies four of the keys into its request body instead of
     * sending the map. registerGCMToken reads the device token from it.
     */
    public Map<String, String> ADDITONAL_QUERY = new HashMap<String, String>();
    /**
     * Does nothing for a null DeviceInfo, which leaves any earlier values in place. Otherwise it
     * overwrites eight keys, so a second call replaces the values of the first, even where the new
     * values are null.
     */
    public void setTrackingPayload(DeviceInfo deviceInfo){
        if (deviceInfo != null) {
            ADDITONAL_QUERY.put("deviceManufacturer", deviceInfo.getManufacturer());
            ADDITONAL_QUERY.put("deviceModel", deviceInfo.getModel());
            ADDITONAL_QUERY.put("source", deviceInfo.getPlatform());
            ADDITONAL_QUERY.put("adrIMEI", deviceInfo.getDeviceId());
            ADDITONAL_QUERY.put("adrMEID", deviceInfo.getMeid());
            // The UUID is turned into text only when present, which avoids a NullPointerException
            // on toString. An absent UUID is stored as a null value under its key.
            ADDITONAL_QUERY.put("adrUDID", deviceInfo.getUuid()==null ? null : deviceInfo.getUuid().toString());
            ADDITONAL_QUERY.put("adrID", deviceInfo.getAndroidId());
            ADDITONAL_QUERY.put("adrSERIAL", deviceInfo.getSerial());

        }
    }

    /**
     * Stored under a key that cancelBooking also copies into its request body. A cancel sends the
     * version only if this was called before it.
     */
    public void setApplicationVersion(String applicationVersion){
        ADDITONAL_QUERY.put("applicationVersion", applicationVersion);
    }

    /**
     * Until this holds a non-empty token, registerGCMToken returns false without sending a
     * request. unregisterGCMToken sends whatever the map holds at the time of its call.
     */
    public void setDeviceToken(String deviceToken){
        ADDITONAL_QUERY.put("deviceToken", deviceToken);
    }






    /**
     * Returns the instance built when the class loaded, so it is never null. All callers share one
     * service and one ADDITONAL_QUERY map.
     */
    public static final synchronized PassengerAPI getInstance() {
        return INSTANCE;
    }



    /**
     * Holds the adapter built by the constructor. resetEndpointDebug builds a separate adapter and
     * replaces only mService, so this field keeps the first adapter.
     */
    private final RestAdapter mRestAdapter;

    /**
     * Builds the adapter and the service proxy once. The constructor is private, so INSTANCE is
     * the only object of this class.
     */
    private PassengerAPI() {

        mRestAdapter = getRestAdapter();

        mService = mRestAdapter.create(IPassengerAPI.class);

    }




    /**
     * Assembles a Retrofit 1 adapter from four parts: the base URL in PassengerAPIConstant, a Gson
     * converter from GsonHolder, an OkClient over the application's HTTP client with New Relic
     * instrumentation, and the default interceptor from HeaderUtils. It reads
     * PassengerApplication2 each time it runs, so an adapter built later uses the appEnabled value
     * of that moment.
     */
    private static RestAdapter getRestAdapter() {
        // Full request and response logging applies only when PassengerApplication2.appEnabled is
        // set; otherwise nothing is logged.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(PassengerAPIConstant.API_URL_BASE)
                .setConverter(new GsonConverter(GsonHolder.getGson()))
                .setLogLevel(PassengerApplication2.appEnabled  ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
        // The OkClient wraps the client returned by the application object, so timeouts and other
        // connection settings come from there, not from this class.
        OkClient client = new OkClient(PassengerApplication2.getInstance().getHttpClient());
        if(builder instanceof RestAdapter.Builder){
            // RetrofitInstrumentation.setClient installs the client on the builder together with
            // the New Relic agent's request monitoring.
            builder  = RetrofitInstrumentation.setClient(builder, client);
        } else {
            builder  = builder.setClient(client);
        }
        // The interceptor runs on every request sent through the resulting adapter, so any headers
        // it adds apply to every call in this class.
        return  builder
                .setRequestInterceptor(HeaderUtils.defaultInterceptor())
                .build();
    }

    /**
     * Rebuilds the adapter and the service only while appEnabled is set; otherwise it does
     * nothing. Requests started after the swap use the new service, and the log level follows
     * appEnabled as it stands at rebuild time.
     */
    public static final void resetEndpointDebug() {
        if (PassengerApplication2.appEnabled) {

            INSTANCE.mService = getRestAdapter().create(IPassengerAPI.class);
        }
    }

    /**
     * Activates a profile with the code the user received. All four arguments are required, and a
     * country of 0 counts as missing. A failed check posts a failed response without sending a
     * request. On success the session ID from the server is saved to UserPrefs2, so later calls in
     * this class that read the stored session use it.
     */
    public void activateProfile(String profileId, String sessionId, int country,String activationCode) {
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(sessionId) || country == 0 || TextUtils.isEmpty(activationCode)) {
            ProfileActivationResponse profileActivationResponse = new ProfileActivationResponse();
            profileActivationResponse.setFail();

            EventBus.post(profileActivationResponse);
            return;
        }

        // The country code and the local number are joined as text, not added: country 65 and
        // profileId "91234567" give "6591234567". Any leading zero in profileId is kept.
        final String phoneNumber = country + profileId;
        mService.activateProfile(sessionId, phoneNumber, activationCode, "GBPH",
                new Callback<ProfileActivationResponse>() {
                    @Override
                    public void success(ProfileActivationResponse profileActivationResponse, Response response) {
                        // Retrofit can hand over a null body. A fresh response object takes its
                        // place, so setResponse and the post still happen and subscribers never
                        // receive a null event. Most success callbacks below follow the same
                        // pattern.
                        if (profileActivationResponse == null) {
                            profileActivationResponse = new ProfileActivationResponse();

                        }
                        profileActivationResponse.setResponse(response);
                        // Save session ID.
                        UserPrefs2.getInstance().setSessionId(profileActivationResponse.getSessionId());
                        // The session was saved before the analytics calls and before the post, so
                        // a subscriber that reacts to this event can already make session-based
                        // calls.
                        AnalyticsTracker.getInstance().profileActivation(phoneNumber);
                        AnalyticsTracker.getInstance().trackRegisteredUser(phoneNumber);
                        EventBus.post(profileActivationResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProfileActivationResponse profileActivationResponse = new ProfileActivationResponse();
                        profileActivationResponse.setResponse(error);
                        EventBus.post(profileActivationResponse);
                    }
                });
    }

    /**
     * Cancels a booking on the server with the chosen reason IDs and an optional comment. The
     * session is checked before the booking ID, so when both are missing the response is
     * unauthorized, not failed. Every response posted from here carries the booking ID, whether
     * from an early check or a callback, so subscribers can tell which booking it belongs to.
     */
    public void cancelBooking(final String bookingId, List<Integer> responseIds, String comment) {

        Logger.debug(TAG, ">>>cancelBooking bookingId:" + bookingId);

        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            CancelBookingResponse response = new CancelBookingResponse();
            response.setUnauthorized();
            response.setBookingId(bookingId);

            EventBus.post(response);
            return;
        }

        if (TextUtils.isEmpty(bookingId)) {
            CancelBookingResponse response = new CancelBookingResponse();
            response.setFail();
            response.setBookingId(bookingId);

            EventBus.post(response);
            return;
        }

        // The body holds the booking ID, the reason IDs and the comment. Neither the list nor the
        // comment is checked, so either may be null.
        CancelBooking cancelBooking = new CancelBooking(bookingId);

        cancelBooking.setCommentFromPassenger(comment);
        cancelBooking.setResponseIds(responseIds);

        // Here the device values travel in the request body: four keys are copied from
        // ADDITONAL_QUERY, and each is null if its setter was never called.
        cancelBooking.setDeviceManufacturer(ADDITONAL_QUERY.get("deviceManufacturer"));
        cancelBooking.setDeviceModel(ADDITONAL_QUERY.get("deviceModel"));
        cancelBooking.setApplicationVersion(ADDITONAL_QUERY.get("applicationVersion"));
        cancelBooking.setSource(ADDITONAL_QUERY.get("source"));

        mService.cancelBooking(sessionId, cancelBooking, new Callback<CancelBookingResponse>() {
            @Override
            public void success(CancelBookingResponse cancelBookingResponse, Response response) {
                if (cancelBookingResponse == null) {
                    cancelBookingResponse = new CancelBookingResponse();

                }
                cancelBookingResponse.setResponse(response);
                // The booking ID comes from the captured argument, not from the server body. Even
                // a replaced null body therefore gives an event tied to the right booking.
                cancelBookingResponse.setBookingId(bookingId);

                // Update booking state.
                Booking booking = BookingDao.getInstance().findByBookingId(bookingId);
                // The local copy changes to CANCELLED_PASSENGER only after the server accepts the
                // cancel. A booking not stored locally is skipped, and a failed request leaves
                // local state as it was.
                if (booking != null) {
                    booking.setState(BookingStateEnum.CANCELLED_PASSENGER);
                    BookingDao.getInstance().insert2(booking);
                }

                // Each successful cancel is tracked after the local update and before the post.
                AnalyticsTracker.getInstance().cancelBooking(cancelBookingResponse.getBookingId());

                EventBus.post(cancelBookingResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                CancelBookingResponse cancelBookingResponse = new CancelBookingResponse();
                cancelBookingResponse.setResponse(error);
                cancelBookingResponse.setBookingId(bookingId);

                EventBus.post(cancelBookingResponse);
            }
        });
    }
    /**
     * Marks a booking as completed by the passenger. As in cancelBooking, the session is checked
     * first. Here, though, neither the early responses nor the failure response carry the booking
     * ID, so subscribers cannot match them to a booking.
     */
    public void completeBooking(final String bookingId) {

        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            CompleteBookingResponse response = new CompleteBookingResponse();
            response.setUnauthorized();

            EventBus.post(response);
            return;
        }

        if (TextUtils.isEmpty(bookingId)) {
            CompleteBookingResponse response = new CompleteBookingResponse();
            response.setFail();

            EventBus.post(response);
            return;
        }

        // Unlike cancelBooking, the device values go through the shared map, so all of
        // ADDITONAL_QUERY is sent with this request.
        mService.completeBooking(sessionId, bookingId, ADDITONAL_QUERY, new Callback<CompleteBookingResponse>() {
            @Override
            public void success(CompleteBookingResponse completeBookingResponse, Response response) {
                if (completeBookingResponse == null) {
                    completeBookingResponse = new CompleteBookingResponse();

                }
                completeBookingResponse.setResponse(response);
                // Update booking state.
                Booking booking = BookingDao.getInstance().findByBookingId(bookingId);
                // On success a locally stored booking is set to COMPLETED_CUSTOMER and saved.
                // getBookingHistory later treats that state as completed when it merges server
                // data.
                if (booking != null) {
                    booking.setState(BookingStateEnum.COMPLETED_CUSTOMER);
                    BookingDao.getInstance().insert2(booking);
                }

                EventBus.post(completeBookingResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                CompleteBookingResponse completeBookingResponse = new CompleteBookingResponse();
                completeBookingResponse.setResponse(error);

                EventBus.post(completeBookingResponse);
            }
        });
    }

    /**
     * Asks the server for supply pooling along the booking's route. It sends the distance,
     * duration, distance provider and signature, plus both ends' coordinates and addresses. A null
     * booking, or one without a drop-off, posts a failed response, because the request includes
     * the drop-off coordinates and addresses. No session ID is sent.
     */
    public void requestSupplyPooling(Booking booking) {

        if (booking == null || booking.getDropOff() == null) {
            SupplyPoolingResponse supplyPoolingResponse = new SupplyPoolingResponse();
            supplyPoolingResponse.setFail();

            EventBus.post(supplyPoolingResponse);
            return;
        }

        mService.requestSupplyPooling(booking.getDistance(), booking.getDurationInSec(), booking.getDistanceProvider(), booking.getDistanceSignature(),
                booking.getPickUp().getLatitude(), booking.getPickUp().getLongitude(), booking.getDropOff().getLatitude(), booking.getDropOff().getLongitude(),
                booking.getPickUp().getAddress(), booking.getPickUp().getFullAddress(), booking.getDropOff().getAddress(), booking.getDropOff().getFullAddress(),
                new Callback<SupplyPoolingResponse>() {
                    @Override
                    public void success(SupplyPoolingResponse supplyPoolingResponse, Response response) {
                        if (supplyPoolingResponse == null) {
                            supplyPoolingResponse = new SupplyPoolingResponse();

                        }
                        supplyPoolingResponse.setResponse(response);

                        EventBus.post(supplyPoolingResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SupplyPoolingResponse supplyPoolingResponse = new SupplyPoolingResponse();
                        supplyPoolingResponse.setResponse(error);

                        EventBus.post(supplyPoolingResponse);
                    }
                });
    }

    /**
     * Creates a booking on the server, then records it locally. The session is checked before the
     * booking, so when both are missing the response is unauthorized. The booking passed in is
     * changed in place: it gets the customer ID before the request and, on success, the server's
     * booking ID and the BROADCAST state.
     */
    public void createBooking(final Booking booking, final boolean isILikeItFast, String supplyPoolingResponse) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            CreateBookingResponse response = new CreateBookingResponse();
            response.setUnauthorized();

            EventBus.post(response);
            return;
        }

        if (booking == null) {
            CreateBookingResponse response = new CreateBookingResponse();
            response.setFail();

            EventBus.post(response);
            return;
        }

        // The customer ID is the formatted phone from UserPrefs2. It is written into the booking,
        // so the stored copy matches what was sent.
        final String customerId = UserPrefs2.getInstance().getFormattedPhone();
        booking.setCustomerId(customerId);

        // Only leading and trailing spaces are trimmed: " SAVE10 " is sent as "SAVE10", and a null
        // code stays null.
        String promoCode = booking.getPromoCode() == null ? null : booking.getPromoCode().trim();
        Calendar dateTime = booking.getDateTime();
        // With no chosen time, the booking is sent with the current time, formatted by
        // DateFormatter.formatIso.
        if (dateTime == null) {
            dateTime = DateFormatter.now();
        }

        // Without a drop-off, empty addresses and 0.0 coordinates are sent in its place. The
        // advance flag goes as the text "true" or "false", and the shared map goes last before the
        // callback.
        mService.createBooking(sessionId, "android2",customerId, DateFormatter.formatIso(dateTime), booking.getPickUp().getAddress(),
                booking.getPickUp().getFullAddress(), booking.getPickUp().getLatitude(), booking.getPickUp().getLongitude(),
                booking.getDropOff() == null ? "" : booking.getDropOff().getAddress(),
                booking.getDropOff() == null ? "" : booking.getDropOff().getFullAddress(),
                booking.getDropOff() == null ? 0d : booking.getDropOff().getLatitude(),
                booking.getDropOff() == null ? 0d : booking.getDropOff().getLongitude(),
                booking.getNoDropOff(), String.valueOf(booking.isAdvanceBooking()), booking.getRemarks(), booking.getTipsValue(),
                booking.getTaxiTypeId(), promoCode, booking.getDistance(), booking.getDurationInSec(),
                booking.getDistanceProvider(), booking.getDistanceSignature(), booking.getPaymentTypeID(),  booking.getFareLower(),
                booking.getFareUpper(), booking.getSurgeFactor(), booking.getSurcharges(), booking.getFareSignature(), booking.getFareEstimatedTime(),
                supplyPoolingResponse, booking.getUserGroupId(), booking.getExpenseTag(), booking.getExpenseCode(), booking.getExpenseDescription(),
                booking.isSendReceiptToConcur(), ADDITONAL_QUERY,new Callback<CreateBookingResponse>() {
                    @Override
                    public void success(CreateBookingResponse createBookingResponse, Response response) {
                        if (createBookingResponse == null) {
                            createBookingResponse = new CreateBookingResponse();

                        }
                        createBookingResponse.setResponse(response);

                        // The pick-up address and, if present, the drop-off address join the
                        // recent list only after the server has accepted the booking.
                        AddressDao.getInstance().addRecent(booking.getPickUp());

                        // Store the drop off address if exists.
                        if (booking.getDropOff() != null) {
                            AddressDao.getInstance().addRecent(booking.getDropOff());
                        }

                        // Store the booking with its booking time as pick up time, then restore the original value.
                        long bookingTime = booking.getDateTime() == null ? DateFormatter.now().getTimeInMillis() : booking.getDateTime().getTimeInMillis();
                        // The pick-up time is a Long that may be null; it is kept so the caller's
                        // object gets it back after the save. If dateTime was null, bookingTime is
                        // read at success time, so it can be later than the time sent in the
                        // request by however long the request took.
                        Long pickUpTime = booking.getPickUpTime();

                        booking.setPickUpTime(bookingTime);
                        booking.setState(BookingStateEnum.BROADCAST);
                        // The server's booking ID is set on the caller's object and stays there
                        // after this callback. The isILikeItFast branch below reads it from there.
                        booking.setBookingId(createBookingResponse.getBookingId());

                        // The stored copy therefore holds the booking time as its pick-up time and
                        // the BROADCAST state.
                        BookingDao.getInstance().insert2(booking);
                        // Restoring after the insert keeps the in-memory pick-up time as the
                        // caller set it, which may be null.
                        booking.setPickUpTime(pickUpTime);

                        String pickUpLocation = booking.getPickUp() == null ? "" : booking.getPickUp().getAddress();
                        String dropOffLocation = booking.getDropOff() == null ? "" : booking.getDropOff().getAddress();

                        // The tracked time is the booking time in milliseconds, not the restored
                        // pick-up time.
                        AnalyticsTracker.getInstance().bookingConfirmationEvent(createBookingResponse.getBookingId(), pickUpLocation, dropOffLocation, bookingTime, booking.getTipsValue());

                        // The ILikeItFast preference receives the new booking ID, and only when
                        // the booking succeeded.
                        if (isILikeItFast) {
                            PreferenceHelper.setILikeItFast(PassengerApplication2.getAppContext(), booking.getBookingId());
                        }
                        EventBus.post(createBookingResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CreateBookingResponse createBookingResponse = new CreateBookingResponse();
                        createBookingResponse.setResponse(error);

                        EventBus.post(createBookingResponse);
                    }
                });
    }

    /**
     * Sends the booking's expense tagging fields to the server. Here the booking is checked before
     * the session, the reverse of the other booking calls. On success the caller's booking is
     * saved locally exactly as passed in, so it must already hold the new tag values. A failure
     * leaves the local copy untouched.
     */
    public void editBookingTag(final Booking booking) {
        if (booking == null) {
            EditBookingTagResponse response = new EditBookingTagResponse();
            response.setFail();

            EventBus.post(response);
            return;
        }

        final String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            EditBookingTagResponse response = new EditBookingTagResponse();
            response.setUnauthorized();

            EventBus.post(response);
            return;
        }

        mService.editBookingTag(sessionId, booking.getBookingId(),
                booking.getUserGroupId(), booking.getExpenseTag(), booking.getExpenseCode(), booking.getExpenseDescription(),
                booking.isSendReceiptToConcur(),
                new Callback<EditBookingTagResponse>() {
                    @Override
                    public void success(EditBookingTagResponse editBookingTagResponse, Response response) {
                        if (editBookingTagResponse == null) {
                            editBookingTagResponse = new EditBookingTagResponse();

                        }

                        // The local save comes before the post, so subscribers that read
                        // BookingDao see the new tags.
                        BookingDao.getInstance().insert2(booking);
                        editBookingTagResponse.setResponse(response);
                        EventBus.post(editBookingTagResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EditBookingTagResponse editBookingTagResponse = new EditBookingTagResponse();
                        editBookingTagResponse.setResponse(error);

                        EventBus.post(editBookingTagResponse);
                    }
                });
    }

    /**
     * Edits the profile's email, phone number and names. Profile ID, email and both names are
     * required. Title and country are not checked, so a country of 0 produces "0" followed by the
     * local number. The argument checks come before the session check.
     */
    public void editProfile(String profileId, final String email, int country, String firstName, String lastName, String title) {
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(email) || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            ProfileEditResponse profileEditResponse = new ProfileEditResponse();
            profileEditResponse.setFail();

            EventBus.post(profileEditResponse);
            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            ProfileEditResponse profileEditResponse = new ProfileEditResponse();
            profileEditResponse.setUnauthorized();

            EventBus.post(profileEditResponse);
            return;
        }

        // Joined as text, as in activateProfile: country 44 and profileId "7700900123" give
        // "447700900123".
        final String fullPhoneNumber = country + profileId;
        mService.editProfile(sessionId, email, fullPhoneNumber, lastName, firstName, title, ADDITONAL_QUERY,
                new Callback<ProfileEditResponse>() {
                    @Override
                    public void success(ProfileEditResponse profileEditResponse, Response response) {
                        if (profileEditResponse == null) {
                            profileEditResponse = new ProfileEditResponse();

                        }
                        profileEditResponse.setResponse(response);
                        EventBus.post(profileEditResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProfileEditResponse profileEditResponse = new ProfileEditResponse();
                        profileEditResponse.setResponse(error);

                        EventBus.post(profileEditResponse);
                    }
                });
    }

    /**
     * Confirms a profile edit with the code sent to the user. The code is checked before the
     * session, so an empty code gives a failed response even when no session exists. Nothing is
     * stored on success.
     */
    public void completeEditProfile(String activationCode) {
        if (TextUtils.isEmpty(activationCode)) {
            ProfileCompleteEditResponse profileCompleteEditResponse = new ProfileCompleteEditResponse();
            profileCompleteEditResponse.setFail();

            EventBus.post(profileCompleteEditResponse);
            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            ProfileCompleteEditResponse profileCompleteEditResponse = new ProfileCompleteEditResponse();
            profileCompleteEditResponse.setUnauthorized();

            EventBus.post(profileCompleteEditResponse);
            return;
        }

        mService.completeEditProfile(sessionId, activationCode,
                new Callback<ProfileCompleteEditResponse>() {
                    @Override
                    public void success(ProfileCompleteEditResponse profileCompleteEditResponse, Response response) {
                        if (profileCompleteEditResponse == null) {
                            profileCompleteEditResponse = new ProfileCompleteEditResponse();

                        }
                        profileCompleteEditResponse.setResponse(response);
                        EventBus.post(profileCompleteEditResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProfileCompleteEditResponse profileCompleteEditResponse = new ProfileCompleteEditResponse();
                        profileCompleteEditResponse.setResponse(error);

                        EventBus.post(profileCompleteEditResponse);
                    }
                });
    }

    /**
     * Fetches announcements with or without a location; no session is sent. One callback serves
     * both request forms. A null location uses the request without coordinates. A location whose
     * coordinates fail LocationUtils.isValidLatLng posts a failed response and sends nothing.
     */
    public void getAnnouncement(Location location) {
        Callback<AnnouncementResponse> callback = new Callback<AnnouncementResponse>() {
            @Override
            public void success(AnnouncementResponse announcementResponse, Response response) {
                if (announcementResponse == null) {
                    announcementResponse = new AnnouncementResponse();
                }
                announcementResponse.setResponse(response);
                EventBus.post(announcementResponse);

            }

            @Override
            public void failure(RetrofitError error) {
                AnnouncementResponse announcementResponse = new AnnouncementResponse();
                announcementResponse.setResponse(error);

                EventBus.post(announcementResponse);
                return;
            }
        };

        if (location == null) {
            mService.getAnnouncement(callback);
        } else {
            if (!LocationUtils.isValidLatLng(location.getLatitude(), location.getLongitude())) {
                AnnouncementResponse announcementResponse = new AnnouncementResponse();
                announcementResponse.setFail();

                EventBus.post(announcementResponse);
                return;
            }
            mService.getAnnouncement(location.getLatitude(), location.getLongitude(), callback);
        }
    }


    /**
     * Fetches the taxi types available at a point and posts them sorted by priority. The session
     * ID is read but not checked, so an empty or null one reaches the service as it is. Only the
     * coordinates are validated.
     */
    public void getAvailableTaxiType(double latitude, double longitude, String zone) {

        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (!LocationUtils.isValidLatLng(latitude, longitude)) {
            TaxiTypeResponse taxiTypeResponse = new TaxiTypeResponse();
            taxiTypeResponse.setFail();

            EventBus.post(taxiTypeResponse);
            return;
        }
        mService.getAvailableTaxiType(sessionId, latitude, longitude, zone, true,
                new Callback<List<TaxiType>>() {
                    @Override
                    public void success(List<TaxiType> taxiTypeList, Response response) {
                        // A null list becomes an empty one, so subscribers always receive a list,
                        // possibly empty.
                        if (taxiTypeList == null) {
                            taxiTypeList = new ArrayList<TaxiType>();
                        }

                        TaxiTypeResponse taxiTypeResponse = new TaxiTypeResponse();
                        taxiTypeResponse.setResponse(response);

                        // Sorts by ascending priority with missing priorities last: priorities 3,
                        // null, 1 become 1, 3, null. Two entries without a priority compare as
                        // equal and keep their server order, since Collections.sort is stable.
                        Collections.sort(taxiTypeList, new Comparator<TaxiType>() {

                            @Override
                            public int compare(final TaxiType object1, final TaxiType object2) {

                                if (object1.getPriority() == null && object2.getPriority() == null) {
                                    return 0;
                                } else if (object1.getPriority() == null) {
                                    return 1;
                                } else if (object2.getPriority() == null) {
                                    return -1;
                                } else {
                                    return object1.getPriority().compareTo(object2.getPriority());
                                }

                            }
                        });
                        taxiTypeResponse.setTaxiTypeList(taxiTypeList);

                        EventBus.post(taxiTypeResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        TaxiTypeResponse taxiTypeResponse = new TaxiTypeResponse();
                        taxiTypeResponse.setResponse(error);

                        EventBus.post(taxiTypeResponse);
                    }
                });
    }

    /**
     * Loads the details of one booking. The session is checked before the booking ID. The booking
     * from the body is passed on as it is, possibly null, and nothing is stored locally.
     */
    public void getBookingDetails(String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            GetBookingDetailsResponse response = new GetBookingDetailsResponse();
            response.setUnauthorized();

            EventBus.post(response);
            return;
        }

        if (TextUtils.isEmpty(bookingId)) {
            GetBookingDetailsResponse response = new GetBookingDetailsResponse();
            response.setFail();

            EventBus.post(response);
            return;
        }

        mService.getBookingDetails(sessionId, bookingId, ADDITONAL_QUERY, new Callback<Booking>() {
            @Override
            public void success(Booking booking, Response response) {
                GetBookingDetailsResponse detailsResponse = new GetBookingDetailsResponse();
                detailsResponse.setResponse(response);
                detailsResponse.setBooking(booking);

                EventBus.post(detailsResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                GetBookingDetailsResponse response = new GetBookingDetailsResponse();
                response.setResponse(error);

                EventBus.post(response);
            }
        });
    }

    /**
     * Loads the passenger's booking history and merges it with the bookings stored on the phone.
     * It needs both the session ID and the formatted phone; if either is missing, the response is
     * unauthorized. lastPickupTime and maxCount are passed to the service unchecked.
     */
    public void getBookingHistory(Long lastPickupTime, Integer maxCount) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        String formattedPhone = UserPrefs2.getInstance().getFormattedPhone();

        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(formattedPhone)) {
            GetBookingHistoryResponse response = new GetBookingHistoryResponse();
            response.setUnauthorized();

            EventBus.post(response);
            return;
        }

        mService.getBookingHistory(sessionId, formattedPhone, lastPickupTime, maxCount, ADDITONAL_QUERY, new Callback<List<Booking>>() {
            @Override
            public void success(List<Booking> bookingList, Response response) {
                if (bookingList == null) {
                    bookingList = new ArrayList<Booking>();
                }

                GetBookingHistoryResponse getBookingHistoryResponse = new GetBookingHistoryResponse();
                getBookingHistoryResponse.setResponse(response);

                // Check the booking state with the one stored in phone.
                long periodCheckTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(90);

                // Each server booking ends up in this list in server order, whether or not it was
                // stored before. The posted list is therefore the merged server list.
                List<Booking> bookingsToInsert = new ArrayList<Booking>();
                for (Booking newBooking : bookingList) {
                    Booking booking = BookingDao.getInstance().findByBookingId(newBooking.getBookingId());
                    BookingStateEnum state = booking == null ? BookingStateEnum.UNKNOWN : booking.getState();
                    // Times are in epoch milliseconds and the cutoff is 90 minutes before now.
                    // With the clock at 12:00 the cutoff is 10:30, so a pickup at 10:00 counts as
                    // expired and one at 11:00 does not.
                    boolean pickupTimeHasExpired = newBooking.getPickUpTime() < periodCheckTime;

                    // A booking that the server does not report as cancelled is marked
                    // COMPLETED_CUSTOMER in two cases: the phone already holds it as
                    // COMPLETED_CUSTOMER or COMPLETED, or its pickup is past the cutoff. Cancelled
                    // bookings keep the server's state. A booking not stored locally has state
                    // UNKNOWN, so only the time rule can mark it.
                    if (!newBooking.isCancelled() && (state == BookingStateEnum.COMPLETED_CUSTOMER || state
                            == BookingStateEnum.COMPLETED || pickupTimeHasExpired)) {
                        newBooking.setState(BookingStateEnum.COMPLETED_CUSTOMER);
                    }

                    // A booking new to the phone is stored as the server sent it, after the
                    // completion rule above. A known booking is merged with its local copy first.
                    if (booking == null) {
                        // Add the new booking to the list.
                        bookingsToInsert.add(newBooking);
                    } else {
                        // For a booking already stored, fields the server left empty are filled
                        // from the local copy, so a refresh does not erase what the phone knew. A
                        // tip of 0 counts as empty, so a stored non-zero tip wins over a server 0.
                        if (TextUtils.isEmpty(newBooking.getPaymentTypeID())) {
                            newBooking.setPaymentTypeID(booking.getPaymentTypeID());
                        }

                        if (newBooking.getDriverCashlessPaymentMethod() == null) {
                            newBooking.setDriverCashlessPaymentMethod(booking.getDriverCashlessPaymentMethod());
                        }

                        if (TextUtils.isEmpty(newBooking.getPromoCode())) {
                            newBooking.setPromoCode(booking.getPromoCode());
                        }

                        if (TextUtils.isEmpty(newBooking.getRemarks())) {
                            newBooking.setRemarks(booking.getRemarks());
                        }

                        if (newBooking.getTipsValue() == 0) {
                            newBooking.setTipsValue(booking.getTipsValue());
                        }

                        if (TextUtils.isEmpty(newBooking.getDriverVehicleModel())) {
                            newBooking.setDriverVehicleModel(booking.getDriverVehicleModel());
                        }

                        if (TextUtils.isEmpty(newBooking.getDriverVirtualPhoneNumber())) {
                            newBooking.setDriverVirtualPhoneNumber(booking.getDriverVirtualPhoneNumber());
                        }

                        // Favorite always comes from the local copy, whatever the server sent.
                        newBooking.setFavorite(booking.isFavorite());
                        bookingsToInsert.add(newBooking);
                    }
                }

                // Insert the bookings to save it.
                BookingDao.getInstance().insertAll(bookingsToInsert);
                // Update the last update time.
                UserPrefs2.getInstance().setLastHistoryUpdateTime(System.currentTimeMillis());

                // The posted list is the merged one just stored, not the raw body.
                getBookingHistoryResponse.setBookingList(bookingsToInsert);

                EventBus.post(getBookingHistoryResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                GetBookingHistoryResponse getBookingHistoryResponse = new GetBookingHistoryResponse();
                getBookingHistoryResponse.setResponse(error);

                EventBus.post(getBookingHistoryResponse);
            }
        });
    }

    /**
     * Builds the URL and header for a driver's picture without making a request. The {driverId}
     * placeholder is replaced as text: driverId "D42" gives the base URL followed by
     * "/api/passenger/v2/bookings/D42/driverpicture". driverId must not be null, since
     * String.replace throws a NullPointerException for a null replacement. The session header
     * value is read now and may be null.
     */
    public DriverPictureUrlResponse getDriverPictureUrl(String driverId) {

        final BasicNameValuePair param1 = new BasicNameValuePair("x-mts-ssid", UserPrefs2.getInstance().getSessionId());
        return new DriverPictureUrlResponse(PassengerAPIConstant.API_URL_BASE + "/api/passenger/v2/bookings/{driverId}/driverpicture".replace("{driverId}", driverId), param1, ADDITONAL_QUERY);
    }

    /**
     * dropOffKeywords and taxiTypeId are required. pickUpKeywords and the coordinates are not
     * validated. Validation runs before the session check. pickupTime is in epoch milliseconds and
     * is sent formatted with API_TIME_FORMATTER.
     */
    public void getEstimatedFare(double distanceInKM, double pickupLatitude, double pickupLongitude, double dropOffLatitude,
                                 double dropOffLongitude, long pickupTime, String taxiTypeId, String pickUpKeywords, String pickupAddress,
                                 String dropOffKeywords, String dropOffAddress, boolean isAdvance, Long fareEstimatedTime) {

        if (TextUtils.isEmpty(dropOffKeywords) || TextUtils.isEmpty(taxiTypeId)) {
            EstimatedFareResponse estimatedFareResponse = new EstimatedFareResponse();
            estimatedFareResponse.setFail();

            EventBus.post(estimatedFareResponse);
            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            EstimatedFareResponse estimatedFareResponse = new EstimatedFareResponse();
            estimatedFareResponse.setUnauthorized();

            EventBus.post(estimatedFareResponse);
            return;
        }

        // fareEstimatedTime is a boxed Long that may be null; it is passed to the service as it
        // is, next to the formatted pickup time.
        mService.getEstimatedFare(sessionId, distanceInKM, pickupLatitude, pickupLongitude, dropOffLatitude, dropOffLongitude,
                PassengerAPIConstant.API_TIME_FORMATTER.format(new Date(pickupTime)), taxiTypeId, pickUpKeywords, pickupAddress, dropOffKeywords, dropOffAddress, isAdvance, fareEstimatedTime,
                new Callback<EstimatedFareResponse>() {
                    @Override
                    public void success(EstimatedFareResponse estimatedFareResponse, Response response) {
                        if (estimatedFareResponse == null) {
                            estimatedFareResponse = new EstimatedFareResponse();

                        }
                        estimatedFareResponse.setResponse(response);

                        EventBus.post(estimatedFareResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EstimatedFareResponse estimatedFareResponse = new EstimatedFareResponse();
                        estimatedFareResponse.setResponse(error);

                        EventBus.post(estimatedFareResponse);
                    }
                });
    }

    /**
     * Fetches the app-wide feature list without a session. On success the response is saved as
     * JSON in preferences before the post, even when it is an empty replacement for a null body. A
     * failure saves nothing, so the last cached list stays.
     */
    public void getFeatureList() {

        mService.getFeatureList(new Callback<FeatureResponse>() {
            @Override
            public void success(FeatureResponse featureList, Response response) {

                if (featureList == null) {
                    featureList = new FeatureResponse();
                }

                featureList.setResponse(response);
                PreferenceHelper.setFeatureApiResponse(PassengerApplication2.getAppContext(), featureList.toJsonString());

                EventBus.post(featureList);
            }

            @Override
            public void failure(RetrofitError error) {
                FeatureResponse featureList = new FeatureResponse();
                featureList.setResponse(error);

                EventBus.post(featureList);
            }

        });


    }

    /**
     * Fetches the features enabled for this passenger, optionally at a location. On success the
     * response is cached as JSON in preferences before the post; a failure leaves the cache as it
     * was.
     */
    public void getPassengerFeatures(Location currentLocation) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            PassengerFeatureResponse passengerFeatureResponse = new PassengerFeatureResponse();
            passengerFeatureResponse.setUnauthorized();

            EventBus.post(passengerFeatureResponse);
            return;
        }

        // Both coordinates come from the same location object, so they are both present or both
        // null. Non-null coordinates are not validated.
        mService.getPassengerFeatures(sessionId,
                currentLocation == null ? null : currentLocation.getLatitude(),
                currentLocation == null ? null : currentLocation.getLongitude(), ADDITONAL_QUERY,new Callback<PassengerFeatureResponse>() {
                    @Override
                    public void success(PassengerFeatureResponse featureResponse, Response response) {
                        if (featureResponse == null) {
                            featureResponse = new PassengerFeatureResponse();
                        }

                        featureResponse.setResponse(response);

                        PreferenceHelper.setPaxFeatureApiResponse(PassengerApplication2.getAppContext(), featureResponse.toJsonString());
                        EventBus.post(featureResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        PassengerFeatureResponse featureResponse = new PassengerFeatureResponse();
                        featureResponse.setResponse(error);

                        EventBus.post(featureResponse);
                    }
                });
    }


    /**
     * Registers the push token with the server and returns the outcome as a boolean instead of
     * posting an event. The token is sent only through ADDITONAL_QUERY. It returns false without a
     * request when the token or the session is empty, and false on a RetrofitError. Otherwise it
     * returns the success flag of the wrapped response. The request runs on the calling thread, so
     * it must be called off the main thread.
     */
    public boolean registerGCMToken() {
        try {
            String deviceToken = ADDITONAL_QUERY.get("deviceToken");
            if (TextUtils.isEmpty(deviceToken)) {
                return false;
            }
            String sessionId = UserPrefs2.getInstance().getSessionId();

            if (TextUtils.isEmpty(sessionId)) {
                return false;
            }

            DefaultResponse response = DefaultResponse.newInstance(mService.registerGCMToken(sessionId, ADDITONAL_QUERY));

            return response.isSuccess();

        } catch (RetrofitError e) {
            // In Retrofit 1, network and HTTP errors arrive as RetrofitError and become false
            // here, so callers cannot tell them apart from a missing token.
            return false;
        }
    }

    /**
     * Asks the server to drop the push token for the current session. Without a session it returns
     * at once. It never posts an event: success only writes a log line and failure is ignored.
     */
    public void unregisterGCMToken() {

        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        mService.unregisterGCMToken(sessionId, ADDITONAL_QUERY, new Callback<DefaultResponse>() {
            @Override
            public void success(DefaultResponse defaultResponse, Response response) {
                Log.d("PaxGCM", "deleted device token");
            }

            @Override
            public void failure(RetrofitError error) {


            }
        });

    }

    /**
     * Fetches drivers near a point for one taxi type. A null taxi type, or one without an ID,
     * returns at once and posts nothing, so a subscriber waiting for that type gets no event.
     * Coordinates are not validated and no session is sent.
     */
    public void getNearbyTaxiDriver(double latitude, double longitude, final TaxiType taxiType) {
        if (taxiType == null || taxiType.getId() == null) {
            return;
        }

        mService.getNearByDriver(latitude, longitude, taxiType.getId(), new Callback<List<NearbyTaxiDriver>>() {
            @Override
            public void success(List<NearbyTaxiDriver> nearbyTaxiDriverList, Response response) {
                if (nearbyTaxiDriverList == null) {
                    nearbyTaxiDriverList = new ArrayList<NearbyTaxiDriver>();
                }

                NearbyTaxiResponse nearbyTaxiResponse = new NearbyTaxiResponse();
                nearbyTaxiResponse.setResponse(response);
                nearbyTaxiResponse.setNearbyDriverList(nearbyTaxiDriverList);
                // The taxi type is attached so subscribers can tell which type a list belongs to
                // when several requests are open. The failure response carries no taxi type.
                nearbyTaxiResponse.setTaxiType(taxiType);

                EventBus.post(nearbyTaxiResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                NearbyTaxiResponse nearbyTaxiResponse = new NearbyTaxiResponse();
                nearbyTaxiResponse.setResponse(error);

                EventBus.post(nearbyTaxiResponse);
            }
        });
    }

    /**
     * Fetches the ways a registered profile can be activated. Only the profile ID is checked, and
     * no session is sent.
     */
    public void getProfileActivationMethods(String registeredProfileId) {
        if (TextUtils.isEmpty(registeredProfileId)) {
            ProfileActivationMethodResponse profileActivationMethodResponse = new ProfileActivationMethodResponse();
            profileActivationMethodResponse.setFail();

            EventBus.post(profileActivationMethodResponse);
            return;
        }

        mService.getProfileActivationMethods(registeredProfileId, new Callback<ProfileActivationMethodResponse>() {
            @Override
            public void success(ProfileActivationMethodResponse methodResponse, Response response) {
                if (methodResponse == null) {
                    methodResponse = new ProfileActivationMethodResponse();
                }
                methodResponse.setResponse(response);
                EventBus.post(methodResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                ProfileActivationMethodResponse methodResponse = new ProfileActivationMethodResponse();
                methodResponse.setResponse(error);

                EventBus.post(methodResponse);
            }
        });
    }

    /**
     * Fetches the booking's current state and its candidate drivers, then copies them into the
     * booking stored locally. The session is checked before the booking ID. If the booking is not
     * stored on the phone, the response keeps the server data but is marked failed before posting.
     */
    public void locateDriver(final String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            LocateDriverResponse locateDriverResponse = new LocateDriverResponse();
            locateDriverResponse.setUnauthorized();

            EventBus.post(locateDriverResponse);
            return;
        }

        if (TextUtils.isEmpty(bookingId)) {
            LocateDriverResponse locateDriverResponse = new LocateDriverResponse();
            locateDriverResponse.setFail();

            EventBus.post(locateDriverResponse);
            return;
        }

        mService.locateDriver(sessionId, bookingId, new Callback<LocateDriverResponse>() {
            @Override
            public void success(LocateDriverResponse driverResponse, Response response) {
                if (driverResponse == null) {
                    driverResponse = new LocateDriverResponse();
                }
                driverResponse.setResponse(response);

                // Save driver information.
                Booking booking = BookingDao.getInstance().findByBookingId(bookingId);
                if (booking != null) {
                    // State and taxi type are copied every time. The fields below are copied only
                    // when the server value looks set.
                    booking.setState(driverResponse.getState());
                    booking.setTaxiTypeId(driverResponse.getTaxiTypeId());

                    // Fare bounds are applied only when both are positive, and they are cut to
                    // whole numbers: 12.9 and 18.4 are stored as 12 and 18.
                    if (driverResponse.getFareLowerBound() > 0 && driverResponse.getFareUpperBound() > 0) {
                        booking.setFareLower((int) driverResponse.getFareLowerBound());
                        booking.setFareUpper((int) driverResponse.getFareUpperBound());
                    }

                    // The server's pick-up time is stored only when it is positive and the booking
                    // has none yet, so a time already known locally is never replaced.
                    if (driverResponse.getPickUpTime() > 0 && booking.getPickUpTime() == 0) {
                        booking.setPickUpTime(driverResponse.getPickUpTime());
                    }

                    Double driverDistance = driverResponse.getDistance();
                    // A distance whose whole part is 0 is ignored: 0.4 leaves the stored distance
                    // unchanged, while 2.7 replaces it.
                    if (driverDistance != null && driverDistance.intValue() != 0) {
                        booking.setDistance(driverDistance);
                    }

                    // The first driver in an assigned state becomes the winner.
                    for (Driver driver : driverResponse.getDrivers()) {

                        // Drivers without a state are skipped and cannot become the winner.
                        if (driver.getState() == null) {
                            continue;
                        }

                        // Only these states count as assigned. For a match, the driver's contact
                        // and vehicle details are copied into the booking and the driver is set as
                        // winner. The break then leaves the switch, and the break after the switch
                        // leaves the loop. Any other state continues with the next driver and
                        // skips that second break.
                        switch (driver.getState()) {
                            case COMPLETED:
                            case PICKING_UP:
                            case DROPPING_OFF:
                            case ADVANCE_AWARDED:
                            case ADVANCEAWARDED:
                            case AWARDED:
                            case READY:
                            case READY_ADVANCE:
                            case DRIVER_ABORT:
                            case PASSENGER_NO_SHOW: {
                                booking.setDriverId(driver.getId());
                                booking.setDriverName(driver.getName());
                                booking.setDriverPhoneNum(driver.getPersonalPhoneNumber());
                                booking.setDriverFleetName(driver.getFleetName());
                                booking.setDriverVirtualPhoneNumber(driver.getVirtualPhoneNumber());
                                booking.setDriverPlateNum(driver.getVehiclePlateNumber());
                                booking.setDriverVehicleModel(driver.getVehicleModel());
                                booking.setDriverCashlessPaymentMethod(driver.getCashlessPaymentMethod());
                                driverResponse.setWinner(driver);
                                break;
                            }
                            default:
                                continue;
                        }

                        // Reached only after a match, so at most one driver becomes the winner:
                        // the first assigned one in server order. If none matches, the booking
                        // keeps its earlier driver details.
                        break;
                    }

                    // Sorting happens after the winner is chosen, so the winner follows server
                    // order, not this comparator's order. Subscribers receive the sorted list.
                    Collections.sort(driverResponse.getDrivers(), new Driver.DriverComparable());

                    BookingDao.getInstance().insert2(booking);
                } else {
                    driverResponse.setFail();
                }

                EventBus.post(driverResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                LocateDriverResponse response = new LocateDriverResponse();
                response.setResponse(error);

                EventBus.post(response);
            }
        });
    }

    /**
     * Fetches the multiple-choice options for rating a driver and warms the image cache with their
     * icons. The session is checked first. A null list posts a response with no options set.
     */
    public void getRateDriverMcqList() {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            GetRateDriverMcqResponse response = new GetRateDriverMcqResponse();
            response.setUnauthorized();

            EventBus.post(response);
            return;
        }

        mService.getRateDriverMCQ(sessionId, new Callback<ArrayList<RateDriverMCQ>>() {
            @Override
            public void success(ArrayList<RateDriverMCQ> rateDriverMCQs, Response response) {
                GetRateDriverMcqResponse rateDriverMcqResponse = new GetRateDriverMcqResponse();
                if (rateDriverMCQs != null) {
                    rateDriverMcqResponse.setMcqList(rateDriverMCQs);
                    // Icons are fetched only when a list arrives. The response is posted as soon
                    // as the fetches are queued, without waiting for them.
                    loadImageIntoDisk(rateDriverMCQs);
                }
                rateDriverMcqResponse.setResponse(response);
                EventBus.post(rateDriverMcqResponse);
            }

            // Queues two downloads per option, the normal and the highlighted icon. Picasso's
            // fetch stores each image in its cache without showing it.
            private void loadImageIntoDisk(ArrayList<RateDriverMCQ> mcqList) {
                int size = mcqList.size();
                Picasso picasso = com.solrazo.passenger.preferences.ImageLoader.getPicasso(PassengerApplication2.getAppContext());
                for (int i = 0; i < size; i++) {
                    RateDriverMCQ item = mcqList.get(i);
                    picasso.load(item.getIconUrl()).fetch();
                    picasso.load(item.getHighlightedIconUrl()).fetch();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                GetRateDriverMcqResponse response = new GetRateDriverMcqResponse();
                response.setResponse(error);

                EventBus.post(response);
            }
        });
    }

    /**
     * Sends a rating, a comment and the chosen reason IDs for a booking. The session is checked
     * before the booking ID. Rating, comment and reason IDs are not checked. On success the rating
     * and comment are also saved on the local booking, if one exists.
     */
    public void rateDriver(final String bookingId, final int rating, final String comment, List<String> responseIds) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            RateDriverResponse rateDriverResponse = new RateDriverResponse();
            rateDriverResponse.setUnauthorized();

            EventBus.post(rateDriverResponse);
            return;
        }

        if (TextUtils.isEmpty(bookingId)) {
            RateDriverResponse rateDriverResponse = new RateDriverResponse();
            rateDriverResponse.setFail();

            EventBus.post(rateDriverResponse);
            return;
        }

        mService.rateDriver(sessionId, bookingId, rating, comment,responseIds,
                ADDITONAL_QUERY,new Callback<RateDriverResponse>() {
                    @Override
                    public void success(RateDriverResponse rateDriverResponse, Response response) {
                        if (rateDriverResponse == null) {
                            rateDriverResponse = new RateDriverResponse();

                        }

                        rateDriverResponse.setResponse(response);

                        Booking booking = BookingDao.getInstance().findByBookingId(bookingId);
                        if (booking != null) {
                            booking.setRating(rating);
                            booking.setComment(comment);

                            BookingDao.getInstance().insert2(booking);
                        }
                        EventBus.post(rateDriverResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        RateDriverResponse rateDriverResponse = new RateDriverResponse();
                        rateDriverResponse.setResponse(error);

                        EventBus.post(rateDriverResponse);
                    }
                });
    }

    /**
     * Registers a new profile. Phone, both names, email and a non-zero country are required; the
     * referral code and device ID are optional. No session is needed, and unlike activateProfile,
     * success stores no session ID.
     */
    public void registerProfile(String phoneNumber, String first, int country,
                                String last, final String email, String referralCode, String deviceId) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(first) || country == 0 ||
                TextUtils.isEmpty(last) || TextUtils.isEmpty(email)) {
            ProfileRegisterResponse profileRegisterResponse = new ProfileRegisterResponse();
            profileRegisterResponse.setFail();

            EventBus.post(profileRegisterResponse);
            return;
        }

        // Joined as text: country 62 and phoneNumber "81234567890" give "6281234567890".
        final String fullPhoneNumber = country + phoneNumber;
        mService.registerProfile(fullPhoneNumber, first, last, email,
                referralCode, deviceId, "GBPH", ADDITONAL_QUERY,new Callback<ProfileRegisterResponse>() {
                    @Override
                    public void success(ProfileRegisterResponse profileRegisterResponse, Response response) {
                        if (profileRegisterResponse == null) {
                            profileRegisterResponse = new ProfileRegisterResponse();

                        }
                        profileRegisterResponse.setResponse(response);


                        AnalyticsTracker.getInstance().profileRegistration(fullPhoneNumber);
                        EventBus.post(profileRegisterResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProfileRegisterResponse profileRegisterResponse = new ProfileRegisterResponse();
                        profileRegisterResponse.setResponse(error);

                        EventBus.post(profileRegisterResponse);
                    }
                });
    }

    /**
     * Sends the call request with the chosen method name for the number joined from country and
     * profileId, as in activateProfile. Profile ID, method name and a non-zero country are
     * required, and no session is sent.
     */
    public void requestProfileActivationCall(String profileId, String methodName, int country) {
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(methodName) || country == 0) {
            RequestProfileActivationCallResponse callResponse = new RequestProfileActivationCallResponse();
            callResponse.setFail();

            EventBus.post(callResponse);
            return;
        }

        String fullPhoneNumber = country + profileId;
        mService.requestProfileActivationCall(fullPhoneNumber, methodName, ADDITONAL_QUERY, new Callback<RequestProfileActivationCallResponse>() {
            @Override
            public void success(RequestProfileActivationCallResponse callResponse, Response response) {
                if (callResponse == null) {
                    callResponse = new RequestProfileActivationCallResponse();
                }
                callResponse.setResponse(response);
                EventBus.post(callResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                RequestProfileActivationCallResponse callResponse = new RequestProfileActivationCallResponse();
                callResponse.setResponse(error);

                EventBus.post(callResponse);
            }
        });
    }

    /**
     * Same checks and the same joined number as requestProfileActivationCall. The two differ only
     * in the service method called and the response type posted.
     */
    public void requestProfileActivationSms(String profileId, String methodName, int country) {
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(methodName) || country == 0) {
            RequestProfileActivationSmsResponse smsResponse = new RequestProfileActivationSmsResponse();
            smsResponse.setFail();

            EventBus.post(smsResponse);
            return;
        }

        String fullPhoneNumber = country + profileId;
        mService.requestProfileActivationSms(fullPhoneNumber, methodName, ADDITONAL_QUERY, new Callback<RequestProfileActivationSmsResponse>() {
            @Override
            public void success(RequestProfileActivationSmsResponse smsResponse, Response response) {
                if (smsResponse == null) {
                    smsResponse = new RequestProfileActivationSmsResponse();

                }
                smsResponse.setResponse(response);
                EventBus.post(smsResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                RequestProfileActivationSmsResponse smsResponse = new RequestProfileActivationSmsResponse();
                smsResponse.setResponse(error);

                EventBus.post(smsResponse);
            }
        });
    }

    /**
     * Fetches the assigned driver's current data for a booking. The session is checked before the
     * booking ID. A null body becomes an empty Driver, so subscribers always receive one.
     */
    public void trackDriver(final String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            TrackDriverResponse trackDriverResponse = new TrackDriverResponse();
            trackDriverResponse.setUnauthorized();

            EventBus.post(trackDriverResponse);
            return;
        }

        if (TextUtils.isEmpty(bookingId)) {
            TrackDriverResponse trackDriverResponse = new TrackDriverResponse();
            trackDriverResponse.setFail();

            EventBus.post(trackDriverResponse);
            return;
        }

        mService.trackDriver(sessionId, bookingId, new Callback<Driver>() {
            @Override
            public void success(Driver driver, Response response) {
                if (driver == null) {
                    driver = new Driver();
                }
                TrackDriverResponse trackDriverResponse = new TrackDriverResponse();
                trackDriverResponse.setResponse(response);
                trackDriverResponse.setDriver(driver);

                // When the driver reports COMPLETED, the stored booking is set to COMPLETED and
                // saved, unless it already has that state. This is a different state from the
                // COMPLETED_CUSTOMER set by completeBooking, and getBookingHistory treats both as
                // completed.
                if (driver.getState() == DriverStateEnum.COMPLETED) {
                    Booking booking = BookingDao.getInstance().findByBookingId(bookingId);
                    if (booking != null && !booking.getState().equals(BookingStateEnum.COMPLETED)) {
                        booking.setState(BookingStateEnum.COMPLETED);
                        BookingDao.getInstance().insert2(booking);
                    }
                }

                EventBus.post(trackDriverResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                TrackDriverResponse trackDriverResponse = new TrackDriverResponse();
                trackDriverResponse.setResponse(error);

                EventBus.post(trackDriverResponse);
            }
        });
    }

    /**
     * Checks a promo code for a planned trip. Source, both zones, both states, the code and the
     * distance signature are required. Taxi type, fare signature and coordinates are not checked.
     * The argument checks come before the session check. Every response posted here carries the
     * code, so subscribers can match each result to the code they checked.
     */
    public void verifyPromoCode(String source, long pickupTime, String pickupZone, String state, double latitude, double longitude,
                                String dropOffZone, String dropOffState, double dropOffLatitude, double dropOffLongitude, boolean isAdvanced,
                                String taxiType, double routeDistanceKm, String distanceSignature, String fareSignature, final String promoCode) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(state) || TextUtils.isEmpty(pickupZone) ||
                TextUtils.isEmpty(dropOffZone) || TextUtils.isEmpty(dropOffState) || TextUtils.isEmpty(promoCode) ||
                TextUtils.isEmpty(distanceSignature)) {
            VerifyPromoCodeResponse promoCodeResponse = new VerifyPromoCodeResponse();
            promoCodeResponse.setFail();
            promoCodeResponse.setPromoCode(promoCode);

            EventBus.post(promoCodeResponse);
            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            VerifyPromoCodeResponse promoCodeResponse = new VerifyPromoCodeResponse();
            promoCodeResponse.setUnauthorized();
            promoCodeResponse.setPromoCode(promoCode);

            EventBus.post(promoCodeResponse);
            return;
        }

        // The pickup time is formatted from epoch milliseconds with API_TIME_FORMATTER. The
        // advance flag is sent as the text "true" or "false".
        mService.verifyPromoCode(sessionId, source, PassengerAPIConstant.API_TIME_FORMATTER.format(new Date(pickupTime)),
                pickupZone, state, latitude, longitude, dropOffZone, dropOffState, dropOffLatitude, dropOffLongitude,
                String.valueOf(isAdvanced), taxiType, routeDistanceKm, distanceSignature, fareSignature, promoCode, ADDITONAL_QUERY,
                new Callback<VerifyPromoCodeResponse>() {
                    @Override
                    public void success(VerifyPromoCodeResponse promoCodeResponse, Response response) {
                        if (promoCodeResponse == null) {
                            promoCodeResponse = new VerifyPromoCodeResponse();

                        }
                        promoCodeResponse.setResponse(response);
                        promoCodeResponse.setPromoCode(promoCode);

                        EventBus.post(promoCodeResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        VerifyPromoCodeResponse promoCodeResponse = new VerifyPromoCodeResponse();
                        promoCodeResponse.setResponse(error);
                        promoCodeResponse.setPromoCode(promoCode);

                        EventBus.post(promoCodeResponse);
                    }
                });
    }

    /**
     * Checks a referral code for a profile. Here the session ID is an argument instead of being
     * read from UserPrefs2. An empty one gives a failed response, not an unauthorized one. Each
     * response carries the referral code that was checked.
     */
    public void verifyReferralCode(String sessionId, String profileId, final String referralCode) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(profileId) || TextUtils.isEmpty(referralCode)) {
            VerifyReferralCodeResponse referralCodeResponse = new VerifyReferralCodeResponse();
            referralCodeResponse.setFail();
            referralCodeResponse.setReferralCode(referralCode);

            EventBus.post(referralCodeResponse);
            return;
        }

        mService.verifyReferralCode(sessionId, profileId, referralCode, ADDITONAL_QUERY, new Callback<VerifyReferralCodeResponse>() {
            @Override
            public void success(VerifyReferralCodeResponse referralCodeResponse, Response response) {
                if (referralCodeResponse == null) {
                    referralCodeResponse = new VerifyReferralCodeResponse();
                }
                referralCodeResponse.setResponse(response);
                referralCodeResponse.setReferralCode(referralCode);

                EventBus.post(referralCodeResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                VerifyReferralCodeResponse referralCodeResponse = new VerifyReferralCodeResponse();
                referralCodeResponse.setResponse(error);
                referralCodeResponse.setReferralCode(referralCode);

                EventBus.post(referralCodeResponse);
            }
        });
    }

    /**
     * Fetches the passenger's own referral code through the service's getPromoReferralCode. It
     * needs a stored session, and nothing is saved on success.
     */
    public void getReferralCode() {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            GetReferralCodeResponse referralCodeResponse = new GetReferralCodeResponse();
            referralCodeResponse.setUnauthorized();

            EventBus.post(referralCodeResponse);
            return;
        }

        mService.getPromoReferralCode(sessionId, new Callback<GetReferralCodeResponse>() {
            @Override
            public void success(GetReferralCodeResponse referralCodeResponse, Response response) {
                if (referralCodeResponse == null) {
                    referralCodeResponse = new GetReferralCodeResponse();
                }
                referralCodeResponse.setResponse(response);
                EventBus.post(referralCodeResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                GetReferralCodeResponse referralCodeResponse = new GetReferralCodeResponse();
                referralCodeResponse.setResponse(error);

                EventBus.post(referralCodeResponse);
            }
        });
    }

    /**
     * Sends one location fix for a booking. An empty session or a null location gives a failed
     * response, not an unauthorized one. The booking ID is not checked and may be empty or null.
     */
    public void sendPaxLocUpdate(final String bookingId, Location location) {
        final String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId) || location == null) {
            SendingPaxLocUpdateResponse updateResponse = new SendingPaxLocUpdateResponse();
            updateResponse.setFail();
            EventBus.post(updateResponse);
            return;
        }

        Callback<SendingPaxLocUpdateResponse> callback = new Callback<SendingPaxLocUpdateResponse>() {
            @Override
            public void success(SendingPaxLocUpdateResponse updateResponse, Response response) {
                if (updateResponse == null) {
                    updateResponse = new SendingPaxLocUpdateResponse();
                }
                updateResponse.setResponse(response);

                EventBus.post(updateResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                SendingPaxLocUpdateResponse updateResponse = new SendingPaxLocUpdateResponse();

                updateResponse.setResponse(error);

                EventBus.post(updateResponse);
            }
        };

        // The fix goes out as the Android Location class reports it. That is the time in epoch
        // milliseconds, latitude, longitude, the provider name, accuracy in meters, speed in
        // meters per second, bearing in degrees and altitude in meters.
        mService.sendPaxLocUpdate(sessionId,bookingId, location.getTime(), location.getLatitude(), location.getLongitude(),
                location.getProvider(), location.getAccuracy(), location.getSpeed(), location.getBearing(),
                location.getAltitude(),ADDITONAL_QUERY, callback);
    }

    /**
     * Fetches the list of cancellation reasons. Unlike getAvailableTaxiType and
     * getPassengerCorporates, a null list is not replaced and reaches subscribers as null.
     */
    public void getCancelReason() {

        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            CancelReasonResponse cancelBookingResponse = new CancelReasonResponse();
            cancelBookingResponse.setUnauthorized();

            EventBus.post(cancelBookingResponse);
            return;
        }

        mService.getCancelReason(sessionId, new Callback<List<CancelReasonEntity>>() {
            @Override
            public void success(List<CancelReasonEntity> cancelReasonEntityList, Response response) {
                CancelReasonResponse cancelReasonResponse = new CancelReasonResponse();
                cancelReasonResponse.setResponse(response);
                cancelReasonResponse.setListCancelReason(cancelReasonEntityList);
                EventBus.post(cancelReasonResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                CancelReasonResponse cancelReasonResponse = new CancelReasonResponse();
                cancelReasonResponse.setResponse(error);

                EventBus.post(cancelReasonResponse);
            }
        });
    }

    /**
     * Fetches the passenger's corporate list. A missing session gives a failed response, not an
     * unauthorized one. A null list becomes an empty one before posting.
     */
    public void getPassengerCorporates() {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            CorporateResponse corporateResponse = new CorporateResponse();
            corporateResponse.setFail();

            EventBus.post(corporateResponse);
            return;
        }

        mService.getPassengerOrganizations(sessionId, new Callback<List<Corporate>>() {
            @Override
            public void success(List<Corporate> corporateList, Response response) {
                if (corporateList == null) {
                    corporateList = new ArrayList<Corporate>();
                }

                CorporateResponse corporateResponse = new CorporateResponse();
                corporateResponse.setCorporateList(corporateList);
                corporateResponse.setResponse(response);

                EventBus.post(corporateResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                CorporateResponse corporateResponse = new CorporateResponse();
                corporateResponse.setResponse(error);

                EventBus.post(corporateResponse);
            }
        });
    }

    /**
     * Fetches pending booking data with the shared map attached. As in getPassengerCorporates, a
     * missing session gives a failed response, not an unauthorized one.
     */
    public void getPendingBooking() {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            PendingBookingResponse response = new PendingBookingResponse();
            response.setFail();

            EventBus.post(response);
            return;
        }

        mService.getPendingBooking(sessionId, ADDITONAL_QUERY, new Callback<PendingBookingResponse>() {
            @Override
            public void success(PendingBookingResponse pendingBooking, Response response) {
                if (pendingBooking == null) {
                    pendingBooking = new PendingBookingResponse();
                }

                pendingBooking.setResponse(response);

                EventBus.post(pendingBooking);
            }

            @Override
            public void failure(RetrofitError error) {
                PendingBookingResponse pendingBooking = new PendingBookingResponse();
                pendingBooking.setResponse(error);

                EventBus.post(pendingBooking);
            }
        });
    }
}
