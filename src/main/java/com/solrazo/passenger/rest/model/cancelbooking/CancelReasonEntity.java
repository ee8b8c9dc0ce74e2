/*
 * Plain holder for one cancellation reason: a numeric id, two icon strings for the normal and
 * highlighted look, and a response string. It has no behaviour, and an id that is never set reads
 * as 0, because the field is a primitive int.
 */
package com.solrazo.passenger.rest.model.cancelbooking;

/**
 * One cancel reason from GET mcq/cancelreason. Its id is what cancelBooking sends in responseIds.
 */
public class CancelReasonEntity {

    private int id;
    private String icon;
    private String highlightedIcon;
    private String response;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHighlightedIcon() {
        return highlightedIcon;
    }

    public void setHighlightedIcon(String highlightedIcon) {
        this.highlightedIcon = highlightedIcon;
    }

    public String getResponse() {
        return response;
    }

    /**
     * response is a plain String here, unrelated to the HTTP response that the callback response
     * classes carry.
     */
    public void setResponse(String response) {
        this.response = response;
    }
}
