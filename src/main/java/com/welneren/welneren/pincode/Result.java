/*
 * Gson fills formatted_address and address_components from one entry of the results array. The
 * components become AddressComponent objects, and an absent key leaves its field null.
 */
package com.welneren.welneren.pincode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One geocoding result: the formatted address and its address components.
 */
public class Result {
    @SerializedName("formatted_address")
    private String formattedAddress;
    @SerializedName("address_components")
    private List<AddressComponent> addressComponents;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }
}
