/*
 * Retrofit interface that form-posts merchant, order, customer and amount fields to
 * InitiateTransaction.php and parses the reply as a ModelCheckSum.
 */
package com.welneren.welneren.paytm;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInitiateTransaction {
    /**
     * Ends in a slash so Retrofit resolves the relative endpoint path beneath it.
     */
    String NEW_BASE_URL = "https://payments.example/paytm-new/";
    @FormUrlEncoded
    @POST("InitiateTransaction.php")
    Call<ModelCheckSum> getChecksum(
            @Field("MID") String mId,
            @Field("ORDER_ID") String orderId,
            @Field("CUST_ID") String custId,
            @Field("TXN_AMOUNT") String txnAmount
    );

}
