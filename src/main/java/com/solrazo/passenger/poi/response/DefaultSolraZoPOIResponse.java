/*
 * Adds a uuid string to DefaultResponse, shared by the SolraZo place responses.
 */
package com.solrazo.passenger.poi.response;

import com.solrazo.passenger.rest.model.DefaultResponse;

public class DefaultSolraZoPOIResponse extends DefaultResponse {

    protected String uuid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
