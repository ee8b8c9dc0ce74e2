package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the body of a Graph request, or its error.
 */
public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
    }
}
