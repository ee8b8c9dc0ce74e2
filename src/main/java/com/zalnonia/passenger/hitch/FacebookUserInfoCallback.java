/*
 * Receives the Graph profile result requested by HitchFacebookLoginDialog and turns it into a
 * hitch registration call. A failed or empty result reports an error, shows a toast and dismisses
 * the dialog. A good one reads five profile fields and passes them, with the stored taxi type id,
 * to registerUser; the dialog's event handler picks up the response.
 */
package com.zalnonia.passenger.hitch;

import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.zalnonia.passenger.hitch.util.ErrorReporter;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

class FacebookUserInfoCallback implements GraphRequest.GraphJSONObjectCallback {

    final HitchFacebookLoginDialog fragment;

    FacebookUserInfoCallback(HitchFacebookLoginDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
        // The request runs asynchronously, so the dialog may have been closed in the meantime; in
        // that case nothing is shown and only the error is reported.
        if (!fragment.isFragmentUsable()) {
            ErrorReporter.reportError2("facebook", "Current dialog is not safe.");
            return;
        }
        FacebookRequestError facebookException = response.getError();
        // Either a null body or an error object counts as failure, and the error text is added to
        // the report only when one exists.
        if (jsonObject == null || facebookException != null) {
            ErrorReporter.reportError2("facebook", facebookException != null ? "Get nothing from facebook." + facebookException.toString() : "Get nothing from facebook.");
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.hitch_facebook_info_failed), Toast.LENGTH_LONG).show();
            fragment.dismiss();
            return;
        }

        Logger.debug(HitchFacebookLoginDialog.TAG, !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString((JSONObject) jsonObject));

        // optString returns an empty string for any absent field, e.g. when email was not granted,
        // so registerUser may receive empty values.
        String facebookId = jsonObject.optString("id");
        String name = jsonObject.optString("name");
        String email = jsonObject.optString("email");
        String gender = jsonObject.optString("gender");
        String age = jsonObject.optString("age_range");

        // Without a stored taxi type no registration is sent, and the dialog keeps showing the
        // spinner set by fetchFacebookUserInfo.
        TaxiType taxiType = BookingStore.getTaxiType();
        if (taxiType != null) {
            GrabHitchAPI.getInstance().registerUser(taxiType.getId(), facebookId, name, email, gender, age);
        }
    }

}
