package com.solrazo.passenger.rest;

import com.solrazo.passenger.BuildConfigValues;

/**
 * Not final, because resetEndpointDebug rebuilds the service from whatever value this holds at
 * that moment.
 */
public class GrabAttentionAPIConstant {

	/**
	 * API base endpoints for the different endpoints
	 */
	public static String API_URL_BASE = BuildConfigValues.grabAttentionApiUrlBase;
}
