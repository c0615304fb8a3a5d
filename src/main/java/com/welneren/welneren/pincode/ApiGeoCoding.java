/*
 * Retrofit interface for the Google Geocoding JSON endpoint, which sends an address, an API key
 * and the Android app identity headers.
 */
package com.welneren.welneren.pincode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ApiGeoCoding {
    String URL = "https://maps.googleapis.com/maps/api/geocode/";

    /**
     * The package-name and certificate headers let the Google API key be restricted to this app,
     * and a mismatch causes the request to be rejected.
     */
    @GET("json")
    Call<ModelGeoCodingApi> getGeocode(
            @Query("address") String address,
            @Query("key") String key,
            @Header("X-Android-Package") String packageName,
            @Header("X-Android-Cert") String cert
    );

}
