package com.solrazo.passenger.rest.model.grabwallet;

import com.solrazo.passenger.rest.model.DefaultResponse;

public class SetPrimaryCardResponse extends DefaultResponse {}
