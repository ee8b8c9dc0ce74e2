/*
 * Wraps the wallet REST service in a singleton whose request methods report results only by
 * posting response objects on EventBus, never by returning them. Each request method reads the
 * session-based authorization, usually the country code, and a fresh hyphen-free UUID request id.
 * If a required value is empty it posts an unauthorized response and skips the network. Otherwise
 * a Retrofit callback posts one response object on success or failure. The add-card call also
 * copies a Set-Cookie header into the WebView CookieManager before posting. resetEndpointDebug can
 * rebuild the underlying service in place.
 */
package com.solrazo.passenger.rest;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.solrazo.testing.espresso.EspressoDetector;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.model.gm.FailedPaymentResponse;
import com.solrazo.passenger.rest.model.gm.RetryPaymentResponse;
import com.solrazo.passenger.rest.model.grabwallet.AddCardPayload;
import com.solrazo.passenger.rest.model.grabwallet.AddCardReqResponse;
import com.solrazo.passenger.rest.model.grabwallet.AddCardResponse;
import com.solrazo.passenger.rest.model.grabwallet.DeleteCardResponse;
import com.solrazo.passenger.rest.model.grabwallet.GrabWalletAddCardRequest;
import com.solrazo.passenger.rest.model.grabwallet.SetPrimaryCardResponse;
import com.solrazo.passenger.rest.model.grabwallet.WalletInfoResponse;
import com.solrazo.passenger.rest.service.IGrabWalletAPI;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class ProdGrabWalletAPI implements GrabWalletAPI {
    public static final String TAG = ProdGrabWalletAPI.class.getSimpleName();

    /**
     * Created eagerly during class initialization, so the first use of this class builds the REST
     * adapter; PassengerApplication2 and its HTTP client must already exist at that moment.
     */
    private static final ProdGrabWalletAPI INSTANCE = new ProdGrabWalletAPI();

    /**
     * The lock guards nothing that can change, since INSTANCE is assigned once at class load;
     * every caller receives the same object.
     */
    public static synchronized ProdGrabWalletAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Must stay above mService because instance field initializers run top to bottom and
     * mService's initializer dereferences this adapter; swapping the two lines would throw a
     * NullPointerException at construction.
     */
    private final RestAdapter mRestAdapter = getRestAdapter();
    /**
     * Left non-final so resetEndpointDebug can replace it; every request method reads it at call
     * time, so a replacement affects only later requests.
     */
    private IGrabWalletAPI mService = mRestAdapter.create(IGrabWalletAPI.class);

    private ProdGrabWalletAPI() {
    }

    /**
     * Combines the shared Gson converter, the application's OkHttp client and the default header
     * interceptor; full request and response logging is enabled only while appEnabled is true.
     */
    private static RestAdapter getRestAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(GrabWalletAPIConstant.API_URL_BASE)
                .setConverter(new GsonConverter(GsonHolder.getGson()))
                .setLogLevel(PassengerApplication2.appEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(HeaderUtils.defaultInterceptor());
        OkClient client = new OkClient(PassengerApplication2.getInstance().getHttpClient());
        if (builder instanceof RestAdapter.Builder) {
            // The OkClient is attached through RetrofitInstrumentation.setClient, which returns
            // the builder used for the remaining configuration.
            builder = RetrofitInstrumentation.setClient(builder, client);
        } else {
            builder = builder.setClient(client);
        }
        if (EspressoDetector.isRunningOnEspresso()) {
            Logger.debug(TAG, "is running on espresso");
            // Under Espresso, HTTP work runs on AsyncTask's shared pool and callbacks are
            // delivered through a MainThreadExecutor, so the success and failure handlers below
            // post their events from the main thread.
            builder.setExecutors(AsyncTask.THREAD_POOL_EXECUTOR, new MainThreadExecutor());
        }
        return builder.build();
    }

    @Override
    public void resetEndpointDebug() {
        // Only acts when appEnabled is set; it builds an entirely new adapter, re-reading the
        // endpoint constant, log level and interceptor, but mRestAdapter keeps the old adapter, so
        // only mService is replaced.
        if (PassengerApplication2.appEnabled) {
            INSTANCE.mService = getRestAdapter().create(IGrabWalletAPI.class);
        }
    }

    @Override
    public void getLoadPageInfo() {
        // A null authorization here means there is no stored session, and TextUtils.isEmpty treats
        // that null as empty.
        String authorization = retrieveAuthorizationValue();
        String countryCode = LocationProvider.getInstance().getCountryCode();
        // Stripping hyphens turns the 36-character UUID form into 32 hex characters, for example
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
        String requestId = UUID.randomUUID().toString().replace("-", "");

        // An empty country code is treated the same as a missing session: subscribers get an
        // unauthorized WalletInfoResponse rather than a network result.
        if (TextUtils.isEmpty(authorization)
                || TextUtils.isEmpty(countryCode)
                || TextUtils.isEmpty(requestId)) {
            WalletInfoResponse response = new WalletInfoResponse();
            response.setUnauthorized();
            EventBus.post(response);
            return;
        }

        mService.getPaymentMainPageInfo(authorization,
                requestId,
                "GTPaxFunding",
                countryCode,
                new Callback<WalletInfoResponse>() {
                    @Override
                    public void success(WalletInfoResponse response, Response response2) {
                        // When the converter yields no body, an empty response object is
                        // substituted so subscribers still receive an event carrying the raw HTTP
                        // Response.
                        if (response == null) {
                            response = new WalletInfoResponse();
                        }
                        response.setResponse(response2);
                        EventBus.post(response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failure always posts a new object holding the RetrofitError, so the
                        // subscriber sees the same response type on both paths and must inspect it
                        // to tell success from failure.
                        WalletInfoResponse response = new WalletInfoResponse();
                        response.setResponse(error);
                        EventBus.post(response);

                        Logger.debug(TAG, "getLoadPageInfo failure " + error.getMessage());
                    }
                });
    }

    @Override
    public String retrieveAuthorizationValue() {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }

        return HeaderUtils.buildAuthorization(sessionId);
    }

    @Override
    public void getAddCardReq(){
        String authorization = retrieveAuthorizationValue();
        String countryCode = LocationProvider.getInstance().getCountryCode();
        String requestId = UUID.randomUUID().toString().replace("-", "");

        // Same guard as getLoadPageInfo, posting an unauthorized AddCardReqResponse when the
        // session or country code is missing.
        if (TextUtils.isEmpty(authorization)
                || TextUtils.isEmpty(countryCode)
                || TextUtils.isEmpty(requestId)) {
            AddCardReqResponse response = new AddCardReqResponse();
            response.setUnauthorized();
            EventBus.post(response);
            return;
        }

        mService.getAddCardRequest(authorization,
                requestId,
                "GTPaxFunding",
                countryCode,
                new Callback<AddCardReqResponse>(){
                    @Override
                    public void success(AddCardReqResponse addCardReqResponse, Response response) {
                        // Null bodies are replaced for the same reason as in getLoadPageInfo, so
                        // the Response can always be attached before posting.
                        if (addCardReqResponse == null) {
                            addCardReqResponse = new AddCardReqResponse();
                        }
                        addCardReqResponse.setResponse(response);
                        EventBus.post(addCardReqResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AddCardReqResponse response = new AddCardReqResponse();
                        response.setResponse(error);
                        EventBus.post(response);

                        Logger.debug(TAG, "getAddCardReq failure " + error.getMessage());
                    }
                });
    }


    @Override
    public void addCard(String provider, String payload){
        String authorization = retrieveAuthorizationValue();
        String countryCode = LocationProvider.getInstance().getCountryCode();
        String requestId = UUID.randomUUID().toString().replace("-", "");

        // Besides the session and country code, the provider name and card payload must both be
        // non-empty before anything is sent.
        if (TextUtils.isEmpty(authorization)
                || TextUtils.isEmpty(countryCode)
                || TextUtils.isEmpty(requestId)
                || TextUtils.isEmpty(provider)
                || TextUtils.isEmpty(payload)) {
            AddCardResponse response = new AddCardResponse();
            response.setUnauthorized();
            EventBus.post(response);
            return;
        }

        // Unlike the other calls, the request id travels in the request body as the message id,
        // and the country code is handed to setPayload together with the payload rather than sent
        // as a separate argument.
        GrabWalletAddCardRequest addCardRequest = new GrabWalletAddCardRequest();
        addCardRequest.setMsgID(requestId);
        addCardRequest.setProvider(provider);
        addCardRequest.setUserType("GTPaxFunding");
        addCardRequest.setPayload(payload, countryCode);

        mService.addCardCallback(authorization,
                addCardRequest,
                new Callback<AddCardResponse>(){
                    @Override
                    public void success(AddCardResponse response, Response response2) {
                        if (response == null) {
                            response = new AddCardResponse();
                        }

                        AddCardPayload addCardPayload = response.getPayload();
                        List<Header> headerList2 = response2.getHeaders();

                        // Starts as failed and is cleared only when both the header list and the
                        // decoded payload are present; a null body replaced above has no payload
                        // and therefore ends up failed.
                        boolean fail = true;
                        if (headerList2 != null && addCardPayload!=null){
                            // Hand the first session cookie over to the web view for the issuer page
                            for(Header header : headerList2){
                                if ("Set-Cookie".equalsIgnoreCase(header.getName())){
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    // The cookie key is the callback issuer constant concatenated
                                    // directly with the payload's URL info, with no separator
                                    // added here, and is logged at debug level.
                                    String hostKey = GrabWalletAPIConstant.getAddCardCallbackIssuer()+addCardPayload.getUrlInfo();
                                    Logger.debug(TAG, hostKey);
                                    cookieManager.setCookie(hostKey, header.getValue());
                                    // Only the first Set-Cookie header is copied; any further ones
                                    // are ignored.
                                    break;
                                }
                            }
                            // Success does not require a cookie: a response with headers and
                            // payload but no Set-Cookie header still takes the success branch.
                            fail = false;
                        }
                        if (fail){
                            // In the failure branch setFail is used instead of setResponse, so the
                            // raw HTTP Response is not attached to the posted object.
                            response.setFail();
                            EventBus.post(response);
                        } else{
                            response.setResponse(response2);
                            EventBus.post(response);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AddCardResponse response = new AddCardResponse();
                        response.setResponse(error);
                        EventBus.post(response);

                        Logger.debug(TAG, "addCard failure " + error.getMessage());
                    }
                });
    }

    @Override
    public void setPrimaryCardRequest(String cardId){
        String authorization = retrieveAuthorizationValue();
        String countryCode = LocationProvider.getInstance().getCountryCode();
        String requestId = UUID.randomUUID().toString().replace("-", "");

        // The country code is required here even though it is not passed to setPrimaryCard, so an
        // empty country code blocks this call too.
        if (TextUtils.isEmpty(authorization)
                || TextUtils.isEmpty(countryCode)
                || TextUtils.isEmpty(requestId)
                || TextUtils.isEmpty(cardId)) {
            SetPrimaryCardResponse response = new SetPrimaryCardResponse();
            response.setUnauthorized();
            EventBus.post(response);
            return;
        }

        mService.setPrimaryCard(authorization,
                requestId,
                cardId,
                "GTPaxFunding",
                new Callback<SetPrimaryCardResponse>(){
                    @Override
                    public void success(SetPrimaryCardResponse setPrimaryCardResponse, Response response) {
                        // As elsewhere, a null body becomes an empty object so exactly one
                        // SetPrimaryCardResponse is posted per request.
                        if (setPrimaryCardResponse == null) {
                            setPrimaryCardResponse = new SetPrimaryCardResponse();
                        }
                        setPrimaryCardResponse.setResponse(response);
                        EventBus.post(setPrimaryCardResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SetPrimaryCardResponse response = new SetPrimaryCardResponse();
                        response.setResponse(error);
                        EventBus.post(response);

                        Logger.debug(TAG, "set primary card failure " + error.getMessage());
                    }
                });
    }

    @Override
    public void deleteCardRequest(String cardId){
        String authorization = retrieveAuthorizationValue();
        String requestId = UUID.randomUUID().toString().replace("-", "");

        // No country code is read or required for deletion; only the session and the card id are
        // checked.
        if (TextUtils.isEmpty(authorization)
                || TextUtils.isEmpty(requestId)
                || TextUtils.isEmpty(cardId)) {
            DeleteCardResponse response = new DeleteCardResponse();
            response.setUnauthorized();
            EventBus.post(response);
            return;
        }

        mService.deleteCard(authorization,
                requestId,
                cardId,
                "GTPaxFunding",
                new Callback<DeleteCardResponse>(){
                    @Override
                    public void success(DeleteCardResponse deleteCardResponse, Response response) {
                        // Same null-body substitution, keeping the one-event-per-call rule for
                        // DeleteCardResponse subscribers.
                        if (deleteCardResponse == null) {
                            deleteCardResponse = new DeleteCardResponse();
                        }
                        deleteCardResponse.setResponse(response);
                        EventBus.post(deleteCardResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DeleteCardResponse response = new DeleteCardResponse();
                        response.setResponse(error);
                        EventBus.post(response);

                        Logger.debug(TAG, "delete card failure " + error.getMessage());
                    }
                });
    }
    
    @Override
    public void getFailedPayment() {
        // Checks the session id directly instead of going through retrieveAuthorizationValue; the
        // outcome is the same, an unauthorized event when it is empty, and no country code is
        // needed.
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)){
            FailedPaymentResponse response = new FailedPaymentResponse();
            response.setUnauthorized();
            EventBus.post(response);
            return;
        }

        String requestId = UUID.randomUUID().toString().replace("-", "");
        String authorization = HeaderUtils.buildAuthorization(sessionId);

        mService.getFailedPayments(authorization, requestId, "GTPaxFunding", new Callback<FailedPaymentResponse>() {
            @Override
            public void success(FailedPaymentResponse failedPaymentResponse, Response response) {
                // The null body is replaced before the raw Response is attached and the event
                // posted.
                if (failedPaymentResponse == null) {
                    failedPaymentResponse = new FailedPaymentResponse();
                }
                failedPaymentResponse.setResponse(response);
                EventBus.post(failedPaymentResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                FailedPaymentResponse response = new FailedPaymentResponse();
                response.setResponse(error);
                EventBus.post(response);

                Logger.debug(TAG, "search failed payment error " + error.getMessage());
            }
        });
    }

    @Override
    public void payFailedPayment(String paymentId) {
        String sessionId = UserPrefs2.getInstance().getSessionId();
        // Only the session is validated; paymentId is passed to the service as given, even when
        // null or empty.
        if (TextUtils.isEmpty(sessionId)){
            RetryPaymentResponse response = new RetryPaymentResponse();
            response.setUnauthorized();
            EventBus.post(response);
            return;
        }

        String requestId = UUID.randomUUID().toString().replace("-", "");
        String authorization = HeaderUtils.buildAuthorization(sessionId);

        mService.payFailedPayment(authorization, requestId, "GTPaxFunding", paymentId, new Callback<RetryPaymentResponse>() {
            @Override
            public void success(RetryPaymentResponse retryPaymentResponse, Response response) {
                // Same pattern as the other callbacks: substitute an empty object for a null body,
                // attach the raw Response and post it.
                if (retryPaymentResponse == null) {
                    retryPaymentResponse = new RetryPaymentResponse();
                }
                retryPaymentResponse.setResponse(response);
                EventBus.post(retryPaymentResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                // The failure event carries the RetrofitError, and the message is logged after
                // posting.
                RetryPaymentResponse response = new RetryPaymentResponse();
                response.setResponse(error);
                EventBus.post(response);

                Logger.debug(TAG, "retry to pay failed " + error.getMessage());
            }
        });
    }
}
