/*
 * Gson fills these two fields from the top level of the reply. Only getters exist, and a key
 * missing from the JSON leaves its field null.
 */
package com.welneren.welneren.pincode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The geocoding API's reply: its status ("OK", "ZERO_RESULTS", ...) and the results.
 */
public class ModelGeoCodingApi {
    @SerializedName("status")
    private String status;
    @SerializedName("results")
    private List<Result> results;

    public String getStatus() {
        return status;
    }

    public List<Result> getResults() {
        return results;
    }
}
