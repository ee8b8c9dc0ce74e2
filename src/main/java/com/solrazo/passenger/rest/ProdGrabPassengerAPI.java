/*
 * Implements the passenger REST client as one eagerly built singleton. It turns app calls into
 * Retrofit requests and reports each outcome as a response object posted on the EventBus. Most
 * public methods first check the stored session id and their own arguments; when a check fails
 * they post a response marked unauthorized or failed and make no network call. Otherwise the
 * Retrofit callback wraps either the RetrofitError or the parsed body plus the raw Response, and
 * posts it. The ADDITONAL_QUERY map is shared state: the setter methods fill it, and many requests
 * send it, so it should be populated first. Several success callbacks also update the local
 * booking table, recent addresses, preferences or analytics before posting.
 */
package com.solrazo.passenger.rest;

import android.location.Location;
import android.text.TextUtils;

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
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.DeviceInfo;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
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
 * Implements the passenger API interface on top of one Retrofit 1 proxy held in mService. Callers
 * get results by subscribing on the EventBus to the response type a method posts, not from return
 * values. The exceptions are registerGCMToken and getDriverPictureUrl, which return directly.
 */
public class ProdGrabPassengerAPI implements GrabPassengerAPI {

    public static final String TAG = "PassengerAPI";

    /**
     * Built when the class is initialised, so the constructor runs on first use of this class.
     * That includes the HTTP client lookup on PassengerApplication2, so the application instance
     * must already be available then.
     */
    private static final ProdGrabPassengerAPI INSTANCE = new ProdGrabPassengerAPI();

    /**
     * Set once in the constructor. resetEndpointDebug creates a new adapter for mService without
     * storing it here, so this field keeps the first adapter.
     */
    private final RestAdapter mRestAdapter;
    /**
     * Not final because resetEndpointDebug replaces it. Every request method reads it at call
     * time, so a replacement affects only calls issued afterwards.
     */
    private IPassengerAPI mService;

    /**
     * Builds the adapter and the IPassengerAPI proxy. Retrofit generates the proxy from the
     * annotations on that interface, so each mService method below maps to one HTTP endpoint.
     */
    private ProdGrabPassengerAPI() {
        //Rest Adapter
        mRestAdapter = getRestAdapter();
        mService = mRestAdapter.create(IPassengerAPI.class);
    }

    /**
     * Hands out the instance created at class load; nothing is created lazily here.
     */
    public static synchronized ProdGrabPassengerAPI getInstance(){
        return INSTANCE;
    }

    /**
     * Assembles the Retrofit 1 adapter. The base URL comes from PassengerAPIConstant and the Gson
     * converter from the shared GsonHolder instance. Logging is full request/response logging when
     * PassengerApplication2.appEnabled is true and none otherwise.
     */
    private static RestAdapter getRestAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
            .setEndpoint(PassengerAPIConstant.API_URL_BASE)
            .setConverter(new GsonConverter(GsonHolder.getGson()))
            .setLogLevel(PassengerApplication2.appEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);

        // Wraps the application's shared OkHttp client, so whatever that client is configured with
        // applies to every request made through this adapter.
        OkClient client = new OkClient(PassengerApplication2.getInstance().getHttpClient());
        // The instrumentation helper installs the client and returns the builder. Reassigning
        // keeps its result for the rest of the chain.
        builder = RetrofitInstrumentation.setClient(builder, client);
        // The default interceptor from HeaderUtils adds its headers to each outgoing request made
        // by this adapter.
        builder = builder.setRequestInterceptor(HeaderUtils.defaultInterceptor());

        return builder.build();
    }

    /**
     * Reset the endpoint used for dev purpose only
     */
    public static final void resetEndpointDebug(){
        // Rebuilds only when appEnabled is true. A fresh adapter re-reads
        // PassengerAPIConstant.API_URL_BASE, so a changed base URL applies to requests issued
        // after this call.
        if(PassengerApplication2.appEnabled)
            INSTANCE.mService = getRestAdapter().create(IPassengerAPI.class);
    }

    /**
     * Activates a profile with a verification code. It needs a non-empty mobile number, code and
     * device token and a non-zero prefix; otherwise a failed ProfileActivationResponse is posted
     * with no request. On success the returned session id is saved to UserPrefs2, which every
     * session-checked method here reads. Activation and registered-user analytics are then sent
     * before posting.
     */
    @Override
    public void activateProfile(String mobileNumber, String verificationCode, int phoneNumberId, String deviceToken) {
        boolean validated = (!TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(verificationCode) &&
            phoneNumberId != 0 && !TextUtils.isEmpty(deviceToken));

        if (validated) {
            // The int prefix is concatenated as text, with no separator or plus sign: 65 and
            // "81234567" give "6581234567". The same rule is used by the other profile methods.
            final String phoneNumber = phoneNumberId + mobileNumber;
            // The fourth argument is a fixed string, not derived from any input.
            mService.activateProfile(verificationCode, phoneNumber, deviceToken, "GBPH", new Callback<ProfileActivationResponse>() {
                // Network errors and HTTP error statuses both arrive here in Retrofit 1. The
                // response object wraps the RetrofitError so subscribers read the outcome from one
                // place; the other callbacks in this class follow the same pattern.
                @Override
                public void failure(RetrofitError retrofitError) {
                    ProfileActivationResponse profileActivationResponse = new ProfileActivationResponse();
                    profileActivationResponse.setResponse(retrofitError);

                    EventBus.post(profileActivationResponse);
                }

                @Override
                public void success(ProfileActivationResponse profileActivationResponse, Response response) {
                    // Retrofit can deliver a null body, for example on an empty response. A blank
                    // object is created so the raw Response can still be attached and posted.
                    if (profileActivationResponse == null) {
                        profileActivationResponse = new ProfileActivationResponse();
                    }
                    profileActivationResponse.setResponse(response);

                    // Saved before posting, so subscribers reacting to this event already find the
                    // new session in UserPrefs2.
                    UserPrefs2.getInstance().setSessionId(profileActivationResponse.getSessionId());

                    AnalyticsTracker.getInstance().profileActivation(phoneNumber);
                    AnalyticsTracker.getInstance().trackRegisteredUser(phoneNumber);

                    EventBus.post(profileActivationResponse);
                }
            });
        } else {
            // Invalid input is reported through the same event type as server results, so one
            // subscriber handles both.
            ProfileActivationResponse profileActivationResponse = new ProfileActivationResponse();
            profileActivationResponse.setFail();

            EventBus.post(profileActivationResponse);
        }
    }

    /**
     * Info that needs to be sent with every API
     */
    public Map<String, String> ADDITONAL_QUERY = new HashMap<String, String>();

    /**
     * Copies device identifiers into ADDITONAL_QUERY, the map many requests below send as query
     * parameters. A null deviceInfo leaves the map unchanged, and a second call overwrites the
     * same keys. A getter that returns null stores null as that key's value, since HashMap accepts
     * null values.
     */
    @Override
    public void setTrackingPayload(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            ADDITONAL_QUERY.put("deviceManufacturer", deviceInfo.getManufacturer());
            ADDITONAL_QUERY.put("deviceModel", deviceInfo.getModel());
            ADDITONAL_QUERY.put("source", deviceInfo.getPlatform());
            ADDITONAL_QUERY.put("adrIMEI", deviceInfo.getDeviceId());
            ADDITONAL_QUERY.put("adrMEID", deviceInfo.getMeid());
            // The UUID is the only value that needs converting, so it is null-checked before
            // toString.
            ADDITONAL_QUERY.put("adrUDID", (deviceInfo.getUuid() == null ? null : deviceInfo.getUuid().toString()));
            ADDITONAL_QUERY.put("adrID", deviceInfo.getAndroidId());
            ADDITONAL_QUERY.put("adrSERIAL", deviceInfo.getSerial());
        }
    }

    @Override
    public void setApplicationVersion(String version) {
        // Overwrites any earlier version. Requests sent before this call have no
        // applicationVersion entry in the map.
        ADDITONAL_QUERY.put("applicationVersion", version);
    }

    @Override
    public void setDeviceToken(String deviceToken) {
        // registerGCMToken reads this key and returns false without a request while it is empty or
        // absent.
        ADDITONAL_QUERY.put("deviceToken", deviceToken);
    }

    /**
     * Cancels a booking with the chosen reason ids and comment. Every CancelBookingResponse posted
     * here carries bookingId, including the error paths, so subscribers can tell which booking it
     * concerns. On success the local state change and the analytics event happen before posting.
     */
    @Override
    public void cancelBooking(final String bookingId, List<Integer> responseIds, String commentFromPassenger) {
        Logger.debug(TAG, ">>>cancelBooking bookingId:" + bookingId);

        String sessionId = UserPrefs2.getInstance().getSessionId();
        // The session is checked before the booking id. With neither present, subscribers get
        // unauthorized, not failed.
        if (TextUtils.isEmpty(sessionId)) {
            CancelBookingResponse cancelBookingResponse = new CancelBookingResponse();
            cancelBookingResponse.setUnauthorized();
            cancelBookingResponse.setBookingId(bookingId);

            EventBus.post(cancelBookingResponse);
        } else {
            if (TextUtils.isEmpty(bookingId)) {
                CancelBookingResponse cancelBookingResponse = new CancelBookingResponse();
                cancelBookingResponse.setFail();
                cancelBookingResponse.setBookingId(bookingId);

                EventBus.post(cancelBookingResponse);
            } else {
                // Unlike most calls, the tracking values travel in the request body. Only four
                // ADDITONAL_QUERY entries are copied: manufacturer, model, application version and
                // source. Device identifiers and the token are not sent with a cancel.
                CancelBooking cancelBooking = new CancelBooking(bookingId);
                cancelBooking.setCommentFromPassenger(commentFromPassenger);
                cancelBooking.setResponseIds(responseIds);

                //TRACKING PARAM
                cancelBooking.setDeviceManufacturer(ADDITONAL_QUERY.get("deviceManufacturer"));
                cancelBooking.setDeviceModel(ADDITONAL_QUERY.get("deviceModel"));
                cancelBooking.setApplicationVersion(ADDITONAL_QUERY.get("applicationVersion"));
                cancelBooking.setSource(ADDITONAL_QUERY.get("source"));

                mService.cancelBooking(sessionId, cancelBooking, new Callback<CancelBookingResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        CancelBookingResponse cancelBookingResponse = new CancelBookingResponse();
                        cancelBookingResponse.setResponse(retrofitError);
                        cancelBookingResponse.setBookingId(bookingId);

                        EventBus.post(cancelBookingResponse);
                    }

                    @Override
                    public void success(CancelBookingResponse cancelBookingResponse, Response response) {
                        if (cancelBookingResponse == null) {
                            cancelBookingResponse = new CancelBookingResponse();
                        }
                        cancelBookingResponse.setResponse(response);
                        cancelBookingResponse.setBookingId(bookingId);

                        // The local copy is updated only if the booking was already stored
                        // locally.
                        BookingDao bookingDao = BookingDao.getInstance();
                        Booking booking = bookingDao.findByBookingId(bookingId);
                        if (booking != null) {
                            booking.setState(BookingStateEnum.CANCELLED_PASSENGER);
                            bookingDao.insert2(booking);
                        }

                        // Analytics read the id from the response object, which was just set to
                        // the requested bookingId. It therefore matches even when the server body
                        // was null.
                        AnalyticsTracker.getInstance().cancelBooking(cancelBookingResponse.getBookingId());

                        EventBus.post(cancelBookingResponse);
                    }
                });
            }
        }
    }

    /**
     * Marks a booking as completed by the passenger. It uses the same check order as
     * cancelBooking, but these responses do not carry the booking id. The stored state is changed
     * before posting, so subscribers reading BookingDao see it.
     */
    @Override
    public void completeBooking(final String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            CompleteBookingResponse completeBookingResponse = new CompleteBookingResponse();
            completeBookingResponse.setUnauthorized();

            EventBus.post(completeBookingResponse);
        } else {
            if (TextUtils.isEmpty(bookingId)) {
                CompleteBookingResponse completeBookingResponse = new CompleteBookingResponse();
                completeBookingResponse.setFail();

                EventBus.post(completeBookingResponse);
            } else {
                // Device and app tracking fields go out as query parameters through the shared
                // map.
                mService.completeBooking(sessionId, bookingId, ADDITONAL_QUERY, new Callback<CompleteBookingResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        CompleteBookingResponse completeBookingResponse = new CompleteBookingResponse();
                        completeBookingResponse.setResponse(retrofitError);

                        EventBus.post(completeBookingResponse);
                    }

                    @Override
                    public void success(CompleteBookingResponse completeBookingResponse, Response retrofitResponse) {
                        if (completeBookingResponse == null) {
                            completeBookingResponse = new CompleteBookingResponse();
                        }
                        completeBookingResponse.setResponse(retrofitResponse);

                        // As in cancelBooking, the local copy is updated only if the booking is
                        // stored locally.
                        BookingDao bookingDao = BookingDao.getInstance();
                        Booking booking = bookingDao.findByBookingId(bookingId);
                        if (booking != null) {
                            booking.setState(BookingStateEnum.COMPLETED_CUSTOMER);
                            bookingDao.insert2(booking);
                        }

                        EventBus.post(completeBookingResponse);
                    }
                });
            }
        }
    }

    /**
     * Requests supply pooling for a planned route. Only the booking and its drop-off are checked.
     * No session id is read or sent. The pick-up must be set, because its fields are read below
     * without a null check.
     */
    @Override
    public void requestSupplyPooling(Booking booking) {
        //Validate booking and dropoff
        if(booking == null || booking.getDropOff() == null){
            SupplyPoolingResponse supplyPoolingResponse = new SupplyPoolingResponse();
            supplyPoolingResponse.setFail();

            EventBus.post(supplyPoolingResponse);
            return;
        }

        // Route metrics (distance, duration, provider and signature) are forwarded exactly as
        // stored on the booking; nothing is recomputed here.
        mService.requestSupplyPooling(booking.getDistance(), booking.getDurationInSec(),
                booking.getDistanceProvider(), booking.getDistanceSignature(),
                booking.getPickUp().getLatitude(), booking.getPickUp().getLongitude(),
                booking.getDropOff().getLatitude(), booking.getDropOff().getLongitude(),
                booking.getPickUp().getAddress(), booking.getPickUp().getFullAddress(),
                booking.getDropOff().getAddress(), booking.getDropOff().getFullAddress(),
                new Callback<SupplyPoolingResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                SupplyPoolingResponse supplyPoolingResponse = new SupplyPoolingResponse();
                supplyPoolingResponse.setResponse(retrofitError);

                EventBus.post(supplyPoolingResponse);
            }

            @Override
            public void success(SupplyPoolingResponse supplyPoolingResponse, Response retrofitResponse) {
                if (supplyPoolingResponse == null) {
                    supplyPoolingResponse = new SupplyPoolingResponse();
                }
                supplyPoolingResponse.setResponse(retrofitResponse);

                EventBus.post(supplyPoolingResponse);
            }
        });
    }

    /**
     * Submits a new booking. A missing session posts unauthorized before the booking is checked
     * for null. The caller's booking object is modified: the customer id is set before the
     * request, and on success the booking id and BROADCAST state are set. The pick-up must be
     * non-null, because its fields are read without a check.
     */
    @Override
    public void createBooking(final Booking booking, final boolean isILikeItFast, String bookingType) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            CreateBookingResponse createBookingResponse = new CreateBookingResponse();
            createBookingResponse.setUnauthorized();

            EventBus.post(createBookingResponse);
        } else {
            if (booking == null) {
                CreateBookingResponse createBookingResponse = new CreateBookingResponse();
                createBookingResponse.setFail();

                EventBus.post(createBookingResponse);
            } else {
                // The customer id is the stored formatted phone. It is written into the booking so
                // the locally saved copy matches what was sent.
                String customerId = UserPrefs2.getInstance().getFormattedPhone();
                booking.setCustomerId(customerId);

                // The promo code is trimmed for the request only, and the booking keeps its own
                // value. For example, "  SAVE10 " is sent as "SAVE10", and a null code stays null.
                String promoCode = booking.getPromoCode() == null ? null : booking.getPromoCode().trim();

                // A booking with no chosen date is sent as the current time. The success callback
                // repeats this fallback for the stored pick-up time, so the two instants can
                // differ by the length of the round trip.
                Calendar dateTime = booking.getDateTime();
                if (dateTime == null) {
                    dateTime = DateFormatter.now();
                }

                // Without a drop-off, empty address strings and 0,0 coordinates are sent along
                // with getNoDropOff(). The advance flag goes as the string "true" or "false", and
                // "android2" is a fixed value. The shared query map and the callback come last.
                mService.createBooking(
                        sessionId,
                        "android2",
                        customerId,
                        DateFormatter.formatIso(dateTime),
                        booking.getPickUp().getAddress(),
                        booking.getPickUp().getFullAddress(),
                        booking.getPickUp().getLatitude(),
                        booking.getPickUp().getLongitude(),

                        booking.getDropOff() == null ? "" : booking.getDropOff().getAddress(),
                        booking.getDropOff() == null ? "" : booking.getDropOff().getFullAddress(),
                        booking.getDropOff() == null ? 0 : booking.getDropOff().getLatitude(),
                        booking.getDropOff() == null ? 0 : booking.getDropOff().getLongitude(),
                        booking.getNoDropOff(),
                        String.valueOf(booking.isAdvanceBooking()),
                        booking.getRemarks(),
                        booking.getTipsValue(),
                        booking.getTaxiTypeId(),
                        promoCode,
                        booking.getDistance(),
                        booking.getDurationInSec(),
                        booking.getDistanceProvider(),
                        booking.getDistanceSignature(),

                        booking.getPaymentTypeID(),
                        booking.getFareLower(),
                        booking.getFareUpper(),
                        booking.getSurgeFactor(),
                        booking.getSurcharges(),
                        booking.getFareSignature(),
                        booking.getFareEstimatedTime(),

                        bookingType,

                        //ORGNIZATION
                        booking.getUserGroupId(),

                        booking.getExpenseTag(),
                        booking.getExpenseCode(),
                        booking.getExpenseDescription(),
                        booking.isSendReceiptToConcur(),

                        ADDITONAL_QUERY,
                        new Callback<CreateBookingResponse>() {
                            @Override
                            public void failure(RetrofitError retrofitError) {
                                CreateBookingResponse createBookingResponse = new CreateBookingResponse();
                                createBookingResponse.setResponse(retrofitError);

                                EventBus.post(createBookingResponse);
                            }

                            @Override
                            public void success(CreateBookingResponse createBookingResponse, Response retrofitResponse) {
                                if (createBookingResponse == null) {
                                    createBookingResponse = new CreateBookingResponse();
                                }
                                createBookingResponse.setResponse(retrofitResponse);

                                // Pick-up and, when present, drop-off are added to recent
                                // addresses only after the server has accepted the booking.
                                AddressDao.getInstance().addRecent(booking.getPickUp());
                                if (booking.getDropOff() != null) {
                                    AddressDao.getInstance().addRecent(booking.getDropOff());
                                }

                                // The pick-up time is swapped only for the insert. The saved row
                                // gets a concrete millisecond time (now, when no date was chosen).
                                // The original value, possibly null, is then restored, so the
                                // caller's booking keeps its previous pick-up time.
                                Long originalPickUpTime = booking.getPickUpTime();

                                long pickUpTimeInMillis;
                                if (booking.getDateTime() == null) {
                                    pickUpTimeInMillis = DateFormatter.now().getTimeInMillis();
                                } else {
                                    pickUpTimeInMillis = booking.getDateTime().getTimeInMillis();
                                }
                                booking.setPickUpTime(pickUpTimeInMillis);

                                booking.setState(BookingStateEnum.BROADCAST);
                                // The server-assigned id must be set before insert2 and before the
                                // fast-booking preference below, because both use it.
                                booking.setBookingId(createBookingResponse.getBookingId());

                                BookingDao.getInstance().insert2(booking);

                                booking.setPickUpTime(originalPickUpTime);

                                String pickUpAddress = booking.getPickUp() == null ? "" : booking.getPickUp().getAddress();
                                String dropOffAddress = booking.getDropOff() == null ? "" : booking.getDropOff().getAddress();

                                // Analytics receive the same millisecond pick-up time that was
                                // stored locally, not the restored original value.
                                AnalyticsTracker.getInstance().bookingConfirmationEvent(createBookingResponse.getBookingId(), pickUpAddress, dropOffAddress, pickUpTimeInMillis, booking.getTipsValue());

                                //I like it fast
                                if (isILikeItFast) {
                                    // Reads getBookingId() after it was set from the response, so
                                    // the preference stores the new server id.
                                    PreferenceHelper.setILikeItFast(PassengerApplication2.getAppContext(), booking.getBookingId());
                                }

                                EventBus.post(createBookingResponse);
                            }
                        }
                );
            }
        }
    }

    /**
     * Updates the organisation and expense tags of a booking. The null booking is checked before
     * the session, the reverse of most methods here. On success the whole booking object is
     * written to the local table, whether or not it was stored before.
     */
    @Override
    public void editBookingTag(final Booking booking) {
        if(booking == null){
            EditBookingTagResponse editBookingTagResponse = new EditBookingTagResponse();
            editBookingTagResponse.setFail();

            EventBus.post(editBookingTagResponse);
            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            EditBookingTagResponse editBookingTagResponse = new EditBookingTagResponse();
            editBookingTagResponse.setUnauthorized();

            EventBus.post(editBookingTagResponse);
        } else {
            // Only the booking id and the tag fields are sent; the other booking fields are not
            // part of this request.
            mService.editBookingTag(
                sessionId,
                booking.getBookingId(),
                booking.getUserGroupId(),
                booking.getExpenseTag(),
                booking.getExpenseCode(),
                booking.getExpenseDescription(),
                booking.isSendReceiptToConcur(),

                new Callback<EditBookingTagResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        EditBookingTagResponse editBookingTagResponse = new EditBookingTagResponse();
                        editBookingTagResponse.setResponse(retrofitError);

                        EventBus.post(editBookingTagResponse);
                    }

                    @Override
                    public void success(EditBookingTagResponse editBookingTagResponse, Response retrofitResponse) {
                        if(editBookingTagResponse == null){
                            editBookingTagResponse = new EditBookingTagResponse();
                        }

                        // insert booking in local database
                        BookingDao bookingDao = BookingDao.getInstance();
                        // The insert happens before the response is filled and posted, so
                        // subscribers see the updated tags in BookingDao.
                        bookingDao.insert2(booking);

                        editBookingTagResponse.setResponse(retrofitResponse);

                        EventBus.post(editBookingTagResponse);
                    }
                }
            );
        }
    }

    /**
     * Starts a profile edit. Validation covers the mobile number, name, email and title;
     * phoneNumberId and userLanguage are passed on unchecked. The input checks run before the
     * session check, so invalid input posts failed even when no session exists.
     */
    @Override
    public void editProfile(String mobileNumber, String name, int phoneNumberId, String title, String email, String userLanguage) {
        boolean validated = !TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(title);

        if (validated) {
            String phoneNumber = phoneNumberId + mobileNumber;

            String sessionId = UserPrefs2.getInstance().getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                ProfileEditResponse profileEditResponse = new ProfileEditResponse();
                profileEditResponse.setUnauthorized();

                EventBus.post(profileEditResponse);
            } else {
                mService.editProfile(sessionId, name, phoneNumber, email, title, userLanguage, ADDITONAL_QUERY, new Callback<ProfileEditResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        ProfileEditResponse profileEditResponse = new ProfileEditResponse();
                        profileEditResponse.setResponse(retrofitError);

                        EventBus.post(profileEditResponse);
                    }

                    @Override
                    public void success(ProfileEditResponse profileEditResponse, Response retrofitResponse) {
                        if(profileEditResponse == null){
                            profileEditResponse = new ProfileEditResponse();
                        }

                        profileEditResponse.setResponse(retrofitResponse);

                        EventBus.post(profileEditResponse);
                    }
                });
            }
        } else {
            ProfileEditResponse profileEditResponse = new ProfileEditResponse();
            profileEditResponse.setFail();

            EventBus.post(profileEditResponse);
        }
    }

    /**
     * Confirms a pending profile edit with the verification code. An empty code posts failed
     * before the session is read, and a missing session posts unauthorized. No local state changes
     * on any path.
     */
    @Override
    public void completeEditProfile(String verificationCode) {
        if (TextUtils.isEmpty(verificationCode)) {
            ProfileCompleteEditResponse profileCompleteEditResponse = new ProfileCompleteEditResponse();
            profileCompleteEditResponse.setFail();

            EventBus.post(profileCompleteEditResponse);
        } else {
            String sessionId = UserPrefs2.getInstance().getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                ProfileCompleteEditResponse profileCompleteEditResponse = new ProfileCompleteEditResponse();
                profileCompleteEditResponse.setUnauthorized();

                EventBus.post(profileCompleteEditResponse);
            } else {
                mService.completeEditProfile(sessionId, verificationCode, new Callback<ProfileCompleteEditResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        ProfileCompleteEditResponse profileCompleteEditResponse = new ProfileCompleteEditResponse();
                        profileCompleteEditResponse.setResponse(retrofitError);

                        EventBus.post(profileCompleteEditResponse);
                    }

                    @Override
                    public void success(ProfileCompleteEditResponse profileCompleteEditResponse, Response retrofitResponse) {
                        if (profileCompleteEditResponse == null) {
                            profileCompleteEditResponse = new ProfileCompleteEditResponse();
                        }

                        profileCompleteEditResponse.setResponse(retrofitResponse);

                        EventBus.post(profileCompleteEditResponse);
                    }
                });
            }
        }
    }

    /**
     * Fetches announcements, with or without a position, and reads no session. One callback object
     * serves both request variants. A null location requests without coordinates. A location that
     * fails LocationUtils.isValidLatLng posts a failed response and sends nothing.
     */
    @Override
    public void getAnnouncement(Location location) {
        Callback<AnnouncementResponse> callback = new Callback<AnnouncementResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                AnnouncementResponse announcementResponse = new AnnouncementResponse();
                announcementResponse.setResponse(retrofitError);
                EventBus.post(announcementResponse);
            }

            @Override
            public void success(AnnouncementResponse announcementResponse, Response retrofitResponse) {
                if (announcementResponse == null) {
                    announcementResponse = new AnnouncementResponse();
                }
                announcementResponse.setResponse(retrofitResponse);
                EventBus.post(announcementResponse);
            }
        };

        if (location == null) {
            mService.getAnnouncement(callback);
        } else {
            boolean isValidLatLng = LocationUtils.isValidLatLng(location.getLatitude(), location.getLongitude());

            if (!isValidLatLng) {
                AnnouncementResponse announcementResponse = new AnnouncementResponse();
                announcementResponse.setFail();
                
                EventBus.post(announcementResponse);
            } else {
                mService.getAnnouncement(location.getLatitude(), location.getLongitude(), callback);
            }
        }
    }

    /**
     * Fetches the taxi types available at a pick-up point. Only the coordinates are validated. The
     * session id is sent as read, even when empty, and deviceTime is passed through. The boolean
     * true is a fixed argument of the request.
     */
    @Override
    public void getAvailableTaxiType(double pickUpLat, double pickUpLng, String deviceTime) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        
        boolean isValidPickUpLatLng = LocationUtils.isValidLatLng(pickUpLat, pickUpLng);

        if (!isValidPickUpLatLng) {
            TaxiTypeResponse taxiTypeResponse = new TaxiTypeResponse();
            taxiTypeResponse.setFail();

            EventBus.post(taxiTypeResponse);
        } else {
            mService.getAvailableTaxiType(sessionId, pickUpLat, pickUpLng, deviceTime, true, new Callback<List<TaxiType>>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    TaxiTypeResponse taxiTypeResponse = new TaxiTypeResponse();
                    taxiTypeResponse.setResponse(retrofitError);
                    
                    EventBus.post(taxiTypeResponse);
                }

                @Override
                public void success(List<TaxiType> taxiTypeList, Response retrofitResponse) {
                    // A null list becomes empty, so the sort and subscribers never receive null.
                    if(taxiTypeList == null){
                        taxiTypeList = new ArrayList<>();
                    }

                    TaxiTypeResponse taxiTypeResponse = new TaxiTypeResponse();
                    taxiTypeResponse.setResponse(retrofitResponse);

                    // Sorts ascending by priority with null priorities last: 3, null, 1 become 1,
                    // 3, null. Two nulls compare equal, and Collections.sort is stable, so such
                    // entries keep their server order.
                    Collections.sort(taxiTypeList, new Comparator<TaxiType>() {
                        @Override
                        public int compare(TaxiType t1, TaxiType t2) {

                            if(t1.getPriority() == null && t2.getPriority() == null){
                                return 0;
                            } else if(t1.getPriority() == null){
                                return 1;
                            } else if(t2.getPriority() == null){
                                return -1;
                            }

                            return t1.getPriority().compareTo(t2.getPriority());
                        }
                    });

                    taxiTypeResponse.setTaxiTypeList(taxiTypeList);

                    EventBus.post(taxiTypeResponse);
                }
            });
        }
    }

    /**
     * Fetches one booking from the server. Unlike most success paths, the body is stored as
     * received and may be null, and the local table is not updated.
     */
    @Override
    public void getBookingDetails(String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            GetBookingDetailsResponse getBookingDetailsResponse = new GetBookingDetailsResponse();
            getBookingDetailsResponse.setUnauthorized();

            EventBus.post(getBookingDetailsResponse);
        } else {
            if (TextUtils.isEmpty(bookingId)) {
                GetBookingDetailsResponse getBookingDetailsResponse = new GetBookingDetailsResponse();
                getBookingDetailsResponse.setFail();

                EventBus.post(getBookingDetailsResponse);
            } else {
                mService.getBookingDetails(sessionId, bookingId, ADDITONAL_QUERY, new Callback<Booking>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        GetBookingDetailsResponse getBookingDetailsResponse = new GetBookingDetailsResponse();
                        getBookingDetailsResponse.setResponse(retrofitError);

                        EventBus.post(getBookingDetailsResponse);
                    }

                    @Override
                    public void success(Booking contactLogList, Response retrofitResponse) {
                        GetBookingDetailsResponse getBookingDetailsResponse = new GetBookingDetailsResponse();
                        getBookingDetailsResponse.setResponse(retrofitResponse);
                        getBookingDetailsResponse.setBooking(contactLogList);

                        EventBus.post(getBookingDetailsResponse);
                    }
                });
            }
        }
    }

    /**
     * Fetches one page of past bookings; timestamp and offset are passed as given and may be null.
     * Both a session and a formatted phone are required, otherwise unauthorized is posted. On
     * success each server booking is reconciled with its local copy, all are saved with one
     * insertAll, and the list is posted in server order.
     */
    @Override
    public void getBookingHistory(final Long timestamp, final Integer offset) {

        String sessionId = UserPrefs2.getInstance().getSessionId();
        String phoneNumber = UserPrefs2.getInstance().getFormattedPhone();

        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(phoneNumber)) {
            GetBookingHistoryResponse getBookingHistoryResponse = new GetBookingHistoryResponse();
            getBookingHistoryResponse.setUnauthorized();

            EventBus.post(getBookingHistoryResponse);
        } else {

            mService.getBookingHistory(sessionId, phoneNumber, timestamp, offset, ADDITONAL_QUERY,
                new Callback<List<Booking>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        GetBookingHistoryResponse getBookingHistoryResponse = new GetBookingHistoryResponse();
                        getBookingHistoryResponse.setResponse(retrofitError);

                        EventBus.post(getBookingHistoryResponse);
                    }

                    @Override
                    public void success(List<Booking> contactLogList, Response retrofitResponse) {
                        if (contactLogList == null) {
                            contactLogList = new ArrayList<>();
                        }

                        GetBookingHistoryResponse getBookingHistoryResponse = new GetBookingHistoryResponse();
                        getBookingHistoryResponse.setResponse(retrofitResponse);

                        List<Booking> bookingList = new ArrayList<>();

                        // Bookings whose pick-up is more than 90 minutes old count as completed.
                        // With now at 12:00 the threshold is 10:30, so a 10:00 pick-up qualifies
                        // and an 11:00 one does not.
                        long CANCEL_COMPLETE_WINDOW = TimeUnit.MINUTES.toMillis(90);
                        long thresholdTime = System.currentTimeMillis() - CANCEL_COMPLETE_WINDOW;

                        for (Booking queryBooking : contactLogList) {
                            // One local lookup per booking. A booking never stored locally gets
                            // state UNKNOWN, so only the time rule can mark it completed.
                            Booking booking = BookingDao.getInstance().findByBookingId(queryBooking.getBookingId());
                            BookingStateEnum currentState;
                            if (booking == null) {
                                currentState = BookingStateEnum.UNKNOWN;
                            } else {
                                currentState = booking.getState();
                            }

                            long pickUpTime = queryBooking.getPickUpTime();
                            // Cancelled bookings are never relabelled. Any other booking that is
                            // completed locally, or older than the threshold, becomes
                            // COMPLETED_CUSTOMER whatever the server state.
                            boolean isCompleted = currentState == BookingStateEnum.COMPLETED_CUSTOMER || currentState == BookingStateEnum.COMPLETED || pickUpTime < thresholdTime;
                            if (!queryBooking.isCancelled() && isCompleted) {
                                queryBooking.setState(BookingStateEnum.COMPLETED_CUSTOMER);
                            }

                            if (booking == null) {
                                bookingList.add(queryBooking);
                            } else {
                                // For bookings stored locally, local values fill fields the server
                                // left empty: payment type, cashless method, promo code, remarks,
                                // tips (0 counts as empty), vehicle model and virtual phone. A
                                // server value wins whenever it is present.
                                if (TextUtils.isEmpty(queryBooking.getPaymentTypeID())) {
                                    queryBooking.setPaymentTypeID(booking.getPaymentTypeID());
                                }

                                if (queryBooking.getDriverCashlessPaymentMethod() == null) {
                                    queryBooking.setDriverCashlessPaymentMethod(booking.getDriverCashlessPaymentMethod());
                                }

                                if (TextUtils.isEmpty(queryBooking.getPromoCode())) {
                                    queryBooking.setPromoCode(booking.getPromoCode());
                                }

                                if (TextUtils.isEmpty(queryBooking.getRemarks())) {
                                    queryBooking.setRemarks(booking.getRemarks());
                                }

                                if (queryBooking.getTipsValue() == 0) {
                                    queryBooking.setTipsValue(booking.getTipsValue());
                                }

                                if (TextUtils.isEmpty(queryBooking.getDriverVehicleModel())) {
                                    queryBooking.setDriverVehicleModel(booking.getDriverVehicleModel());
                                }

                                if (TextUtils.isEmpty(queryBooking.getDriverVirtualPhoneNumber())) {
                                    queryBooking.setDriverVirtualPhoneNumber(booking.getDriverVirtualPhoneNumber());
                                }

                                // The favorite flag is always taken from the local copy, replacing
                                // whatever the server sent.
                                queryBooking.setFavorite(booking.isFavorite());

                                bookingList.add(queryBooking);
                            }
                        }

                        // Saving the merged list keeps the local table in line with the list
                        // subscribers receive.
                        BookingDao.getInstance().insertAll(bookingList);

                        getBookingHistoryResponse.setBookingList(bookingList);

                        EventBus.post(getBookingHistoryResponse);
                    }
                });
        }
    }

    /**
     * Builds, without any network call, the URL, header and query map a caller needs to load a
     * driver picture. The driverId is spliced into the path by plain text replacement, so it is
     * not URL-encoded. It must be non-null, because String.replace throws NullPointerException on
     * null. The session id travels as an x-mts-ssid header pair.
     */
    @Override
    public DriverPictureUrlResponse getDriverPictureUrl(String driverId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        BasicNameValuePair headerKey = new BasicNameValuePair("x-mts-ssid", sessionId);


        DriverPictureUrlResponse driverPictureResponse = new DriverPictureUrlResponse(
            PassengerAPIConstant.API_URL_BASE +
                "/api/passenger/v2/bookings/{driverId}/driverpicture".replace("{driverId}", driverId), headerKey, ADDITONAL_QUERY);

        return driverPictureResponse;
    }
    
    /**
     * Requests a fare estimate. Both taxiTypeId and promoCode must be non-empty, or a failed
     * response is posted; after that, a missing session posts unauthorized. Coordinates, distance,
     * payment type and group id are passed on without checks.
     */
    @Override
    public void getEstimatedFare(double pickUpLat, double pickUpLng, double dropOffLat, double dropOffLng, double distance,
                                 long pickUpTime,
                                 String distanceProvider, String distanceSignature, String taxiTypeId,
                                 String paymentTypeId, String promoCode, boolean isAdvanceBooking, long userGroupId) {

        String sessionId = UserPrefs2.getInstance().getSessionId();

        boolean validation = (!TextUtils.isEmpty(taxiTypeId) && !TextUtils.isEmpty(promoCode));
        if (!validation) {
            EstimatedFareResponse estimatedFareResponse = new EstimatedFareResponse();
            estimatedFareResponse.setFail();

            EventBus.post(estimatedFareResponse);
        } else {
            if (TextUtils.isEmpty(sessionId)) {
                EstimatedFareResponse estimatedFareResponse = new EstimatedFareResponse();
                estimatedFareResponse.setUnauthorized();

                EventBus.post(estimatedFareResponse);
            } else {
                // The pick-up time arrives as epoch milliseconds and is formatted with the shared
                // API_TIME_FORMATTER before sending.
                String pickUpTimeStr = PassengerAPIConstant.API_TIME_FORMATTER.format(new Date(pickUpTime));

                mService.getEstimatedFare(sessionId, pickUpLat, pickUpLng, dropOffLat, dropOffLng, distance, pickUpTimeStr,
                    distanceProvider, distanceSignature, taxiTypeId, paymentTypeId, promoCode, isAdvanceBooking, userGroupId,
                    new Callback<EstimatedFareResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        EstimatedFareResponse estimatedFareResponse = new EstimatedFareResponse();
                        estimatedFareResponse.setResponse(retrofitError);

                        EventBus.post(estimatedFareResponse);
                    }

                    @Override
                    public void success(EstimatedFareResponse estimatedFareResponse, Response retrofitResponse) {
                        if(estimatedFareResponse == null){
                            estimatedFareResponse = new EstimatedFareResponse();
                        }

                        estimatedFareResponse.setResponse(retrofitResponse);

                        EventBus.post(estimatedFareResponse);
                    }
                });
            }
        }
    }

    /**
     * Fetches the global feature list; no session is needed. On success the JSON form is cached in
     * preferences before posting, so code reading the cache during the event sees the new value.
     * Failures leave the cache untouched.
     */
    @Override
    public void getFeatureList() {
        mService.getFeatureList(new Callback<FeatureResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                FeatureResponse featureResponse = new FeatureResponse();
                featureResponse.setResponse(retrofitError);

                EventBus.post(featureResponse);
            }

            @Override
            public void success(FeatureResponse featureResponse, Response retrofitResponse) {
                if(featureResponse == null){
                    featureResponse = new FeatureResponse();
                }
                featureResponse.setResponse(retrofitResponse);

                //Cache the response
                PreferenceHelper.setFeatureApiResponse(PassengerApplication2.getAppContext(), featureResponse.toJsonString());

                EventBus.post(featureResponse);
            }
        });
    }

    /**
     * Fetches features for the signed-in passenger, optionally near a location. A null location
     * sends null coordinates instead of failing. As in getFeatureList, the successful body is
     * cached as JSON in preferences before posting.
     */
    @Override
    public void getPassengerFeatures(Location location) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            PassengerFeatureResponse passengerFeatureResponse = new PassengerFeatureResponse();
            passengerFeatureResponse.setUnauthorized();

            EventBus.post(passengerFeatureResponse);
        } else {

            Callback<PassengerFeatureResponse> callback = new Callback<PassengerFeatureResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    PassengerFeatureResponse passengerFeatureResponse = new PassengerFeatureResponse();
                    passengerFeatureResponse.setResponse(retrofitError);

                    EventBus.post(passengerFeatureResponse);
                }

                @Override
                public void success(PassengerFeatureResponse passengerFeatureResponse, Response retrofitResponse) {
                    if(passengerFeatureResponse == null){
                        passengerFeatureResponse = new PassengerFeatureResponse();
                    }
                    passengerFeatureResponse.setResponse(retrofitResponse);

                    PreferenceHelper.setPaxFeatureApiResponse(PassengerApplication2.getAppContext(), passengerFeatureResponse.toJsonString());

                    EventBus.post(passengerFeatureResponse);
                }
            };

            mService.getPassengerFeatures(sessionId,
                location == null ? null : location.getLatitude(),
                location == null ? null : location.getLongitude(),
                ADDITONAL_QUERY,
                callback
            );
        }
    }

    /**
     * Registers the push token synchronously and returns whether it worked. It returns false
     * without a request while the device token in ADDITONAL_QUERY or the session is empty, so
     * setDeviceToken must come first. The call runs on the calling thread and blocks it until the
     * server answers.
     */
    @Override
    public boolean registerGCMToken() {
        //deviceToken is a part of additional query
        boolean isDeviceTokenAvailable = !TextUtils.isEmpty(ADDITONAL_QUERY.get("deviceToken"));

        if (!isDeviceTokenAvailable) {
            return false;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }

        try {
            // A synchronous Retrofit 1 call reports errors by throwing RetrofitError, which the
            // catch turns into false. Network and HTTP failures therefore look the same to the
            // caller. DefaultResponse judges success from the raw response.
            Response response = mService.registerGCMToken(sessionId, ADDITONAL_QUERY);
            DefaultResponse defaultResponse = DefaultResponse.newInstance(response);
            return defaultResponse.isSuccess();
        } catch (RetrofitError retrofitError) {
            return false;
        }
    }
    
    /**
     * Removes the push token on the server without posting an event on any path. A missing session
     * returns silently, failures are ignored, and success only writes a debug log.
     */
    @Override
    public void unregisterGCMToken() {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        Callback<DefaultResponse> callback = new Callback<DefaultResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                //Do nothing
            }

            @Override
            public void success(DefaultResponse defaultResponse, Response response) {
                android.util.Log.d("GrabGCM", "deleted device token");
            }
        };

        mService.unregisterGCMToken(sessionId, ADDITONAL_QUERY, callback);
    }

    /**
     * Fetches drivers near a point for one taxi type; no session is read. A null taxi type or id
     * returns without posting, so subscribers get no event at all. The posted response carries the
     * taxi type, so results can be matched when several types are queried.
     */
    @Override
    public void getNearbyTaxiDriver(double latitude, double longitude, final TaxiType taxiType) {
        if (taxiType == null || taxiType.getId() == null) {
            return;
        }

        mService.getNearByDriver(latitude, longitude, taxiType.getId(), new Callback<List<NearbyTaxiDriver>>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                NearbyTaxiResponse nearbyTaxiResponse = new NearbyTaxiResponse();
                nearbyTaxiResponse.setResponse(retrofitError);

                EventBus.post(nearbyTaxiResponse);
            }

            @Override
            public void success(List<NearbyTaxiDriver> nearbyDrivers, Response retrofitResponse) {
                if (nearbyDrivers == null) {
                    nearbyDrivers = new ArrayList<>();
                }

                NearbyTaxiResponse nearbyTaxiResponse = new NearbyTaxiResponse();
                nearbyTaxiResponse.setResponse(retrofitResponse);
                nearbyTaxiResponse.setNearbyDriverList(nearbyDrivers);
                nearbyTaxiResponse.setTaxiType(taxiType);

                EventBus.post(nearbyTaxiResponse);
            }
        });
    }

    /**
     * Looks up the activation methods for a mobile number. The number is sent as given, with no
     * prefix added, and no session is needed.
     */
    @Override
    public void getProfileActivationMethods(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber)) {
            ProfileActivationMethodResponse activationMethodResponse = new ProfileActivationMethodResponse();
            activationMethodResponse.setFail();

            EventBus.post(activationMethodResponse);
        } else {
            mService.getProfileActivationMethods(mobileNumber, new Callback<ProfileActivationMethodResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    ProfileActivationMethodResponse activationMethodResponse = new ProfileActivationMethodResponse();
                    activationMethodResponse.setResponse(retrofitError);

                    EventBus.post(activationMethodResponse);
                }

                @Override
                public void success(ProfileActivationMethodResponse activationMethodResponse, Response retrofitResponse) {
                    if (activationMethodResponse == null) {
                        activationMethodResponse = new ProfileActivationMethodResponse();
                    }

                    activationMethodResponse.setResponse(retrofitResponse);

                    EventBus.post(activationMethodResponse);
                }
            });
        }
    }

    /**
     * Polls a booking's state and drivers and merges them into the local booking. If no local
     * booking exists, the response is marked failed even though the server answered. Otherwise the
     * state and taxi type are always overwritten, other fields only when usable values arrive. A
     * winning driver is then chosen, the drivers are sorted and the booking is saved before
     * posting.
     */
    @Override
    public void locateDriver(final String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            LocateDriverResponse locateDriverResponse = new LocateDriverResponse();
            locateDriverResponse.setUnauthorized();

            EventBus.post(locateDriverResponse);
        } else {
            if (TextUtils.isEmpty(bookingId)) {
                LocateDriverResponse locateDriverResponse = new LocateDriverResponse();
                locateDriverResponse.setFail();

                EventBus.post(locateDriverResponse);
            } else {
                mService.locateDriver(sessionId, bookingId, new Callback<LocateDriverResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        LocateDriverResponse locateDriverResponse = new LocateDriverResponse();
                        locateDriverResponse.setResponse(retrofitError);

                        EventBus.post(locateDriverResponse);
                    }

                    @Override
                    public void success(LocateDriverResponse locateDriverResponse, Response retrofitResponse) {
                        if(locateDriverResponse == null){
                            locateDriverResponse = new LocateDriverResponse();
                        }
                        locateDriverResponse.setResponse(retrofitResponse);

                        BookingDao bookingDao = BookingDao.getInstance();
                        Booking booking = bookingDao.findByBookingId(bookingId);

                        if(booking != null){
                            booking.setState(locateDriverResponse.getState());
                            booking.setTaxiTypeId(locateDriverResponse.getTaxiTypeId());
                            
                            // The fare bounds replace the stored ones only when both are positive.
                            // Each is cast to int, so any fractional part is dropped.
                            if(locateDriverResponse.getFareLowerBound() > 0 && locateDriverResponse.getFareUpperBound() > 0){
                                booking.setFareLower((int)locateDriverResponse.getFareLowerBound());
                                booking.setFareUpper((int)locateDriverResponse.getFareUpperBound());
                            }

                            // The pick-up time is filled only when the local value is 0 and the
                            // server reports a positive one; an existing local time is kept.
                            if(locateDriverResponse.getPickUpTime() > 0 && booking.getPickUpTime() == 0){
                                booking.setPickUpTime(locateDriverResponse.getPickUpTime());
                            }

                            Double distance = locateDriverResponse.getDistance();
                            // intValue truncates, so a distance below 1, such as 0.6, counts as
                            // zero and the stored distance is kept.
                            if (distance != null && distance.intValue() != 0) {
                                booking.setDistance(distance);
                            }

                            // Drivers with a null state are skipped. The first driver whose state
                            // is in the case list wins: its details are copied into the booking
                            // and it is set as the winner. The break inside the switch only leaves
                            // the switch, so the found flag is what ends the loop.
                            for (Driver driver : locateDriverResponse.getDrivers()) {
                                DriverStateEnum driverState = driver.getState();
                                if (driverState == null) {
                                    continue;
                                }

                                boolean found = false;
                                switch (driverState) {
                                    case COMPLETED:
                                    case PICKING_UP:
                                    case DROPPING_OFF:
                                    case ADVANCE_AWARDED:
                                    case ADVANCEAWARDED:
                                    case AWARDED:
                                    case READY:
                                    case READY_ADVANCE:
                                    case DRIVER_ABORT:
                                    case PASSENGER_NO_SHOW:
                                        found = true;

                                        booking.setDriverId(driver.getId());
                                        booking.setDriverName(driver.getName());
                                        booking.setDriverPhoneNum(driver.getPersonalPhoneNumber());
                                        booking.setDriverFleetName(driver.getFleetName());
                                        booking.setDriverVirtualPhoneNumber(driver.getVirtualPhoneNumber());
                                        booking.setDriverPlateNum(driver.getVehiclePlateNumber());
                                        booking.setDriverVehicleModel(driver.getVehicleModel());
                                        booking.setDriverCashlessPaymentMethod(driver.getCashlessPaymentMethod());

                                        locateDriverResponse.setWinner(driver);

                                        break;
                                }

                                if (found) {
                                    break;
                                }
                            }

                            // sort the drivers
                            Collections.sort(locateDriverResponse.getDrivers(), new Driver.DriverComparable());

                            // Saved before posting, so subscribers read the merged booking.
                            // Sorting happens after the winner is picked, so list order cannot
                            // change which driver wins.
                            BookingDao.getInstance().insert2(booking);
                            EventBus.post(locateDriverResponse);
                        }else{
                            // With no local booking, the server data stays in the response but it
                            // is marked failed, and nothing is saved.
                            locateDriverResponse.setFail();
                            
                            EventBus.post(locateDriverResponse);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the multiple-choice rating options. When the list is non-null it is set on the
     * response and its icons are prefetched into the image cache. A null list is not set on the
     * response.
     */
    @Override
    public void getRateDriverMcqList(){
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            GetRateDriverMcqResponse getRateDriverMcqResponse = new GetRateDriverMcqResponse();
            getRateDriverMcqResponse.setUnauthorized();

            EventBus.post(getRateDriverMcqResponse);
        } else {
            mService.getRateDriverMCQ(sessionId, new Callback<ArrayList<RateDriverMCQ>>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    GetRateDriverMcqResponse getRateDriverMcqResponse = new GetRateDriverMcqResponse();
                    getRateDriverMcqResponse.setResponse(retrofitError);

                    EventBus.post(getRateDriverMcqResponse);
                }

                @Override
                public void success(ArrayList<RateDriverMCQ> mcqList, Response retrofitResponse) {
                    GetRateDriverMcqResponse getRateDriverMcqResponse = new GetRateDriverMcqResponse();
                    if (mcqList != null) {
                        getRateDriverMcqResponse.setMcqList(mcqList);

                        loadImageIntoDisk(mcqList);
                    }

                    getRateDriverMcqResponse.setResponse(retrofitResponse);

                    EventBus.post(getRateDriverMcqResponse);
                }

                /**
                 * Load rating images into disk
                 */
                private void loadImageIntoDisk(ArrayList<RateDriverMCQ> list) {
                    // Picasso fetch() downloads each URL into Picasso's cache without a target
                    // view. The normal and highlighted icon are both fetched for every option.
                    int size = list.size();
                    Picasso picasso = ImageLoader.getPicasso(PassengerApplication2.getAppContext());
                    for (int i = 0; i < size; i++) {
                        RateDriverMCQ mcq = list.get(i);
                        picasso.load(mcq.getIconUrl()).fetch();
                        picasso.load(mcq.getHighlightedIconUrl()).fetch();
                    }
                }
            });
        }
    }

    /**
     * Submits a rating, comment and chosen answers for a booking; the session is checked before
     * bookingId. On success the rating and comment are copied into the stored booking, if one
     * exists, before posting. The chosen answers are not stored locally.
     */
    @Override
    public void rateDriver(final String bookingId, final int rating, final String comment, List<String> mcqs) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            RateDriverResponse rateDriverResponse = new RateDriverResponse();
            rateDriverResponse.setUnauthorized();

            EventBus.post(rateDriverResponse);
        } else {
            if (TextUtils.isEmpty(bookingId)) {
                RateDriverResponse rateDriverResponse = new RateDriverResponse();
                rateDriverResponse.setFail();

                EventBus.post(rateDriverResponse);
            } else {
                mService.rateDriver(sessionId, bookingId, rating, comment, mcqs, ADDITONAL_QUERY, new Callback<RateDriverResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        RateDriverResponse rateDriverResponse = new RateDriverResponse();
                        rateDriverResponse.setResponse(retrofitError);

                        EventBus.post(rateDriverResponse);
                    }

                    @Override
                    public void success(RateDriverResponse rateDriverResponse, Response retrofitResponse) {
                        if(rateDriverResponse == null){
                            rateDriverResponse = new RateDriverResponse();
                        }
                        rateDriverResponse.setResponse(retrofitResponse);

                        Booking booking = BookingDao.getInstance().findByBookingId(bookingId);
                        if(booking != null){
                            booking.setRating(rating);
                            booking.setComment(comment);

                            BookingDao.getInstance().insert2(booking);
                        }

                        EventBus.post(rateDriverResponse);
                    }
                });
            }
        }
    }

    /**
     * Registers a new profile. It requires a non-empty mobile number, name, email and password and
     * a non-zero prefix; the referral code and device token are sent as given. No session is
     * needed. Unlike activateProfile, no session id is stored; only registration analytics are
     * recorded.
     */
    @Override
    public void registerProfile(String mobileNumber, String name, int phoneNumberId, String email, String password, String referralCode, String deviceToken) {
        boolean validated = !TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(name) && phoneNumberId != 0 && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);

        if (validated) {
            final String phoneNumber = phoneNumberId + mobileNumber;

            mService.registerProfile(phoneNumber, name, email, password, referralCode, deviceToken, "GBPH",
                    ADDITONAL_QUERY, new Callback<ProfileRegisterResponse>() {
                        @Override
                        public void failure(RetrofitError retrofitError) {
                            ProfileRegisterResponse profileRegisterResponse = new ProfileRegisterResponse();
                            profileRegisterResponse.setResponse(retrofitError);

                            EventBus.post(profileRegisterResponse);
                        }

                        @Override
                        public void success(ProfileRegisterResponse profileRegisterResponse, Response retrofitResponse) {
                            if(profileRegisterResponse == null){
                                profileRegisterResponse = new ProfileRegisterResponse();
                            }

                            profileRegisterResponse.setResponse(retrofitResponse);

                            AnalyticsTracker.getInstance().profileRegistration(phoneNumber);

                            EventBus.post(profileRegisterResponse);
                        }
                    });
        } else {
            ProfileRegisterResponse profileRegisterResponse = new ProfileRegisterResponse();
            profileRegisterResponse.setFail();

            EventBus.post(profileRegisterResponse);
        }
    }

    /**
     * Asks the server to start activation for the prefixed number using the given method. The
     * checks and flow match requestProfileActivationSms; only the endpoint and response type
     * differ.
     */
    @Override
    public void requestProfileActivationCall(String mobileNumber, String activationMethod, int phoneNumberId) {
        boolean validated = !TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(activationMethod) && phoneNumberId != 0;

        if (validated) {
            String phoneNumber = phoneNumberId + mobileNumber;

            mService.requestProfileActivationCall(phoneNumber, activationMethod, ADDITONAL_QUERY, new Callback<RequestProfileActivationCallResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    RequestProfileActivationCallResponse requestProfileActivationCallResponse = new RequestProfileActivationCallResponse();
                    requestProfileActivationCallResponse.setResponse(retrofitError);

                    EventBus.post(requestProfileActivationCallResponse);
                }

                @Override
                public void success(RequestProfileActivationCallResponse requestProfileActivationCallResponse, Response retrofitResponse) {
                    if(requestProfileActivationCallResponse == null){
                        requestProfileActivationCallResponse = new RequestProfileActivationCallResponse();
                    }

                    requestProfileActivationCallResponse.setResponse(retrofitResponse);

                    EventBus.post(requestProfileActivationCallResponse);
                }
            });
        } else {
            RequestProfileActivationCallResponse requestProfileActivationCallResponse = new RequestProfileActivationCallResponse();
            requestProfileActivationCallResponse.setFail();

            EventBus.post(requestProfileActivationCallResponse);
        }
    }

    /**
     * Requests activation by SMS. The same three input checks apply as for the call variant, and
     * nothing local changes on success.
     */
    @Override
    public void requestProfileActivationSms(String mobileNumber, String activationMethod, int phoneNumberId) {
        boolean validated = !TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(activationMethod) && phoneNumberId != 0;

        if (validated) {
            String phoneNumber = phoneNumberId + mobileNumber;

            mService.requestProfileActivationSms(phoneNumber, activationMethod, ADDITONAL_QUERY, new Callback<RequestProfileActivationSmsResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    RequestProfileActivationSmsResponse requestProfileActivationSmsResponse = new RequestProfileActivationSmsResponse();
                    requestProfileActivationSmsResponse.setResponse(retrofitError);

                    EventBus.post(requestProfileActivationSmsResponse);
                }

                @Override
                public void success(RequestProfileActivationSmsResponse requestProfileActivationSmsResponse, Response retrofitResponse) {
                    if(requestProfileActivationSmsResponse == null){
                        requestProfileActivationSmsResponse = new RequestProfileActivationSmsResponse();
                    }

                    requestProfileActivationSmsResponse.setResponse(retrofitResponse);

                    EventBus.post(requestProfileActivationSmsResponse);
                }
            });
        } else {
            RequestProfileActivationSmsResponse requestProfileActivationSmsResponse = new RequestProfileActivationSmsResponse();
            requestProfileActivationSmsResponse.setFail();

            EventBus.post(requestProfileActivationSmsResponse);
        }
    }

    /**
     * Fetches a driver's current data for a booking. A null body becomes an empty Driver, so a
     * successful response always carries one. When the driver reports COMPLETED, a stored booking
     * not yet COMPLETED is moved to COMPLETED and saved. Its stored state must be non-null,
     * because equals is called on it.
     */
    @Override
    public void trackDriver(final String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            TrackDriverResponse trackDriverResponse = new TrackDriverResponse();
            trackDriverResponse.setUnauthorized();

            EventBus.post(trackDriverResponse);
        } else {
            if (TextUtils.isEmpty(bookingId)) {
                TrackDriverResponse trackDriverResponse = new TrackDriverResponse();
                trackDriverResponse.setFail();

                EventBus.post(trackDriverResponse);
            } else {
                mService.trackDriver(sessionId, bookingId, new Callback<Driver>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        TrackDriverResponse trackDriverResponse = new TrackDriverResponse();
                        trackDriverResponse.setResponse(retrofitError);

                        EventBus.post(trackDriverResponse);
                    }

                    @Override
                    public void success(Driver driver, Response retrofitResponse) {
                        if (driver == null) {
                            driver = new Driver();
                        }

                        TrackDriverResponse trackDriverResponse = new TrackDriverResponse();
                        trackDriverResponse.setResponse(retrofitResponse);
                        trackDriverResponse.setDriver(driver);

                        if (driver.getState() == DriverStateEnum.COMPLETED) {
                            Booking booking = BookingDao.getInstance().findByBookingId(bookingId);
                            if (booking != null) {
                                if (!booking.getState().equals(BookingStateEnum.COMPLETED)) {
                                    booking.setState(BookingStateEnum.COMPLETED);

                                    BookingDao.getInstance().insert2(booking);
                                }
                            }
                        }

                        EventBus.post(trackDriverResponse);
                    }
                });
            }
        }
    }

    /**
     * Checks a promo code against a planned trip. Input validation comes before the session check.
     * Every response posted here carries the promo code, so subscribers can match it to the code
     * they entered. Drop-off addresses are required; taxi type, coordinates and distance signature
     * are not validated.
     */
    @Override
    public void verifyPromoCode(String customerId,
                                long pickUpTime, String pickUpAddress, String pickUpFullAddress, double pickUpLatitude, double pickUpLongitude,
                                String dropOffAddress, String dropOffFullAddress, double dropOffLatitude, double dropOffLongitude,
                                boolean advanceBooking, String taxiTypeId, double distance, String distanceProvider, String distanceSignature,
                                final String promoCode) {

        boolean validated = !TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(pickUpAddress) && !TextUtils.isEmpty(pickUpFullAddress) &&
                !TextUtils.isEmpty(dropOffAddress) && !TextUtils.isEmpty(dropOffFullAddress) && !TextUtils.isEmpty(promoCode) &&
                !TextUtils.isEmpty(distanceProvider);

        if (validated) {

            String sessionId = UserPrefs2.getInstance().getSessionId();

            if (TextUtils.isEmpty(sessionId)) {
                VerifyPromoCodeResponse verifyPromoCodeResponse = new VerifyPromoCodeResponse();
                verifyPromoCodeResponse.setUnauthorized();
                verifyPromoCodeResponse.setPromoCode(promoCode);

                EventBus.post(verifyPromoCodeResponse);
            } else {
                // Unlike createBooking, the promo code is sent untrimmed. The pick-up time is
                // formatted from milliseconds with API_TIME_FORMATTER.
                mService.verifyPromoCode(sessionId, customerId, PassengerAPIConstant.API_TIME_FORMATTER.format(new Date(pickUpTime)),
                        pickUpAddress, pickUpFullAddress, pickUpLatitude, pickUpLongitude, dropOffAddress, dropOffFullAddress, dropOffLatitude, dropOffLongitude,
                        String.valueOf(advanceBooking), taxiTypeId, distance, distanceProvider, distanceSignature,
                        promoCode, ADDITONAL_QUERY, new Callback<VerifyPromoCodeResponse>() {
                            @Override
                            public void failure(RetrofitError retrofitError) {
                                VerifyPromoCodeResponse verifyPromoCodeResponse = new VerifyPromoCodeResponse();
                                verifyPromoCodeResponse.setResponse(retrofitError);
                                verifyPromoCodeResponse.setPromoCode(promoCode);

                                EventBus.post(verifyPromoCodeResponse);
                            }

                            @Override
                            public void success(VerifyPromoCodeResponse verifyPromoCodeResponse, Response retrofitResponse) {
                                if (verifyPromoCodeResponse == null) {
                                    verifyPromoCodeResponse = new VerifyPromoCodeResponse();
                                }

                                verifyPromoCodeResponse.setResponse(retrofitResponse);
                                verifyPromoCodeResponse.setPromoCode(promoCode);

                                EventBus.post(verifyPromoCodeResponse);
                            }
                        });
            }
        } else {
            VerifyPromoCodeResponse verifyPromoCodeResponse = new VerifyPromoCodeResponse();
            verifyPromoCodeResponse.setFail();
            verifyPromoCodeResponse.setPromoCode(promoCode);

            EventBus.post(verifyPromoCodeResponse);
        }
    }

    /**
     * Checks a referral code using a session id given by the caller instead of the one in
     * UserPrefs2. An empty session here posts failed, not unauthorized. Every response carries the
     * referral code.
     */
    @Override
    public void verifyReferralCode(String sessionId, String customerId, final String referralCode) {
        boolean validated = !TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(referralCode);
        if (validated) {
            mService.verifyReferralCode(sessionId, customerId, referralCode, ADDITONAL_QUERY, new Callback<VerifyReferralCodeResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    VerifyReferralCodeResponse referralCodeResponse = new VerifyReferralCodeResponse();
                    referralCodeResponse.setResponse(retrofitError);
                    referralCodeResponse.setReferralCode(referralCode);

                    EventBus.post(referralCodeResponse);
                }

                @Override
                public void success(VerifyReferralCodeResponse referralCodeResponse, Response retrofitResponse) {
                    if (referralCodeResponse == null) {
                        referralCodeResponse = new VerifyReferralCodeResponse();
                    }

                    referralCodeResponse.setResponse(retrofitResponse);
                    referralCodeResponse.setReferralCode(referralCode);

                    EventBus.post(referralCodeResponse);
                }
            });
        } else {
            VerifyReferralCodeResponse referralCodeResponse = new VerifyReferralCodeResponse();
            referralCodeResponse.setFail();
            referralCodeResponse.setReferralCode(referralCode);

            EventBus.post(referralCodeResponse);
        }
    }

    /**
     * Fetches the passenger's own referral code from the service's getPromoReferralCode endpoint
     * and posts the result without further processing.
     */
    @Override
    public void getReferralCode() {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            GetReferralCodeResponse referralCodeResponse = new GetReferralCodeResponse();
            referralCodeResponse.setUnauthorized();

            EventBus.post(referralCodeResponse);
        } else {
            mService.getPromoReferralCode(sessionId, new Callback<GetReferralCodeResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    GetReferralCodeResponse referralCodeResponse = new GetReferralCodeResponse();
                    referralCodeResponse.setResponse(retrofitError);

                    EventBus.post(referralCodeResponse);
                }

                @Override
                public void success(GetReferralCodeResponse referralCodeResponse, Response retrofitResponse) {
                    if (referralCodeResponse == null) {
                        referralCodeResponse = new GetReferralCodeResponse();
                    }

                    referralCodeResponse.setResponse(retrofitResponse);

                    EventBus.post(referralCodeResponse);
                }
            });
        }
    }

    /**
     * Sends the passenger's position for a booking. A missing session or null location posts
     * failed, not unauthorized. The bookingId is not checked. Time, coordinates, provider,
     * accuracy, speed, bearing and altitude are read from the Location as they are.
     */
    @Override
    public void sendPaxLocUpdate(String bookingId, Location location) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId) || location == null) {
            SendingPaxLocUpdateResponse sendingPaxLocUpdateResponse = new SendingPaxLocUpdateResponse();
            sendingPaxLocUpdateResponse.setFail();

            EventBus.post(sendingPaxLocUpdateResponse);
        } else {
            mService.sendPaxLocUpdate( sessionId,
                                bookingId,
                                location.getTime(),
                                location.getLatitude(),
                                location.getLongitude(),
                                location.getProvider(),
                                location.getAccuracy(),
                                location.getSpeed(),
                                location.getBearing(),
                                location.getAltitude(),
                                ADDITONAL_QUERY,
                                new Callback<SendingPaxLocUpdateResponse>() {
                                    @Override
                                    public void success(SendingPaxLocUpdateResponse sendingPaxLocUpdateResponse, Response retrofitResponse) {
                                        if(sendingPaxLocUpdateResponse == null){
                                            sendingPaxLocUpdateResponse = new SendingPaxLocUpdateResponse();
                                        }

                                        sendingPaxLocUpdateResponse.setResponse(retrofitResponse);
                                        EventBus.post(sendingPaxLocUpdateResponse);
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        SendingPaxLocUpdateResponse sendingPaxLocUpdateResponse = new SendingPaxLocUpdateResponse();
                                        sendingPaxLocUpdateResponse.setResponse(retrofitError);

                                        EventBus.post(sendingPaxLocUpdateResponse);
                                    }
                                }
            );
        }
    }

    /**
     * Fetches cancel reasons. The list from a success is stored as received and may be null; no
     * empty list is substituted.
     */
    @Override
    public void getCancelReason(){
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            CancelReasonResponse cancelReasonResponse = new CancelReasonResponse();
            cancelReasonResponse.setUnauthorized();

            EventBus.post(cancelReasonResponse);
        } else {
            mService.getCancelReason( sessionId,
                    new Callback<List<CancelReasonEntity>>() {
                        @Override
                        public void success(List<CancelReasonEntity> cancelReasonEntityList, Response retrofitResponse) {
                            CancelReasonResponse cancelReasonResponse = new CancelReasonResponse();
                            cancelReasonResponse.setResponse(retrofitResponse);
                            cancelReasonResponse.setListCancelReason(cancelReasonEntityList);
                            EventBus.post(cancelReasonResponse);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            CancelReasonResponse cancelReasonResponse = new CancelReasonResponse();
                            cancelReasonResponse.setResponse(retrofitError);

                            EventBus.post(cancelReasonResponse);
                        }
                    }
            );
        }
    }
    
    /**
     * Fetches the passenger's organisations; a missing session posts failed rather than
     * unauthorized. A null list from the server becomes an empty one, so subscribers can iterate a
     * successful result without a null check.
     */
    @Override
    public void getPassengerCorporates() {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            CorporateResponse corporateResponse = new CorporateResponse();
            corporateResponse.setFail();

            EventBus.post(corporateResponse);
        } else {
            mService.getPassengerOrganizations(sessionId, new Callback<List<Corporate>>() {
                @Override
                public void success(List<Corporate> _corporateList, Response response) {
                    List<Corporate> corporateList = (_corporateList == null ? new ArrayList<Corporate>() : _corporateList);

                    CorporateResponse corporateResponse = new CorporateResponse();
                    corporateResponse.setCorporateList(corporateList);
                    corporateResponse.setResponse(response);

                    EventBus.post(corporateResponse);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    CorporateResponse corporateResponse = new CorporateResponse();
                    corporateResponse.setResponse(retrofitError);

                    EventBus.post(corporateResponse);
                }
            });
        }
    }

    /**
     * Asks the server for the passenger's pending booking. A missing session posts failed, not
     * unauthorized. The result is posted without touching the local booking table.
     */
    @Override
    public void getPendingBooking() {
        String sessionId = UserPrefs2.getInstance().getSessionId();

        if (TextUtils.isEmpty(sessionId)) {
            PendingBookingResponse pendingBookingResponse = new PendingBookingResponse();
            pendingBookingResponse.setFail();

            EventBus.post(pendingBookingResponse);
        } else {
            mService.getPendingBooking(sessionId, ADDITONAL_QUERY, new Callback<PendingBookingResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    PendingBookingResponse pendingBookingResponse = new PendingBookingResponse();
                    pendingBookingResponse.setResponse(retrofitError);

                    EventBus.post(pendingBookingResponse);
                }

                @Override
                public void success(PendingBookingResponse pendingBookingResponse, Response retrofitResponse) {
                    if(pendingBookingResponse == null){
                        pendingBookingResponse = new PendingBookingResponse();
                    }

                    pendingBookingResponse.setResponse(retrofitResponse);

                    EventBus.post(pendingBookingResponse);
                }
            });
        }
    }
    
}
