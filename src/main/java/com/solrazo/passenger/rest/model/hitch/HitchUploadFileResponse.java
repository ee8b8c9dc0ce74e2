/*
 * Two plain string fields with getters and setters over DefaultHitchResponse.
 * HitchUploadFileCallback fills both on success and failure alike, so they are null only when the
 * values it was given were null.
 */
package com.solrazo.passenger.rest.model.hitch;

/**
 * Posted for each signed-URL upload. filePath and target are not read from the answer; the
 * uploader sets them from the request so subscribers can match the result.
 */
public class HitchUploadFileResponse extends DefaultHitchResponse {

    private String filePath;

    private String target;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
