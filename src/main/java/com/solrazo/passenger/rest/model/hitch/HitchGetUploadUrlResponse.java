/*
 * Pairs a list of UploadUrl entries with the DefaultHitchResponse status fields. The list can be
 * changed only through setUrls, while each entry is read-only.
 */
package com.solrazo.passenger.rest.model.hitch;

import java.util.List;

/**
 * GET /files/getUploadURL answers with a bare list of UploadUrl, which the callback wraps here.
 */
public class HitchGetUploadUrlResponse extends DefaultHitchResponse {

    /**
     * null until setUrls is called, so callers should not assume an empty list.
     */
    private List<UploadUrl> urls;

    public List<UploadUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<UploadUrl> urls) {
        this.urls = urls;
    }

    /**
     * A signed URL to PUT one file to, the server path the file will have (sent later with the
     * auth request), and the target the URL was asked for.
     */
    public static class UploadUrl {

        private String uploadSignedURL;

        private String filePath;

        private String target;

        public String getUploadSignedURL() {
            return uploadSignedURL;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getTarget() {
            return target;
        }
    }
}
