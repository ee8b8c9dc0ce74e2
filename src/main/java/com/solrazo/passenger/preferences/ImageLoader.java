package com.solrazo.passenger.preferences;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.c.c.aa;
import com.c.c.ab;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ImageLoader {

    private static ab picasso;
    private static SessionDownloader downloader;

    // Use loader that automatically holds the global references to the singleton instance and uses applicationContext.
    public static ab getPicasso(Context context) {
        // Built once from the application context, so the shared instance holds no Activity. The
        // session id is only pushed on later calls, so requests made before a second call carry no
        // session header.
        if (picasso == null) {
            Context applicationContext = context.getApplicationContext();

            ab.a_2 builder = new ab.a_2(applicationContext);
            downloader = new SessionDownloader(applicationContext);
            builder.a(downloader);

            picasso = builder.a();
        } else {
            downloader.setSsid(PreferenceHelper.getSessionId(context));
        }

        return picasso;
    }

    // Use a specific downloader that injects session headers
    private static class SessionDownloader extends aa {
        String ssid = null;

        public SessionDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection a(Uri uri) throws IOException {
            final HttpURLConnection urlConnection = super.a(uri);

            // The header is sent only when the session id is non-empty.
            if (!TextUtils.isEmpty(ssid)) {
                urlConnection.setRequestProperty("x-mts-ssid", ssid);
            }

            return urlConnection;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }

}
