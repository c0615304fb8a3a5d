/*
 * Gson fills long_name and types from each address component, and a key missing from the JSON
 * leaves its field null.
 */
package com.welneren.welneren.pincode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One part of a geocoding result's address, with the types it is (e.g. administrative_area_level_1).
 */
public class AddressComponent {
    @SerializedName("long_name")
    private String longName;
    @SerializedName("types")
    private List<String> types;

    public String getLongName() {
        return longName;
    }

    public List<String> getTypes() {
        return types;
    }
}
