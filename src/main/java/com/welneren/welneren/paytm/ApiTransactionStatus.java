/*
 * Retrofit interface that form-posts a merchant id and order id to TransactionStatus.php and maps
 * the JSON reply onto ModelTransactionStatus.
 */
package com.welneren.welneren.paytm;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiTransactionStatus {
    String URL = "https://payments.example/paytm-new/";

    /**
     * Retrofit rejects Field parameters unless the method is FormUrlEncoded.
     */
    @FormUrlEncoded
    @POST("TransactionStatus.php")
    Call<ModelTransactionStatus> getStatus(
            @Field("MID") String mId,
            @Field("ORDER_ID") String orderId
            );
}
