package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for the /me request: it answers from the account
 * given to StandInAccount (only the fields asked for, and "id"), on the main thread, as the SDK's
 * async call does. Without a current, unexpired token of that account it answers with an error.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The answer is built on the main thread; the SDK fetches off it and only calls
                // back there.
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(this, null, new FacebookRequestError(400, 2500, "OAuthException",
                    "An active access token must be used to query information about the current user."));
        }
        JSONObject me = StandInAccount.me(accessToken.getUserId());
        if (me == null || accessToken.isExpired()) {
            return new GraphResponse(this, null, new FacebookRequestError(400, 190, "OAuthException",
                    "Error validating access token."));
        }
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("id", me.has("id") ? me.get("id") : accessToken.getUserId());
            for (String field : fields.split(",")) {
                // Modifiers after '.', '{' or '(' are dropped, so "picture.type(large)" gives the
                // stored picture unchanged; the Graph API applies them.
                String name = field.trim().split("[.{(]", 2)[0];
                if (!name.isEmpty() && me.has(name)) {
                    answer.put(name, me.get(name));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(500, 1, "GraphMethodException", e.getMessage()));
        }
        return new GraphResponse(this, answer, null);
    }
}
