/*
 * Gson model with a single txnToken field, filled from the JSON key of the same name and read only
 * through its getter.
 */
package com.welneren.welneren.paytm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Body {
    @SerializedName("txnToken")
    @Expose
    private String txnToken;

    public String getTxnToken() {
        return txnToken;
    }

}
