/*
 * Response type adding nothing to the fields inherited from DefaultResponse.
 */
package com.solrazo.passenger.rest.model.gm;

import com.solrazo.passenger.rest.model.DefaultResponse;

public class RetryPaymentResponse extends DefaultResponse {}
