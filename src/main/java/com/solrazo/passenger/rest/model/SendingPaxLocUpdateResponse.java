/*
 * Carries a next-update flag and an update delay, both nullable.
 */
package com.solrazo.passenger.rest.model;

public class SendingPaxLocUpdateResponse extends DefaultResponse {

    private Boolean nextUpdate;

    private Long updateDelay;

    public Boolean isNextUpdate() {
        // Maps a null flag to false, so this never returns null; getUpdateDelay has no such
        // default.
        return nextUpdate == null ? false : nextUpdate;
    }

    public void setNextUpdate(Boolean nextUpdate) {
        this.nextUpdate = nextUpdate;
    }

    public Long getUpdateDelay() {
        return updateDelay;
    }

    public void setUpdateDelay(Long updateDelay) {
        this.updateDelay = updateDelay;
    }
}
