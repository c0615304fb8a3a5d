/*
 * Builds the set of payment-request parameters that Gson serializes under the uppercase keys. The
 * constructor takes every value from its arguments except the customer id, which it reads from the
 * Firebase user who is signed in at that moment.
 */
package com.welneren.welneren.paytm;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * The fields are package-private with no setters, so code outside this package can change them
 * only by constructing a new instance.
 */
public class Paytm {
    @SerializedName("MID")
    String mId;
    @SerializedName("ORDER_ID")
    String orderId;
    @SerializedName("CUST_ID")
    String custId;
    @SerializedName("CHANNEL_ID")
    String channelId;
    @SerializedName("TXN_AMOUNT")
    String txnAmount;
    @SerializedName("WEBSITE")
    String website;
    @SerializedName("CALLBACK_URL")
    String callBackUrl;
    @SerializedName("INDUSTRY_TYPE_ID")
    String industryTypeId;

    /**
     * The argument list has no customer id: custId always comes from getUserID, so it is fixed to
     * whoever is signed in when the object is built.
     */
    public Paytm(String mId, String orderId, String channelId, String txnAmount, String website, String callBackUrl, String industryTypeId) {
        this.mId = mId;
        this.orderId = orderId;
        this.custId = getUserID();
        this.channelId = channelId;
        this.txnAmount = txnAmount;
        this.website = website;
        this.callBackUrl = callBackUrl;
        this.industryTypeId = industryTypeId;
    }

    /**
     * Objects.requireNonNull throws NullPointerException when no user is signed in, so construct a
     * Paytm only after sign-in succeeds.
     */
    private String getUserID(){
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        Objects.requireNonNull(currentUser);
        return currentUser.getUid();
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCustId() {
        return custId;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getWebsite() {
        return website;
    }

    public String getmId() {
        return mId;
    }
}
