/*
 * Response model on top of DefaultResponse that adds a list of FailedPayment records; the list
 * stays null until it is set or filled.
 */
package com.solrazo.passenger.rest.model.gm;

import com.solrazo.passenger.model.FailedPayment;
import com.solrazo.passenger.rest.model.DefaultResponse;

import java.util.List;

public class FailedPaymentResponse extends DefaultResponse {

    private List<FailedPayment> failedPayments;

    public List<FailedPayment> getFailedPayments() {
        return failedPayments;
    }

    public void setFailedPayments(List<FailedPayment> failedPayments) {
        this.failedPayments = failedPayments;
    }
}
