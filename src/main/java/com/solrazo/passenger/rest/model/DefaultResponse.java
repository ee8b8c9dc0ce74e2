/*
 * Holds the HTTP status of a server reply plus the body's message, developer message, property and
 * application code, and answers status questions from them. Instances come from newInstance on a
 * RetrofitError or Response, or are filled later by setResponse, which acts only while status is
 * still null. The HTTP checks read status; the ban and token checks read code as a string.
 */
package com.solrazo.passenger.rest.model;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DefaultResponse {

    /**
     * Application codes are numbers here but arrive as strings in code, so checks compare against
     * String.valueOf of these constants.
     */
    public static final int CODE_SUCCESS = 2000;

    public static final int WRONG_ACCESS_TOKEN = 4030;

    public static final int BANNED = 4031;

    public static final int FRAUD_BANNED = 4032;

    private String message;

    private String developerMessage;

    private String property;

    /**
     * Protected so subclasses can add setters for it; the checks below treat a null code as no
     * match.
     */
    protected String code;

    /**
     * Boxed so null can mean no status yet; setResponse relies on that, and every status check
     * returns false for null.
     */
    private Integer status;

    /**
     * Prefers the parsed error body; a body without a status gets the HTTP status, or 0 when the
     * error has no response. If parsing throws, a new instance with only that status is returned,
     * and a null error yields an empty instance.
     */
    public static final DefaultResponse newInstance(RetrofitError e) {
        DefaultResponse response = new DefaultResponse();
        if (e != null) {
            try {
                Object obj = e.getBodyAs(DefaultResponse.class);
                if (obj != null && obj instanceof DefaultResponse) {
                    if (((DefaultResponse) obj).status == null) {
                        ((DefaultResponse) obj).status = e.getResponse() == null ? 0 : e.getResponse().getStatus();
                    }
                    response = (DefaultResponse) obj;
                }
            } catch (Exception ex) {
                response.status = e.getResponse() == null ? 0 : e.getResponse().getStatus();
            }
        }
        return response;
    }

    public static final DefaultResponse newInstance(Response response) {
        DefaultResponse result = new DefaultResponse();
        if (response != null) {
            result.status = response.getStatus();
        }
        return result;
    }

    /**
     * Sets 200 so isSuccess returns true without a server reply.
     */
    public void setSuccess() {
        status = 200;
    }

    public void setFail() {
        status = 400;
    }

    /**
     * 403 makes isAuthorizationError return true.
     */
    public void setUnauthorized() {
        status = 403;
    }

    /**
     * Accepts only 200, 202 and 204; for example 201 gives false.
     */
    public boolean isSuccess() {
        if (status != null) {
            switch (status) {
                case 200:
                case 202:
                case 204:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public boolean isNotFound() {
        if (status != null) {
            switch (status) {
                case 404:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public boolean isAuthorizationError() {
        if (status != null) {
            switch (status) {
                case 401:
                case 403:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public boolean isUserBanned() {
        String code = getCode();
        // equalsIgnoreCase returns false for a null code, so a missing code never counts as a ban.
        return String.valueOf(BANNED).equalsIgnoreCase(code);
    }

    public boolean isUserFraudBanned() {
        String code = getCode();
        return String.valueOf(FRAUD_BANNED).equalsIgnoreCase(code);
    }

    public boolean isAccessTokenWrong() {
        String code = getCode();
        return code != null ? code.equalsIgnoreCase(String.valueOf(WRONG_ACCESS_TOKEN)) : false;
    }

    /**
     * Fills fields only while status is null, so a status already set is kept. The HTTP status, or
     * 0 without a response, replaces any status in the body. A null error or an unparsable body
     * throws inside the try and leaves the object unchanged.
     */
    public void setResponse(RetrofitError e) {
        if (status == null) {
            try {
                Object obj = e.getBodyAs(DefaultResponse.class);
                if (obj != null && obj instanceof DefaultResponse) {
                    status = e.getResponse() == null ? 0 : e.getResponse().getStatus();
                    message = ((DefaultResponse) obj).message;
                    developerMessage = ((DefaultResponse) obj).developerMessage;
                    property = ((DefaultResponse) obj).property;
                    code = ((DefaultResponse) obj).code;
                }
            } catch (Exception ex) {
                //donothing
            }
        }
    }

    /**
     * Like the overload above, never overwrites a status that is already set.
     */
    public void setResponse(Response response) {
        if (status == null && response != null) {
            status = response.getStatus();
        }
    }

    public final Integer getHttpStatus() {
        return status;
    }

    public final String getProperty() {
        return property;
    }

    public final String getMessage() {
        return message;
    }

    public final String getDeveloperMessage() {
        return developerMessage;
    }

    public String getCode() {
        return code;
    }
}
