/*
 * Runs checkout in a fixed order. onCreate builds the views and shows the progress overlay, and
 * loadTotal sums the cart and hides it again. The pay button validates the form, asks the backend
 * for a transaction token, then asks for the transaction status. Only a status code of "01" leads
 * to placeOrder, which writes the order and its items in one batch and then deletes the cart;
 * every path ends in showStatus or in a toast from onPaymentError. total and discount are shared
 * state, and the amount shown as payable and the amount charged are both total minus discount.
 */
package com.welneren.welneren.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.welneren.welneren.paytm.ApiInitiateTransaction;
import com.welneren.welneren.paytm.ApiTransactionStatus;
import com.welneren.welneren.paytm.ModelCheckSum;
import com.welneren.welneren.paytm.ModelTransactionStatus;
import com.welneren.welneren.paytm.Paytm;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Joins the cart to the payment: shows the cart's total and the delivery form, applies a promo
 * code from ActivityPromoCode, pays through the payment backend and opens ActivityShowOrderStatus.
 * A paid order is written to users/{uid}/orders/{orderId} with the cart as its items, and the cart
 * is emptied. The backend URL and the merchant values are settings (system properties).
 */
public class ActivityCheckout extends AppCompatActivity {

    /**
     * Request code that ties onActivityResult back to the promo-code screen; any other request
     * code or result is ignored there.
     */
    private static final int RC_PROMO_CODE = 1001;

    private FirebaseFirestore db;
    private FirebaseUser user;
    private View progressOverlay;
    private EditText receiverNameInput, receiverMobileInput, altMobileInput, addressInput, areaInput, deliveryInstructionsInput;
    private TextView totalTv, payableTv, promoResponseTv;
    /**
     * Sum of the cart prices in whole currency units, recomputed from zero on every load.
     */
    private int total = 0;
    /**
     * Amount off from the last promo code returned with RESULT_OK. It stays 0 until then, and a
     * later code replaces it rather than adding to it.
     */
    private int discount = 0;

    private void loadTotal() {
        // Reads the whole cart once; showTotal runs on success.
        db.collection("users").document(user.getUid()).collection("cart").get()
                .addOnSuccessListener(this::showTotal);
    }

    private void showTotal(QuerySnapshot cart) {
        // Prices are whole numbers stored as strings, as the cart reads them.
        total = 0;
        for (QueryDocumentSnapshot doc : cart) {
            // Cart documents without a price are skipped, and a price that is not a whole number
            // makes parseInt throw. Example: prices "120" and "80" give a total of 200.
            if (doc.getString("price") != null) total += Integer.parseInt(doc.getString("price"));
        }
        showAmounts();
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void showAmounts() {
        totalTv.setText(getString(R.string.checkout_total, getString(R.string.show_price_str, String.valueOf(total))));
        // Payable is total minus discount, so total 200 and discount 30 show 170. onPayClicked
        // charges the same difference, so the shown amount and the charged amount match.
        payableTv.setText(getString(R.string.checkout_payable, getString(R.string.show_price_str, String.valueOf(total - discount))));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_PROMO_CODE && resultCode == RESULT_OK && data != null) {
            // A missing extra counts as no discount, and the promo screen's response text is shown
            // as given.
            discount = data.getIntExtra("discount", 0);
            promoResponseTv.setText(data.getStringExtra("response"));
            // Refreshes both amounts so the payable line reflects the new discount at once.
            showAmounts();
        }
    }

    /**
     * Receiver name, mobile, address and area are required; each empty one gets an error.
     */
    private boolean validateForm() {
        boolean valid = true;
        // Every required field is checked rather than stopping at the first empty one, so all
        // errors show together. Whitespace-only text counts as empty, and the alternate mobile and
        // delivery instructions are optional.
        for (EditText input : new EditText[]{receiverNameInput, receiverMobileInput, addressInput, areaInput}) {
            if (input.getText().toString().trim().isEmpty()) {
                input.setError(getString(R.string.checkout_required));
                valid = false;
            }
        }
        return valid;
    }

    private void onPayClicked(View v) {
        if (!validateForm()) return;
        // The overlay stays up until onPaymentError or showStatus hides it.
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        // The order id comes from the device clock in milliseconds. placeOrder also uses it as the
        // document id under users/{uid}/orders.
        String orderId = "ORDER" + System.currentTimeMillis();
        // The merchant values are settings; no merchant id or key is written here.
        Paytm paytm = new Paytm(System.getProperty("paytm.mid", ""), orderId, System.getProperty("paytm.channel", "WAP"),
                String.valueOf(total - discount), System.getProperty("paytm.website", "DEFAULT"),
                System.getProperty("paytm.callback", ""), System.getProperty("paytm.industry", "Retail"));
        // The callbacks run on the main thread, as Retrofit does on Android.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("payment.url", ApiInitiateTransaction.NEW_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build();
        // The amount sent is total minus discount as a string, for example "170".
        retrofit.create(ApiInitiateTransaction.class)
                .getChecksum(paytm.getmId(), paytm.getOrderId(), paytm.getCustId(), paytm.getTxnAmount())
                .enqueue(new Callback<ModelCheckSum>() {
                    @Override
                    public void onResponse(@NonNull Call<ModelCheckSum> call, @NonNull Response<ModelCheckSum> response) {
                        // Only the token's presence is checked; its value is not used further
                        // here. A missing body, inner body or token all count as a failure.
                        if (response.body() == null || response.body().getBody() == null || response.body().getBody().getTxnToken() == null) {
                            onPaymentError(new Exception("no transaction token"));
                        } else {
                            // The same Retrofit instance serves the status request, so it has the
                            // same base URL and main-thread executor.
                            checkStatus(retrofit, paytm);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ModelCheckSum> call, @NonNull Throwable t) {
                        onPaymentError(t);
                    }
                });
    }

    private void checkStatus(Retrofit retrofit, Paytm paytm) {
        retrofit.create(ApiTransactionStatus.class)
                .getStatus(paytm.getmId(), paytm.getOrderId())
                .enqueue(new Callback<ModelTransactionStatus>() {
                    @Override
                    public void onResponse(@NonNull Call<ModelTransactionStatus> call, @NonNull Response<ModelTransactionStatus> response) {
                        ModelTransactionStatus status = response.body();
                        if (status == null) {
                            onPaymentError(new Exception("no transaction status"));
                        } else if ("01".equals(status.getRespCode())) {
                            placeOrder(paytm, status);
                        } else {
                            showStatus(status);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ModelTransactionStatus> call, @NonNull Throwable t) {
                        onPaymentError(t);
                    }
                });
    }

    private void onPaymentError(Throwable t) {
        // Hides the overlay so the form can be used again; the activity stays open for another
        // attempt.
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        Toast.makeText(this, getString(R.string.checkout_payment_failed, t.getMessage()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the order with the fields the orders list and edit screen read, copies the cart into
     * its items under the same ids in one batch, then empties the cart.
     */
    private void placeOrder(Paytm paytm, ModelTransactionStatus status) {
        // Both references are built before the cart read so the batch can use them inside the
        // callback.
        DocumentReference userRef = db.collection("users").document(user.getUid());
        DocumentReference orderRef = userRef.collection("orders").document(paytm.getOrderId());
        Map<String, Object> order = new HashMap<>();
        order.put("orderID", paytm.getOrderId());
        order.put("status", "Placed");
        // Stored as text in the device's time zone. Locale.US keeps the digits ASCII whatever the
        // device language.
        order.put("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // totalPrice is kept as the same string sent to the backend; the order details screen
        // formats it into the price string.
        order.put("totalPrice", paytm.getTxnAmount());
        order.put("userID", user.getUid());
        order.put("receiverName", receiverNameInput.getText().toString());
        order.put("receiverMobile", receiverMobileInput.getText().toString());
        order.put("receiverAltMobile", altMobileInput.getText().toString());
        order.put("address", addressInput.getText().toString());
        order.put("area", areaInput.getText().toString());
        order.put("DeliveryInst", deliveryInstructionsInput.getText().toString());
        // The cart is read again here rather than reused from showTotal, so the items are what the
        // cart holds at payment time.
        userRef.collection("cart").get().addOnSuccessListener(cart -> {
            WriteBatch batch = db.batch();
            batch.set(orderRef, order);
            for (QueryDocumentSnapshot doc : cart) {
                Map<String, Object> item = new HashMap<>();
                item.put("name", doc.getString("name"));
                item.put("url", doc.getString("url"));
                item.put("productRef", doc.getString("productRef"));
                item.put("price", doc.getString("price"));
                // Each item keeps its cart document id, and only these four fields are copied.
                batch.set(orderRef.collection("items").document(doc.getId()), item);
            }
            batch.commit().addOnSuccessListener(aVoid -> {
                // The cart is emptied only after the batch commits, with one delete per document
                // outside the batch. The deletes are not awaited before the status screen opens.
                for (QueryDocumentSnapshot doc : cart) doc.getReference().delete();
                showStatus(status);
            });
        });
    }

    private void showStatus(ModelTransactionStatus status) {
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        Intent intent = new Intent(this, ActivityShowOrderStatus.class);
        // The status screen gets its values from the backend's status reply, not from the stored
        // order.
        intent.putExtra("ORDERID", status.getOrderId());
        intent.putExtra("RESPMSG", status.getRespMsg());
        intent.putExtra("RESPCODE", status.getRespCode());
        startActivity(intent);
        // Finishing keeps the user from returning to a checkout that has already been paid.
        finish();
    }

    private void initViews() {
        db = FirebaseFirestore.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        progressOverlay = findViewById(R.id.progress_overlay);
        // The overlay is shown before the fields are found so it covers the form until loadTotal's
        // result arrives.
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        receiverNameInput = findViewById(R.id.et_receiverName);
        receiverMobileInput = findViewById(R.id.et_receiverMobile);
        altMobileInput = findViewById(R.id.et_receiverMobile_alternate);
        addressInput = findViewById(R.id.et_address);
        areaInput = findViewById(R.id.et_area);
        deliveryInstructionsInput = findViewById(R.id.et_deliveryInstructions);
        totalTv = findViewById(R.id.tv_checkout_total);
        payableTv = findViewById(R.id.tv_checkout_payable);
        promoResponseTv = findViewById(R.id.tv_checkout_promo_response);
        findViewById(R.id.btn_checkout_promo_code).setOnClickListener(v ->
                startActivityForResult(new Intent(this, ActivityPromoCode.class), RC_PROMO_CODE));
        findViewById(R.id.btn_checkout_pay).setOnClickListener(this::onPayClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // initViews must run first, because loadTotal uses db and user and showTotal writes into
        // the views that initViews finds.
        initViews();
        loadTotal();
    }
}
