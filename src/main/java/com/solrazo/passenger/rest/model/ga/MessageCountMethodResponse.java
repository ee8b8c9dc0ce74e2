/*
 * Adds one int, the unread count, to DefaultResponse; an answer without the field leaves it at 0,
 * which reads the same as no unread messages.
 */
package com.solrazo.passenger.rest.model.ga;

import com.solrazo.passenger.rest.model.DefaultResponse;

/**
 * Result of GET v1/passenger/count/: the number of unread inbox messages.
 */
public class MessageCountMethodResponse extends DefaultResponse {

    private int unreadMessages;

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }
}
