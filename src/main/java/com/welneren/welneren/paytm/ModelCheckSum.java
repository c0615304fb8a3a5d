/*
 * Gson fills the head and body of the backend's reply. Checkout reads only the body and fails the
 * payment if the body or its token is missing.
 */
package com.welneren.welneren.paytm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the InitiateTransaction.php response; the transaction token is in the body.
 */
public class ModelCheckSum {
    @SerializedName("head")
    @Expose
    private Head head;
    @SerializedName("body")
    @Expose
    private Body body;

    public Head getHead() {
        return head;
    }

    public Body getBody() {
        return body;
    }

}
