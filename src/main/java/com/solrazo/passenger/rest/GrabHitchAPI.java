/*
 * Wraps the hitch ride REST interface IGrabHitchAPI, through Retrofit 1.x, behind one instance
 * built when the class loads. Each request method first checks its arguments and the session id
 * stored in UserPrefs2. If a check fails, it posts a response object of the matching type, marked
 * fail or unauthorized, on the EventBus and returns without a network call. Otherwise it starts
 * the matching asynchronous service call and passes a callback object built from this instance
 * and, for some calls, copies of the request values. The adapter serializes with the Gson from
 * GsonHolder and adds headers through HeaderUtils.defaultInterceptor(). The GET-style calls share
 * one query map, which is cleared right before each use.
 */
package com.solrazo.passenger.rest;

import android.text.TextUtils;

import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.rest.model.hitch.HitchBankAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCancelBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCancelPlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCashOutJournalResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCashOutResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCreateBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCreatePlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchEditPlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchErrorReportResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingsResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetCandidatesResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetNextCandidateResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetPlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetUploadUrlResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGrabBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchIamHereResponse;
import com.solrazo.passenger.rest.model.hitch.HitchInsuranceAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchLicenseAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchMutualFriendResponse;
import com.solrazo.passenger.rest.model.hitch.HitchNricAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchRatingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchRegisterUserResponse;
import com.solrazo.passenger.rest.model.hitch.HitchSendDropOffResponse;
import com.solrazo.passenger.rest.model.hitch.HitchSendPickUpResponse;
import com.solrazo.passenger.rest.model.hitch.HitchTermsAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchTrackingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUserInfoResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUserTrackingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchVehicleAuthResponse;
import com.solrazo.passenger.rest.service.IGrabHitchAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

public class GrabHitchAPI {
    static final String TAG = GrabHitchAPI.class.getSimpleName();
    /**
     * getBookings only checks that its role argument is non-empty and does not compare it with
     * these two values, so any non-empty role string is sent to the server.
     */
    public static final String GET_BOOKINGS_AS_DRIVER = "driver";
    public static final String GET_BOOKINGS_AS_PASSENGER = "passenger";

    /**
     * termsAuth and applyTermsAuth both send the yes value as the terms state, whatever the caller
     * does.
     */
    public static final String HITCH_USER_TERMS_STATE_YES = "yes";
    public static final String HITCH_USER_TERMS_STATE_NO = "no";
    /**
     * Built eagerly when the class is first touched, and the constructor asks
     * PassengerApplication2.getInstance() for its HTTP client. The application object must
     * therefore already be available before any code references GrabHitchAPI.
     */
    private static final GrabHitchAPI INSTANCE = new GrabHitchAPI();
    /**
     * One map is shared by getUserInfo, getBooking, tracking, getCashOutJournals and
     * getMutualFriend. Each of them clears it just before the call, and nothing here adds entries,
     * so those requests carry no extra query parameters from this class.
     */
    private Map<String, String> ADDITIONAL_QUERY = new HashMap<String, String>();
    /**
     * Not final because resetEndpointDebug swaps in a service proxy built from a new adapter, and
     * every request method reads this field at call time.
     */
    private IGrabHitchAPI mService;
    /**
     * Holds the adapter built in the constructor; resetEndpointDebug builds a new adapter for
     * mService without updating this field.
     */
    private final RestAdapter mRestAdapter;

    /**
     * Builds the adapter once and derives the service proxy from it, so every request goes through
     * the same converter, interceptor and client.
     */
    private GrabHitchAPI() {
        mRestAdapter = getRestAdapter();
        mService = mRestAdapter.create(IGrabHitchAPI.class);
    }

    /**
     * Returns the single eagerly created instance, so the lock only guards a read of a field that
     * is already set.
     */
    public static final synchronized GrabHitchAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the base URL from GrabHitchAPIConstant.API_URL_BASE and Gson conversion. Full request
     * and response logging is on only while PassengerApplication2.appEnabled is true, and logging
     * is off otherwise. The HTTP client comes from the application's getLongHttpClient(). Each
     * call builds a new adapter, reading these settings again.
     */
    private static RestAdapter getRestAdapter() {
        return new RestAdapter.Builder()
                .setEndpoint(GrabHitchAPIConstant.API_URL_BASE)
                .setConverter(new GsonConverter(GsonHolder.getGson()))
                .setLogLevel(PassengerApplication2.appEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(HeaderUtils.defaultInterceptor())
                .setClient(new OkClient(PassengerApplication2.getInstance().getLongHttpClient()))
                .build();
    }

    /**
     * Rebuilds the service proxy from a freshly built adapter, so the endpoint and log settings
     * are read again. When appEnabled is false it does nothing, and the existing proxy stays in
     * use.
     */
    public static final void resetEndpointDebug() {
        if(PassengerApplication2.appEnabled) {
            INSTANCE.mService = getRestAdapter().create(IGrabHitchAPI.class);
        }
    }

    /**
     * Registration needs a name, a gender, and at least one of taxiTypeId or fbId. Email and
     * ageRange may be empty and are sent as given. Arguments are checked before the session, so
     * bad input with no session reports fail, not unauthorized.
     */
    public void registerUser(String taxiTypeId, final String fbId, final String name, final String email, final String gender, final String ageRange) {
        if((TextUtils.isEmpty(taxiTypeId) && TextUtils.isEmpty(fbId)) || TextUtils.isEmpty(name) || TextUtils.isEmpty(gender)) {
            HitchRegisterUserResponse response = new HitchRegisterUserResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchRegisterUserResponse response = new HitchRegisterUserResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        // The callback receives the registration fields except taxiTypeId, which goes only to the
        // service call.
        mService.registerUser(sessionId, taxiTypeId, fbId, name, email, gender, ageRange, new HitchRegisterUserCallback(this, fbId, name, email, gender, ageRange));
    }

    /**
     * Needs a non-empty userId; it is checked before the session, so an empty id with no session
     * posts fail.
     */
    public void getUserInfo(String userId) {
        if(TextUtils.isEmpty(userId)) {
            HitchUserInfoResponse response = new HitchUserInfoResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchUserInfoResponse response = new HitchUserInfoResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        // Cleared before every use because the map is a shared field; any entries left by another
        // call would otherwise be sent with this request.
        ADDITIONAL_QUERY.clear();
        mService.getUserInfo(sessionId, userId, ADDITIONAL_QUERY, new HitchGetUserInfoCallback(this));
    }

    public void createBooking(final HitchBooking booking) {
        // Unlike registerUser, the session is checked before the argument here. A null booking
        // with no session therefore posts unauthorized, not fail.
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchCreateBookingResponse response = new HitchCreateBookingResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        if(booking == null) {
            HitchCreateBookingResponse response = new HitchCreateBookingResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        // The pick-up is read without a null check, so the booking must carry one. A missing
        // drop-off is sent as empty address strings and 0 coordinates. The distance is multiplied
        // by 1000 and cast to int, which truncates toward zero: 3.4567 becomes 3456.7, then 3456.
        // The callback keeps the whole booking object.
        mService.createBooking(sessionId,
                        booking.getPassengerCount(),
                        booking.getPaymentTypeId(),
                        booking.getPickUpTime(),
                        booking.getPickUp().getAddress(),
                        booking.getPickUp().getFullAddress(),
                        booking.getPickUp().getLatitude(),
                        booking.getPickUp().getLongitude(),
                        booking.getDropOff() == null ? "" : booking.getDropOff().getAddress(),
                        booking.getDropOff() == null ? "" : booking.getDropOff().getFullAddress(),
                        booking.getDropOff() == null ? 0 : booking.getDropOff().getLatitude(),
                        booking.getDropOff() == null ? 0 : booking.getDropOff().getLongitude(),
                        booking.getBookingTaxiTypeId(),
                        booking.getBookingCurrencySymbol(),
                        booking.getBookingNotes(),
                        "android2",
                        booking.getSameGender(),
                        booking.getBookingFare(),
                        (int) (booking.getBookingDistance() * 1000),
                        new HitchCreateBookingCallback(this, booking)
        );
    }

    /**
     * Session first, then bookingId: with both missing, the response posted is unauthorized.
     */
    public void getBooking(String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchGetBookingResponse response = new HitchGetBookingResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        if(TextUtils.isEmpty(bookingId)) {
            HitchGetBookingResponse response = new HitchGetBookingResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        ADDITIONAL_QUERY.clear();
        mService.getBooking(sessionId, bookingId, ADDITIONAL_QUERY, new HitchGetBookingCallback(this));
    }

    /**
     * Only role is required. status is forwarded as given, even when null or empty, and
     * holdBooking is forwarded unchanged.
     */
    public void getBookings(String role, String status, boolean holdBooking) {
        if(TextUtils.isEmpty(role)) {
            HitchGetBookingsResponse response = new HitchGetBookingsResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchGetBookingsResponse response = new HitchGetBookingsResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        mService.getBookings(sessionId, role, status, holdBooking, new HitchGetBookingsCallback(this));
    }

    /**
     * Plate number, photo path, make, model, year and seats must be non-empty; color is not
     * checked and may be empty. requestId is copied onto both kinds of early-failure response, so
     * a listener can match a failure to its request the same way as a server reply.
     */
    public void vehicleAuth(final Long requestId,
                            final String plateNumber,
                            final String photoFilePath,
                            final String make,
                            final String model,
                            final String color,
                            final String year,
                            final String seats) {
        if(TextUtils.isEmpty(plateNumber)
                || TextUtils.isEmpty(photoFilePath)
                || TextUtils.isEmpty(make)
                || TextUtils.isEmpty(model)
                || TextUtils.isEmpty(year)
                || TextUtils.isEmpty(seats)) {
            HitchVehicleAuthResponse response = new HitchVehicleAuthResponse();
            response.setFail();
            response.setRequestId(requestId);
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchVehicleAuthResponse response = new HitchVehicleAuthResponse();
            response.setUnauthorized();
            response.setRequestId(requestId);
            EventBus.post(response);

            return;
        }
        // Only the path string is checked, not whether the file exists or can be read; the file is
        // handed to Retrofit as a multipart part under the form-data MIME type.
        TypedFile typedPhotoFile = new TypedFile("multipart/form-data", new File(photoFilePath));
        // The callback gets requestId and the vehicle fields but not the plate number.
        mService.vehicleAuth(sessionId, plateNumber, typedPhotoFile, make, model, color, year, seats, new HitchVehicleAuthCallback(this, requestId, photoFilePath, make, model, color, year, seats));
    }

    /**
     * All three photo paths and the license number are required, and requestId is a primitive long
     * here. Both early failures carry the id, as in vehicleAuth.
     */
    public void licenseAuth(final long requestId,
                            final String licenseNumber,
                            final String frontPhotoFilePath,
                            final String backPhotoFilePath,
                            final String selfiePhotoFilePath) {
        if(TextUtils.isEmpty(frontPhotoFilePath)
                || TextUtils.isEmpty(backPhotoFilePath)
                || TextUtils.isEmpty(selfiePhotoFilePath)
                || TextUtils.isEmpty(licenseNumber)) {
            HitchLicenseAuthResponse response = new HitchLicenseAuthResponse();
            response.setFail();
            response.setRequestId(requestId);
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchLicenseAuthResponse response = new HitchLicenseAuthResponse();
            response.setUnauthorized();
            response.setRequestId(requestId);
            EventBus.post(response);

            return;
        }
        // One multipart part per photo: front, back and selfie, in the order the service call
        // takes them.
        TypedFile typedFrontPhotoFile = new TypedFile("multipart/form-data", new File(frontPhotoFilePath));
        TypedFile typedBackPhotoFile = new TypedFile("multipart/form-data", new File(backPhotoFilePath));
        TypedFile typedSelfiePhotoFile = new TypedFile("multipart/form-data", new File(selfiePhotoFilePath));

        // The callback receives the three photo paths with requestId but not the license number.
        mService.licenseAuth(sessionId, licenseNumber, typedFrontPhotoFile, typedBackPhotoFile, typedSelfiePhotoFile, new HitchLicenseAuthCallback(this, requestId, frontPhotoFilePath, backPhotoFilePath, selfiePhotoFilePath));
    }

    /**
     * All five strings are required. The dates are only checked for emptiness and are sent as
     * strings without parsing, so their format is whatever the caller supplies. No request id is
     * attached to any response.
     */
    public void insuranceAuth(String policyNumber,
                              String photoFilePath,
                              String companyName,
                              String startDate,
                              String endDate) {
        if (TextUtils.isEmpty(policyNumber)
                || TextUtils.isEmpty(photoFilePath)
                || TextUtils.isEmpty(companyName)
                || TextUtils.isEmpty(startDate)
                || TextUtils.isEmpty(endDate)) {
            HitchInsuranceAuthResponse response = new HitchInsuranceAuthResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchInsuranceAuthResponse response = new HitchInsuranceAuthResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        TypedFile typedPhotoFile = new TypedFile("multipart/form-data", new File(photoFilePath));
        mService.insuranceAuth(sessionId, policyNumber, typedPhotoFile, companyName, startDate, endDate, new HitchInsuranceAuthCallback(this));
    }

    /**
     * All four bank fields are required and none is checked for format, so a number with letters
     * or spaces passes and is sent to the server.
     */
    public void bankAuth(final String bankName,
                            final String acctHolderName,
                            final String acctNumber,
                            final String bankBranchNumber) {
        if(TextUtils.isEmpty(bankName)
                || TextUtils.isEmpty(acctHolderName)
                || TextUtils.isEmpty(acctNumber)
                || TextUtils.isEmpty(bankBranchNumber)) {
            HitchBankAuthResponse response = new HitchBankAuthResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchBankAuthResponse response = new HitchBankAuthResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        // Only the account number and branch number go to the callback; bank and holder names are
        // sent to the service alone.
        mService.bankAuth(sessionId, bankName, acctHolderName, acctNumber, bankBranchNumber, new HitchBankAuthCallback(this, acctNumber, bankBranchNumber));
    }

    /**
     * All six values are required. The two photo paths become multipart parts, and the text fields
     * are sent as given.
     */
    public void nricAuth(final String nricNumber,
                         final String frontPhotoFilePath,
                         final String backPhotoFilePath,
                         final String name,
                         final String birthDate,
                         final String address) {
        if(TextUtils.isEmpty(nricNumber)
                || TextUtils.isEmpty(frontPhotoFilePath)
                || TextUtils.isEmpty(backPhotoFilePath)
                || TextUtils.isEmpty(name)
                || TextUtils.isEmpty(birthDate)
                || TextUtils.isEmpty(address)) {
            HitchNricAuthResponse response = new HitchNricAuthResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchNricAuthResponse response = new HitchNricAuthResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        TypedFile typedFrontPhotoFile = new TypedFile("multipart/form-data", new File(frontPhotoFilePath));
        TypedFile typedBackPhotoFile = new TypedFile("multipart/form-data", new File(backPhotoFilePath));

        // The callback keeps the photo paths and personal fields but not the NRIC number.
        mService.nricAuth(sessionId, nricNumber, typedFrontPhotoFile, typedBackPhotoFile, name, birthDate, address, new HitchNricAuthCallback(this, frontPhotoFilePath, backPhotoFilePath, name, birthDate, address));
    }

    /**
     * Only the address strings, payment type and currency symbol are checked. Coordinates,
     * passenger count, taxi type and pickUpTime go out unchecked, so 0 coordinates or a zero
     * passenger count are sent as they are. bookingNotes may be empty. The platform value sent is
     * the same "android2" used by createBooking.
     */
    public void createPlan(final String pickUpAddress,
                           final String pickUpFullAddress,
                           final String paymentTypeId,
                           final double pickUpLat,
                           final double pickUpLng,
                           final String dropOffAddress,
                           final String dropOffFullAddress,
                           final double dropOffLat,
                           final double dropOffLng,
                           final int passengerCount,
                           final boolean isSameGender,
                           final String bookingNotes,
                           final int bookingTaxiTypeId,
                           final long pickUpTime,
                           final String bookingCurrencySymbol) {
        if(TextUtils.isEmpty(pickUpAddress)
                || TextUtils.isEmpty(pickUpFullAddress)
                || TextUtils.isEmpty(paymentTypeId)
                || TextUtils.isEmpty(dropOffAddress)
                || TextUtils.isEmpty(dropOffFullAddress)
                || TextUtils.isEmpty(bookingCurrencySymbol)
                ) {
            HitchCreatePlanResponse response = new HitchCreatePlanResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchCreatePlanResponse response = new HitchCreatePlanResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        mService.createPlan(sessionId,
                pickUpAddress,
                pickUpFullAddress,
                paymentTypeId,
                pickUpLat,
                pickUpLng,
                dropOffAddress,
                dropOffFullAddress,
                dropOffLat,
                dropOffLng,
                "android2",
                passengerCount,
                isSameGender,
                bookingNotes,
                bookingTaxiTypeId,
                pickUpTime,
                bookingCurrencySymbol, new HitchCreatePlanCallback(this)
        );

    }

    /**
     * Same checks as createPlan, plus planId must be positive: 0 or -3 posts fail, 7 passes.
     * planId is an int here, while cancelPlan takes a String id.
     */
    public void editPlan(final String pickUpAddress,
                           final String pickUpFullAddress,
                           final String paymentTypeId,
                           final double pickUpLat,
                           final double pickUpLng,
                           final String dropOffAddress,
                           final String dropOffFullAddress,
                           final double dropOffLat,
                           final double dropOffLng,
                           final int passengerCount,
                           final boolean isSameGender,
                           final String bookingNotes,
                           final int bookingTaxiTypeId,
                           final long pickUpTime,
                           final int planId,
                           final String bookingCurrencySymbol) {
        if(TextUtils.isEmpty(pickUpAddress)
                || TextUtils.isEmpty(pickUpFullAddress)
                || TextUtils.isEmpty(paymentTypeId)
                || TextUtils.isEmpty(dropOffAddress)
                || TextUtils.isEmpty(dropOffFullAddress)
                || TextUtils.isEmpty(bookingCurrencySymbol)
                || planId <=0
                ) {
            HitchEditPlanResponse response = new HitchEditPlanResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchEditPlanResponse response = new HitchEditPlanResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        mService.editPlan(sessionId,
                pickUpAddress,
                pickUpFullAddress,
                paymentTypeId,
                pickUpLat,
                pickUpLng,
                dropOffAddress,
                dropOffFullAddress,
                dropOffLat,
                dropOffLng,
                "android2",
                passengerCount,
                isSameGender,
                bookingNotes,
                bookingTaxiTypeId,
                pickUpTime,
                planId,
                bookingCurrencySymbol,
                new HitchEditPlanCallback(this)
        );
    }

    /**
     * planState must equal "VALID" or "INVALID" exactly, with case mattering: "valid" or null
     * posts fail. listType must be non-empty.
     */
    public void getMyPlans(final String planState, final String listType) {
        if(!("VALID".equals(planState) || "INVALID".equals(planState)) || TextUtils.isEmpty(listType)) {
            HitchGetPlanResponse response = new HitchGetPlanResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchGetPlanResponse response = new HitchGetPlanResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        // The service call takes listType before planState, the reverse of this method's parameter
        // order.
        mService.getMyPlans(sessionId, listType, planState, new HitchGetMyPlansCallback(this));
    }

    /**
     * Only bookingId is required; currentCandidateId is forwarded as given, even when null or
     * empty.
     */
    public void getNextCandidate(final String bookingId, final String currentCandidateId) {
        if(TextUtils.isEmpty(bookingId)) {
            HitchGetNextCandidateResponse response = new HitchGetNextCandidateResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchGetNextCandidateResponse response = new HitchGetNextCandidateResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        mService.getNextCandidate(sessionId, bookingId, currentCandidateId, new HitchGetNextCandidateCallback(this));
    }

    /**
     * noOfSeats must be at least 1: a request for 0 seats posts fail without contacting the
     * server. No upper limit is checked.
     */
    public void grabBooking(final String bookingId, final int noOfSeats) {
        if(TextUtils.isEmpty(bookingId) || noOfSeats <=0) {
            HitchGrabBookingResponse response = new HitchGrabBookingResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchGrabBookingResponse response = new HitchGrabBookingResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        mService.grabBooking(sessionId, bookingId, noOfSeats, new HitchGrabBookingCallback(this));
    }

    /**
     * A non-empty planId is required.
     */
    public void cancelPlan(final String planId) {
        if(TextUtils.isEmpty(planId)) {
            HitchCancelPlanResponse response = new HitchCancelPlanResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchCancelPlanResponse response = new HitchCancelPlanResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        // The same planId string fills two parameters of the service call.
        mService.cancelPlan(sessionId, planId, planId, new HitchCancelPlanCallback(this));
    }

    /**
     * The booking id must be non-empty, and LocationUtils.isValidLatLng must accept the pick-up
     * coordinates; otherwise fail is posted before the session is read.
     */
    public void sendIamHere(final String bookingId, final double pickUpLat, final double pickUpLng) {
        if(TextUtils.isEmpty(bookingId) || !LocationUtils.isValidLatLng(pickUpLat, pickUpLng)) {
            HitchIamHereResponse response = new HitchIamHereResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchIamHereResponse response = new HitchIamHereResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        mService.sendIamHere(sessionId, bookingId, pickUpLat, pickUpLng, new HitchSendIamHereCallback(this));
    }

    /**
     * Same checks and order as sendIamHere, sent through the pick-up endpoint.
     */
    public void sendPickUp(final String bookingId, final double pickUpLat, final double pickUpLng) {
        if(TextUtils.isEmpty(bookingId) || !LocationUtils.isValidLatLng(pickUpLat, pickUpLng)) {
            HitchSendPickUpResponse response = new HitchSendPickUpResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchSendPickUpResponse response = new HitchSendPickUpResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        mService.sendPickUp(sessionId, bookingId, pickUpLat, pickUpLng, new HitchSendPickUpCallback(this));
    }

    /**
     * Same pattern, but it checks the drop-off coordinates passed in, not a pick-up position.
     */
    public void sendDropOff(final String bookingId, final double dropOffLat, final double dropOffLng) {
        if(TextUtils.isEmpty(bookingId) || !LocationUtils.isValidLatLng(dropOffLat, dropOffLng)) {
            HitchSendDropOffResponse response = new HitchSendDropOffResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchSendDropOffResponse response = new HitchSendDropOffResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        mService.sendDropOff(sessionId, bookingId, dropOffLat, dropOffLng, new HitchSendDropOffCallback(this));
    }

    /**
     * Only bookingId is required. The reason id and reason text are sent as given, so a 0 id or an
     * empty reason reaches the server.
     */
    public void cancelBooking(final String bookingId,final int cancelReasonId, final String cancelReason) {
        if(TextUtils.isEmpty(bookingId)) {
            HitchCancelBookingResponse response = new HitchCancelBookingResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchCancelBookingResponse response = new HitchCancelBookingResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        mService.cancelBooking(sessionId, bookingId, cancelReasonId, cancelReason, new HitchCancelBookingCallback(this));
    }

    /**
     * Checks the session before bookingId, like getBooking, so with neither present the result is
     * unauthorized.
     */
    public void tracking(String bookingId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchTrackingResponse response = new HitchTrackingResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        if(TextUtils.isEmpty(bookingId)) {
            HitchTrackingResponse response = new HitchTrackingResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        ADDITIONAL_QUERY.clear();
        mService.tracking(sessionId, bookingId, ADDITIONAL_QUERY, new HitchTrackingCallback(this));
    }

    /**
     * A non-empty userId is required and checked before the session.
     */
    public void getCashOutJournals(String userId) {
        if (TextUtils.isEmpty(userId)) {
            HitchCashOutJournalResponse response = new HitchCashOutJournalResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchCashOutJournalResponse response = new HitchCashOutJournalResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        ADDITIONAL_QUERY.clear();
        mService.getCashOutJournals(sessionId, userId, ADDITIONAL_QUERY, new HitchGetCashOutJournalsCallback(this));
    }

    /**
     * The session is checked first, then the account number. amountToCash is not checked, so 0 or
     * a negative amount is forwarded as is.
     */
    public void cashOut(final String accountNumber, final double amountToCash) {

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchCashOutResponse response = new HitchCashOutResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        if (TextUtils.isEmpty(accountNumber)) {
            HitchCashOutResponse response = new HitchCashOutResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        mService.cashOut(sessionId, accountNumber, amountToCash, new HitchCashOutCallback(this));
    }

    /**
     * score must be at least 1: 0 or -1 posts fail, 5 passes. No upper limit is checked here.
     */
    public void rating(String bookingId, int score) {
        if(TextUtils.isEmpty(bookingId) || score <=0) {
            HitchRatingResponse response = new HitchRatingResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            HitchRatingResponse response = new HitchRatingResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }
        mService.rating(sessionId, bookingId, score, new HitchRatingCallback(this));
    }

    /**
     * Records acceptance of the terms with the given Id. The state sent is always the yes
     * constant, so this method cannot send the no value.
     */
    public void termsAuth(String Id) {
        if (TextUtils.isEmpty(Id)) {
            HitchTermsAuthResponse response = new HitchTermsAuthResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchTermsAuthResponse response = new HitchTermsAuthResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        mService.termsAuth(sessionId, Id, HITCH_USER_TERMS_STATE_YES, new HitchTermsAuthCallback(this));
    }

    /**
     * Only bookingId is checked. Unlike sendPickUp, the coordinates are not checked with
     * LocationUtils, so any lat, lng, accuracy, speed and heading go to the service's userTracking
     * call.
     */
    public void userTacking(String bookingId, double lat, double lng, float acc, float speed, float heading) {
        if (TextUtils.isEmpty(bookingId)) {
            HitchUserTrackingResponse response = new HitchUserTrackingResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchUserTrackingResponse response = new HitchUserTrackingResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        mService.userTracking(sessionId, bookingId, lat, lng, acc, speed, heading, new HitchUserTrackingCallback(this));
    }

    /**
     * Both ids are required; an empty passengerId or driverId posts fail before the session is
     * read.
     */
    public void getMutualFriend(String passengerId, String driverId) {
        if (TextUtils.isEmpty(passengerId) || TextUtils.isEmpty(driverId)) {
            HitchMutualFriendResponse response = new HitchMutualFriendResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchMutualFriendResponse response = new HitchMutualFriendResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        ADDITIONAL_QUERY.clear();
        mService.getMutualFriend(sessionId, passengerId, driverId, ADDITIONAL_QUERY, new HitchGetMutualFriendCallback(this));
    }

    /**
     * Only error, device and deviceVersion are required. requestCode, bookingId, appVersion,
     * errorMessage and errorTrace may be empty and are sent as given to the service's error
     * method.
     */
    public void reportError(String requestCode, String bookingId, String error, String device, String deviceVersion, String appVersion, String errorMessage, String errorTrace) {
        if (TextUtils.isEmpty(error) || TextUtils.isEmpty(device) || TextUtils.isEmpty(deviceVersion)) {
            HitchErrorReportResponse response = new HitchErrorReportResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchErrorReportResponse response = new HitchErrorReportResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        mService.error(sessionId, requestCode, bookingId, error, device, deviceVersion, appVersion, errorMessage, errorTrace, new HitchReportErrorCallback(this));
    }

    /**
     * Only latLng and updatedAt are checked for emptiness. pageNo, noOfSeats, maxDistance,
     * bookingTaxiTypeId and updatedDate are sent unchecked, so a page number of 0 or a negative
     * distance is sent as given.
     */
    public void getCandidates(int pageNo, String latLng, int noOfSeats, int maxDistance, String bookingTaxiTypeId, String updatedAt, long updatedDate) {

        if (TextUtils.isEmpty(latLng) || TextUtils.isEmpty(updatedAt)) {
            HitchGetCandidatesResponse response = new HitchGetCandidatesResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchGetCandidatesResponse response = new HitchGetCandidatesResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        mService.getCandidates(sessionId, pageNo, latLng, noOfSeats, maxDistance, bookingTaxiTypeId, updatedAt, updatedDate, new HitchGetCandidatesCallback(this));
    }

    /**
     * filePath and fileFormat are required; bookingId is not checked and may be empty or null when
     * it is sent.
     */
    public void getUploadUrl(String bookingId, String fileFormat, String filePath) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileFormat)) {
            HitchGetUploadUrlResponse response = new HitchGetUploadUrlResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchGetUploadUrlResponse response = new HitchGetUploadUrlResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        // The two values are joined with a comma into one parameter. Callers pass the target and
        // the file extension, so "vehicle_img" and "jpg" become "vehicle_img,jpg". A comma inside
        // either value is not escaped, so the result can no longer be split back at a single
        // comma.
        mService.getUploadUrl(sessionId, bookingId, fileFormat + "," + filePath, new HitchGetUploadUrlCallback(this));
    }

    /**
     * All six values are required. Early failures post a HitchLicenseAuthResponse, the same type
     * licenseAuth posts, but with no request id set, so listeners for both calls receive these.
     */
    public void applyLicenseAuth(String laURL, String frURL, String tURL, String address, String mobile, String nric) {
        if (TextUtils.isEmpty(laURL) || TextUtils.isEmpty(frURL) || TextUtils.isEmpty(tURL) || TextUtils.isEmpty(address) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(nric)) {
            HitchLicenseAuthResponse response = new HitchLicenseAuthResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchLicenseAuthResponse response = new HitchLicenseAuthResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        mService.applyLicenseAuth(sessionId, laURL, frURL, tURL, address, mobile, nric, new HitchApplyLicenseAuthCallback(this));
    }

    /**
     * req, cd, tt, vc and vr are required; pUrl and vt are not checked and are forwarded as given.
     * Failures post a HitchVehicleAuthResponse without a request id, unlike vehicleAuth.
     */
    public void applyVehicleAuth(String req, String pUrl, String cd, String tt, String vt, String vc, String vr) {
        if (TextUtils.isEmpty(req) || TextUtils.isEmpty(cd) || TextUtils.isEmpty(tt) || TextUtils.isEmpty(vc) || TextUtils.isEmpty(vr)) {
            HitchVehicleAuthResponse response = new HitchVehicleAuthResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchVehicleAuthResponse response = new HitchVehicleAuthResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        // The callback keeps cd, tt, vt, vc and vr; req and pUrl go only to the service.
        mService.applyVehicleAuth(sessionId, req, pUrl, cd, tt, vt, vc, vr, new HitchApplyVehicleAuthCallback(this, cd, tt, vt, vc, vr));
    }


    /**
     * Same checks and fixed yes state as termsAuth, but through the apply endpoint; failures post
     * the same HitchTermsAuthResponse type.
     */
    public void applyTermsAuth(String termsId) {
        if (TextUtils.isEmpty(termsId)) {
            HitchTermsAuthResponse response = new HitchTermsAuthResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchTermsAuthResponse response = new HitchTermsAuthResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        mService.applyTermsAuth(sessionId, termsId, HITCH_USER_TERMS_STATE_YES, new HitchApplyTermsAuthCallback(this));
    }

    /**
     * All four values are required. Failures post HitchBankAuthResponse, the type bankAuth also
     * posts.
     */
    public void applyBankAuth(String cda, String acn, String acp, String bankCode) {
        if (TextUtils.isEmpty(cda) || TextUtils.isEmpty(acn) || TextUtils.isEmpty(acp) || TextUtils.isEmpty(bankCode)) {
            HitchBankAuthResponse response = new HitchBankAuthResponse();
            response.setFail();
            EventBus.post(response);

            return;
        }

        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            HitchBankAuthResponse response = new HitchBankAuthResponse();
            response.setUnauthorized();
            EventBus.post(response);

            return;
        }

        // Only acp and bankCode are handed to the callback; cda and acn are sent to the service
        // alone.
        mService.applyBankAuth(sessionId, cda, acn, acp, bankCode, new HitchApplyBankAuthCallback(this, acp, bankCode));
    }
}
