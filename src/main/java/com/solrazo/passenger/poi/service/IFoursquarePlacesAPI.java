/*
 * Declares the Retrofit calls to Foursquare venue search; each method sends an asynchronous GET to
 * the same path with client credentials, a version string and a location string, and hands a
 * parsed FoursquarePlacesResponse to the callback.
 */
package com.solrazo.passenger.poi.service;

import com.solrazo.passenger.poi.response.FoursquarePlacesResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface IFoursquarePlacesAPI {

	@GET("/v2/venues/search")
	void getNearBy(@Query("client_id") String consumerKey,
			@Query("client_secret") String consumerSecret,
			@Query("v") String date, @Query("ll") String location,
			@Query("limit") String limit,
			Callback<FoursquarePlacesResponse> callback);

	/**
	 * Same path and query parameters as getNearBy, so the two differ only by name.
	 */
	@GET("/v2/venues/search")
	void reverseGeocode(@Query("client_id") String consumerKey,
			@Query("client_secret") String consumerSecret,
			@Query("v") String date, @Query("ll") String location,
			@Query("limit") String limit,
			Callback<FoursquarePlacesResponse> callback);
	
	/**
	 * Adds intent, an integer radius and a free-text query to the location search.
	 */
	@GET("/v2/venues/search")
	void search(@Query("client_id") String consumerKey,
			@Query("client_secret") String consumerSecret,
			@Query("v") String date, @Query("ll") String location,
			@Query("intent") String intent, @Query("radius") int radius,
			@Query("query") String query,
			Callback<FoursquarePlacesResponse> callback);

}
