/*
 * Carries one analytics event in two forms, an analytics hit map and a JSON object, tagged with
 * its event name. The constructor sets the fields and nothing afterwards changes them; they are
 * only read.
 */
package com.solrazo.passenger.analytics;

import java.util.Map;

import org.json.JSONObject;

public final class AnalyticsData {

    private String eventName;
    private Map<String, String> gaData;
    private JSONObject apsalarData;

    public AnalyticsData(String eventName, Map<String, String> gaData, JSONObject apsalarData) {
        this.eventName = eventName;
        this.gaData = gaData;
        this.apsalarData = apsalarData;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getGaData() {
        return gaData;
    }

    public JSONObject getApsalarData() {
        return apsalarData;
    }

    @Override
    public String toString() {

        // Null parts are left out, and a trailing ", " remains when apsalarData is null; for
        // example, name "A:B" with no maps gives "AnalyticsData [mEventName=A:B, ]".
        final StringBuilder builder = new StringBuilder();
        builder.append("AnalyticsData [");

        if (eventName != null) {
            builder.append("mEventName=");
            builder.append(eventName);
            builder.append(", ");
        }

        if (gaData != null) {
            builder.append("mGAData=");
            builder.append(gaData);
            builder.append(", ");
        }

        if (apsalarData != null) {
            builder.append("mApsalarData=");
            builder.append(apsalarData);
        }

        builder.append("]");

        return builder.toString();
    }

}
