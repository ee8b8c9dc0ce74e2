/*
 * Submits support tickets through a Retrofit service built once for the singleton INSTANCE.
 * createTicket checks its inputs and the prebuilt authorization value, then posts the ticket. It
 * maps the asynchronous result to IZendeskCallback: success on HTTP 201 only, failure for any
 * other status or error. The Basic authorization value is built by the static block when the class
 * loads.
 */
package com.zalnonia.passenger.services.zendesk;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.services.zendesk.callback.IZendeskCallback;
import com.zalnonia.passenger.services.zendesk.model.ZendeskCreateTicketRequest;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class ZendeskAPI
{
	public static final ZendeskAPI INSTANCE = new ZendeskAPI();
	private static final String TAG = ZendeskAPI.class.getSimpleName();
	/**
	 * Basic authorization value sent as the Authorization header; it stays null if encoding fails,
	 * and then every createTicket call returns false.
	 */
	private static String USER_AGENT;
	/**
	 * Initialised before the constructor body runs, which creates the service from it.
	 */
	private final RestAdapter mAuthRestAdapter = getRestAdapter();
	private IZendeskAPI mService;

	private ZendeskAPI()
	{
		mService = mAuthRestAdapter.create(IZendeskAPI.class);
	}

	private static RestAdapter getRestAdapter()
	{
		RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(BuildConfigValues.passengerApiUrlBase);
		OkClient httpClient = new OkClient(PassengerApplication2.getInstance().getHttpClient());
		// Attaches the application's HTTP client through RetrofitInstrumentation.setClient.
		builder = !(builder instanceof RestAdapter.Builder) ? builder.setClient(httpClient) : RetrofitInstrumentation.setClient((RestAdapter.Builder) builder, httpClient);
		if (BuildConfigValues.debug)
		{
			builder.setLogLevel(RestAdapter.LogLevel.FULL);
		}
		return builder.build();
	}

	public boolean createTicket(String requesterName, String requesterEmail, String subject, String content, List<String> tagList, final IZendeskCallback callback)
	{
		boolean result;

		// Returns false without sending when the service or authorization value is missing, a
		// required field is empty, or the email fails the platform email pattern; tagList is not
		// checked.
		result = !(mService == null
				|| TextUtils.isEmpty(USER_AGENT)
				|| TextUtils.isEmpty(requesterName)
				|| TextUtils.isEmpty(subject)
				|| TextUtils.isEmpty(content)
				|| TextUtils.isEmpty(requesterEmail)
				|| !Patterns.EMAIL_ADDRESS.matcher(requesterEmail).matches());

		if (!result)
		{
			return false;
		}

		ZendeskCreateTicketRequest postObject = new ZendeskCreateTicketRequest(requesterName, requesterEmail, subject, content, tagList);

		mService.createTicket(USER_AGENT, postObject, new Callback<Object>()
		{
			@Override
			public void success(Object result, Response response)
			{
				if (callback != null)
				{
					// Only 201 Created counts as success, so any other status that reaches
					// success() goes to onZendeskFailed.
					if (response.getStatus() == HttpURLConnection.HTTP_CREATED)
					{
						callback.onZendeskSuccess();
					}
					else
					{
						callback.onZendeskFailed();
					}
				}
			}

			@Override
			public void failure(RetrofitError retrofitError)
			{
				if (callback != null)
				{
					callback.onZendeskFailed();
				}
			}
		});

		// true means the request was queued, not that the ticket was created; the outcome arrives
		// through the callback.
		return true;
	}

	/**
	 * Runs after INSTANCE is constructed, which works because the value is read only when
	 * createTicket is called.
	 */
	static
	{
		try
		{
			USER_AGENT = "Basic " + Base64.encodeToString("api-user@mail.example/token:<ZENDESK_API_TOKEN>"
					.getBytes("UTF-8"), Base64.NO_WRAP);
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.debug(TAG, e.getMessage());
		}
	}
}
