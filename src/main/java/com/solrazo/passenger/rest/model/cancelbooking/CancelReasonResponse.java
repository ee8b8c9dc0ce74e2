/*
 * Response holding the list of cancel reasons; the field is package-private and the getter returns
 * it as stored, so it is null when never set.
 */
package com.solrazo.passenger.rest.model.cancelbooking;

import com.solrazo.passenger.rest.model.DefaultResponse;

import java.util.List;

public class CancelReasonResponse extends DefaultResponse {

    List<CancelReasonEntity> listCancelReason;

    public List<CancelReasonEntity> getListCancelReason() {
        return listCancelReason;
    }

    public void setListCancelReason(List<CancelReasonEntity> listCancelReason) {
        this.listCancelReason = listCancelReason;
    }
}
