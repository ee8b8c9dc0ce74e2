/*
 * Fetches the message count from the attention API through an eagerly created singleton. The
 * constructor builds a Retrofit adapter on the application's shared HTTP client, with Gson
 * conversion and default headers, and creates the service proxy from it. getMessageCount reads the
 * session from user prefs and calls the service asynchronously. It publishes every outcome on the
 * EventBus as a MessageCountMethodResponse, so callers subscribe for the result rather than
 * receive a return value.
 */
package com.solrazo.passenger.rest;

import android.text.TextUtils;

import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.model.ga.MessageCountMethodResponse;
import com.solrazo.passenger.rest.service.IGrabAttentionAPI;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class GrabAttentionAPI {

	// ---------------------------------------------------------------------------------------------
	// Singleton
	// ---------------------------------------------------------------------------------------------

	private final static GrabAttentionAPI sInstance = new GrabAttentionAPI();

	public static final synchronized GrabAttentionAPI getInstance() {
		return sInstance;
	}

	// ---------------------------------------------------------------------------------------------
	// Data members
	// ---------------------------------------------------------------------------------------------

	private IGrabAttentionAPI mService;
	/**
	 * Keeps the adapter built at construction; resetEndpointDebug replaces only mService and
	 * leaves this field as it was.
	 */
	private final RestAdapter mRestAdapter;

    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------

    private GrabAttentionAPI() {
        mRestAdapter = getRestAdapter();
        mService = mRestAdapter.create(IGrabAttentionAPI.class);
    }

    private static RestAdapter getRestAdapter() {
		RestAdapter.Builder adapter = new RestAdapter.Builder().setEndpoint(GrabAttentionAPIConstant.API_URL_BASE)
				.setConverter(new GsonConverter(GsonHolder.getGson()))
				.setLogLevel(PassengerApplication2.appEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(HeaderUtils.defaultInterceptor());
		OkClient client = new OkClient(PassengerApplication2.getInstance().getHttpClient());

		// The client is attached through RetrofitInstrumentation.setClient, which returns the
		// builder that is then built.
		return (adapter instanceof RestAdapter.Builder) ?
                RetrofitInstrumentation.setClient(adapter, client).build() : adapter.setClient(client).build();
	}


	/**
	 * Builds a new adapter so that the current API_URL_BASE and log level are read again; this
	 * only happens when appEnabled is true.
	 */
	public final static void resetEndpointDebug() {
		if (PassengerApplication2.appEnabled)
			sInstance.mService = getRestAdapter().create(IGrabAttentionAPI.class);
	}

	// ---------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------

	public void getMessageCount() {
		UserPrefs2 prefs = UserPrefs2.getInstance();
		String sessionId = prefs.getSessionId();
		// Without a session no request is made, and subscribers still receive a response, marked
		// unauthorized.
		if (TextUtils.isEmpty(sessionId)) {
			MessageCountMethodResponse response = new MessageCountMethodResponse();
			response.setUnauthorized();
			EventBus.post(response);
			return;
		}

		// The session id becomes the authorization argument passed to the service call.
		String auth = HeaderUtils.buildAuthorization(sessionId);
		mService.getMessageCount(auth, new Callback<MessageCountMethodResponse>() {
			@Override
			public void success(MessageCountMethodResponse response, Response r) {
				// A null body is replaced with an empty response so that subscribers always get an
				// object carrying the HTTP response.
				if (response == null)
					response = new MessageCountMethodResponse();

				response.setResponse(r);
				EventBus.post(response);
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure a new response wraps the RetrofitError, so success and failure reach
				// subscribers as the same event type.
				MessageCountMethodResponse response = new MessageCountMethodResponse();
				response.setResponse(error);
				EventBus.post(response);
			}
		});
	}
}
