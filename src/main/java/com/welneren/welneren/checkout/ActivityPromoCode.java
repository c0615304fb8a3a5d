/*
 * Lets a signed-in user enter a promo code and checks it through the Firebase callable function
 * applyPromoCode, sending the code and the user's uid. The apply button shows a progress overlay,
 * then the call's result map decides the outcome: status 1 shows the server's response as an error
 * on the input, and any other status is returned to the calling activity as RESULT_OK extras
 * before finishing. A failed call shows a toast, and both handlers hide the overlay again.
 */
package com.welneren.welneren.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class ActivityPromoCode extends AppCompatActivity {

    private EditText promoCodeInput;
    private View progressOverlay;
    private FirebaseUser user;

    private Task<Object> applyPromoCode(String promoCode, String userId) {
        FirebaseFunctions functions = FirebaseFunctions.getInstance();
        final Map<String, Object> data = new HashMap<>();
        data.put("promoCode", promoCode);
        data.put("userId", userId);
        return functions
                .getHttpsCallable("applyPromoCode")
                .call(data)
                .continueWith(ActivityPromoCode::extractResult);
    }

    // getResult rethrows when the call failed, so the continued task fails too and the failure
    // reaches onPromoError instead of onPromoResult.
    private static Object extractResult(Task<HttpsCallableResult> task) throws Exception {
        return task.getResult().getData();
    }

    private void onPromoResult(Object result) {
        Map<String, Object> promoResult = (Map) result;
        Log.d("ApplyPromoCode", "applyCode: " + promoResult);
        // Status is read through toString, so either a number or numeric text works, e.g. 1 or
        // "1"; a missing status key throws NullPointerException.
        if (Integer.parseInt(promoResult.get("status").toString()) == 1){
            promoCodeInput.setError(promoResult.get("response").toString());
        } else {
            returnPromoResult(promoResult);
        }
        // The overlay is hidden after returnPromoResult as well, since finish there has only
        // queued the close.
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void onPromoError(Exception exception) {
        Toast.makeText(this, "Failed to apply promo code: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void onApplyClicked(View v) {
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        // user comes from initViews and must be non-null here, so someone must be signed in when
        // the activity opens; the typed text is sent unchanged, empty or not.
        applyPromoCode(promoCodeInput.getText().toString(), user.getUid())
                .addOnSuccessListener(this::onPromoResult)
                .addOnFailureListener(this::onPromoError);
    }

    private void returnPromoResult(Map<String, Object> promoResult) {
        Intent returnIntent = new Intent();
        // All four keys must be present in the result, and status and discount must be
        // whole-number text, e.g. a discount of 15 becomes Integer 15.
        returnIntent.putExtra("status", Integer.valueOf(promoResult.get("status").toString()));
        returnIntent.putExtra("discount", Integer.valueOf(promoResult.get("discount").toString()));
        returnIntent.putExtra("code", promoResult.get("code").toString());
        returnIntent.putExtra("response", promoResult.get("response").toString());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void initViews() {
        progressOverlay = findViewById(R.id.progress_overlay);
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);

        Button applyPromoBtn = findViewById(R.id.btn_apply_promocode);
        promoCodeInput = findViewById(R.id.et_promocode);
        user = FirebaseAuth.getInstance().getCurrentUser();

        applyPromoBtn.setOnClickListener(this::onApplyClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls search it.
        setContentView(R.layout.activity_new_promo_code);
        initViews();
    }
}
