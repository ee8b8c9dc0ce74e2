package com.solrazo.passenger.preferences;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ImageLoader {

    private static Picasso picasso;
    private static SessionDownloader downloader;

    // Use loader that automatically holds the global references to the singleton instance and uses applicationContext.
    public static Picasso getPicasso(Context context) {
        // Built once from the application context, so the shared instance holds no Activity. The
        // session id is pushed on every call, including the first, so requests carry the current
        // session header.
        if (picasso == null) {
            Context applicationContext = context.getApplicationContext();

            Picasso.Builder builder = new Picasso.Builder(applicationContext);
            downloader = new SessionDownloader(applicationContext);
            downloader.setSsid(PreferenceHelper.getSessionId(context));
            builder.downloader(downloader);

            picasso = builder.build();
        } else {
            downloader.setSsid(PreferenceHelper.getSessionId(context));
        }

        return picasso;
    }

    // Use a specific downloader that injects session headers
    private static class SessionDownloader extends UrlConnectionDownloader {
        String ssid = null;

        public SessionDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection openConnection(Uri uri) throws IOException {
            final HttpURLConnection urlConnection = super.openConnection(uri);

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
