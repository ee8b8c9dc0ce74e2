/*
 * Base response for the hitch calls, holding an HTTP-style status, a failure reason, a developer
 * message and a request id. The status is set directly by setSuccess, setFail or setUnauthorized,
 * or copied from a Retrofit response or error. isSuccess and isAuthorizationError then classify
 * it. Subclasses add each call's payload fields.
 */
package com.solrazo.passenger.rest.model.hitch;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DefaultHitchResponse {

    /**
     * Declared here because HttpURLConnection has no constant for status 429.
     */
    public final static int HTTP_STATUS_TOO_MANY_REQUESTS = 429;

    /**
     * Starts at 0, which neither isSuccess nor isAuthorizationError accepts, until a setter or
     * setResponse assigns it.
     */
    private int status;

    /**
     * The reason for a failed request
     */
    private String arg;

    /**
     * The developer message for this error
     */
    private String devMessage;

    private long requestId;

    public void setSuccess() {
        status = HttpURLConnection.HTTP_OK;
    }

    public void setFail() {
        status = HttpURLConnection.HTTP_BAD_REQUEST;
    }

    public void setUnauthorized() {
        status = HttpURLConnection.HTTP_FORBIDDEN;
    }

    /**
     * Only 200, 202 and 204 count as success; for example, 201 or 0 returns false.
     */
    public boolean isSuccess() {
        switch (status) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_NO_CONTENT:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for 401 and 403; setUnauthorized stores 403, so it makes this true.
     */
    public boolean isAuthorizationError() {
        switch (status) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Copies status, devMessage and arg only when the error body parses as DefaultHitchResponse.
     * If it does not parse, or parsing throws, the fields keep their earlier values. requestId is
     * not taken from the body.
     */
    public void setResponse(RetrofitError error) {
        try {
            Object result = error.getBodyAs(DefaultHitchResponse.class);
            if (result != null && result instanceof DefaultHitchResponse) {
                // Without an HTTP response the status becomes 0, which isSuccess reports as false.
                status = error.getResponse() == null ? 0 : error.getResponse().getStatus();
                devMessage = ((DefaultHitchResponse) result).devMessage;
                arg = ((DefaultHitchResponse) result).arg;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Takes only the status; a null response leaves the earlier status unchanged.
     */
    public void setResponse(Response response) {
        if (response != null) {
            status = response.getStatus();
        }
    }

    public final int getHttpStatus() {
        return status;
    }

    public final String getMessage() {
        return arg;
    }

    public final String getDeveloperMessage() {
        return devMessage;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

}
