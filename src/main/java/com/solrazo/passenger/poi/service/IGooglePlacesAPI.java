/*
 * Declares the Retrofit calls to Google Places; each method sends an asynchronous GET with a
 * location, a types filter, an API key and a language, and returns a GooglePlacesResponse through
 * the callback.
 */
package com.solrazo.passenger.poi.service;

import com.solrazo.passenger.poi.response.GooglePlacesResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface IGooglePlacesAPI {

	@GET("/maps/api/place/nearbysearch/json")
	void getNearBy(@Query("location") String location,
			@Query("radius") int radius, @Query("types") String types,
			@Query("key") String key, @Query("language") String language,
			Callback<GooglePlacesResponse> callback);

	/**
	 * Sends rankby in place of radius on the nearby path.
	 */
	@GET("/maps/api/place/nearbysearch/json")
	void reverseGeocode(@Query("location") String location,
			@Query("types") String types, @Query("rankby") String rankby,
			@Query("key") String key, @Query("language") String language,
			Callback<GooglePlacesResponse> callback);
	
	/**
	 * Uses the place/search path and filters results by name.
	 */
	@GET("/maps/api/place/search/json")
	void search(@Query("location") String location,
			@Query("radius") int radius, @Query("types") String types,
			@Query("name") String name,
			@Query("key") String key, @Query("language") String language,
			Callback<GooglePlacesResponse> callback);

}
