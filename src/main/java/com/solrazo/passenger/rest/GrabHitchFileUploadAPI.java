/*
 * Uploads a local file for a driver through a Retrofit service, and reports failures found before
 * sending as HitchUploadFileResponse events on the EventBus. The constructor builds the service
 * once per instance. uploadFile then checks its inputs and the stored session before calling the
 * service. It passes the server path and target to a HitchUploadFileCallback given to Retrofit as
 * the request callback.
 */
package com.solrazo.passenger.rest;

import android.text.TextUtils;

import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.rest.model.hitch.HitchUploadFileResponse;
import com.solrazo.passenger.rest.service.IGrabHitchFileUploadAPI;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import java.io.File;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

public class GrabHitchFileUploadAPI {
    private static final String TAG;
    /**
     * Retrofit proxy built by the constructor; uploadFile calls it only after every check has
     * passed.
     */
    private IGrabHitchFileUploadAPI mService;

    static {
        TAG = GrabHitchFileUploadAPI.class.getSimpleName();
    }

    /**
     * Uploads go through the long HTTP client, and full request logging is on only when
     * PassengerApplication2.appEnabled is set.
     */
    public GrabHitchFileUploadAPI(String baseUrl) {
        RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(baseUrl).setConverter(new GsonConverter(GsonHolder.getGson())).setLogLevel(PassengerApplication2.appEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).setRequestInterceptor(HeaderUtils.defaultInterceptor());
        OkClient client = new OkClient(PassengerApplication2.getInstance().getLongHttpClient());
        // The OkClient is attached through RetrofitInstrumentation.setClient before build, so the
        // created service sends its requests over the long HTTP client.
        this.mService = RetrofitInstrumentation.setClient(builder, client).build().create(IGrabHitchFileUploadAPI.class);
    }

    public void uploadFile(String driverId, String filePath, String fileType, String serverFilePath, String target) {
        // Any one of these posts a failure and stops: missing driver id, missing path, a path with
        // no file on disk, or a missing MIME type.
        if (TextUtils.isEmpty(driverId) || TextUtils.isEmpty(filePath) || !new File(filePath).exists() || TextUtils.isEmpty(fileType)) {
            HitchUploadFileResponse hitchUploadFileResponse = new HitchUploadFileResponse();
            hitchUploadFileResponse.setFail();
            EventBus.post(hitchUploadFileResponse);
        } else if (TextUtils.isEmpty(UserPrefs2.getInstance().getSessionId())) {
            HitchUploadFileResponse hitchUploadFileResponse = new HitchUploadFileResponse();
            hitchUploadFileResponse.setUnauthorized();
            EventBus.post(hitchUploadFileResponse);
        } else {
            // The call is asynchronous, and only driverId and the file are sent; serverFilePath
            // and target travel in the callback alone.
            this.mService.uploadFile(driverId, new TypedFile(fileType, new File(filePath)), new HitchUploadFileCallback(this, serverFilePath, target));
        }
    }
}
