/*
 * Declares the asynchronous GET calls to the app's own POI service under /services/poi: searches,
 * nearby lookups, reverse geocoding, distance, prediction and selection logging. Each method's
 * response type is delivered to its callback.
 */
package com.solrazo.passenger.poi.service;

import com.solrazo.passenger.poi.model.eventbus.PlacesFrequentlyResponse;
import com.solrazo.passenger.poi.response.SolraZoCalculateDistanceResponse;
import com.solrazo.passenger.poi.response.SolraZoPredictResponse;
import com.solrazo.passenger.poi.response.SolraZoReverseGeocodeResponse;
import com.solrazo.passenger.poi.response.SolraZoSearchResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface ISolraZoPlacesAPI {

	/**
	 * The location goes out as the reference parameter, and the embed map appends extra query
	 * parameters on top of the fixed ones.
	 */
	@GET("/services/poi/search")
    void searchDropOff(@Query("reference") String location, @Query("keyword") String keyword, @Query("limit") int limit, @Query("sortBy") String sortBy, @QueryMap Map<String,String> embed, Callback<SolraZoSearchResponse> callback);

	/**
	 * createdTime is sent as a string here, while calculateDistance sends its time as a long.
	 */
	@GET("/services/poi/mfu")
    void getMostFrequentlyUsed(@Query("location") String location, @Query("accessToken") String accessToken, @Query("searchType") String searchType, @Query("createdTime") String createdTime, @Query("limit") int limit, Callback<PlacesFrequentlyResponse> callback);

	@GET("/services/poi/nearby")
    void getNearbyPoi(@Query("reference") String location, @Query("radius") int radius, @Query("limit") int limit, @QueryMap Map<String,String> embed, Callback<SolraZoSearchResponse> callback);

	@GET("/services/poi/pickup")
    void searchPickUp(@Query("reference") String location, @Query("keyword") String keyword, @Query("limit") int limit, @Query("sortBy") String sortBy, @QueryMap Map<String,String> embed, Callback<SolraZoSearchResponse> callback);

	/**
	 * Takes only the reference location plus any embed parameters.
	 */
	@GET("/services/poi/reverse_geo")
    void reverseGeocode(@Query("reference") String location, @QueryMap Map<String,String> embed, Callback<SolraZoReverseGeocodeResponse> callback);

	/**
	 * Start, end, time, optimizeFor, vehicle type and booking id all travel as query parameters of
	 * one GET.
	 */
	@GET("/services/poi/distance")
    void calculateDistance(@Query("start") String startLocation, @Query("end") String endLocation, @Query("time") long createdTime, @Query("optimizeFor") String maximize, @Query("vehicleType") String vehicleType, @Query("bookingId") String bookingId, Callback<SolraZoCalculateDistanceResponse> callback);

	@GET("/services/poi/predict")
    void predict(@Query("location") String location, @Query("accessToken") String accessToken, @Query("createdTime") String createdTime, @Query("accuracy") float accuracy, Callback<SolraZoPredictResponse> callback);

	/**
	 * The accessToken argument is sent as the uuid parameter, and the callback is typed Object, so
	 * no response body shape is declared for this call.
	 */
	@GET("/services/poi/selected_poi")
    void sendPoiSelectionForDataLogging(@Query("uuid") String accessToken, @Query("poi") String poi, @Query("source") String source, @Query("rank") int rank, @QueryMap Map<String,String> embed, Callback<Object> callback);
}
