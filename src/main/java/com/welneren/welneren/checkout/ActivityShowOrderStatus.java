/*
 * Shows the outcome of an order from the ORDERID, RESPMSG and RESPCODE intent extras. A response
 * code of "01" fills the screen with the success image and texts, and any other code, including a
 * missing one, shows the failure image, the order id and the raw response message. The single
 * button follows the same split: on success it opens the order list and closes this screen,
 * otherwise it only closes it.
 */
package com.welneren.welneren.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welneren.welneren.R;
import com.welneren.welneren.orders.ActivityListOrders;

public class ActivityShowOrderStatus extends AppCompatActivity {
    TextView headingText, subheadingText, orderIdText, responseText;
    ImageView statusImage;
    Button actionButton;

    private void onActionClick(final String responseCode, View v){
        // Calling equals on the literal treats a null code as failure instead of throwing.
        if ("01".equals(responseCode)){
            startActivity(new Intent(this, ActivityListOrders.class));
        }
        // finish runs in both cases, so this screen leaves the back stack once the user acts.
        finish();
    }

    private void initViews() {
        String orderId = getIntent().getStringExtra("ORDERID");
        String responseMsg = getIntent().getStringExtra("RESPMSG");
        // Captured as final for the button's lambda, which must act on the same code the screen
        // was drawn with.
        final String responseCode = getIntent().getStringExtra("RESPCODE");

        headingText = findViewById(R.id.tv_order_status_heading);
        subheadingText = findViewById(R.id.tv_order_status_subheading);
        orderIdText = findViewById(R.id.tv_order_status_order_id);
        responseText = findViewById(R.id.tv_order_status_response);
        statusImage = findViewById(R.id.iv_order_status);
        actionButton = findViewById(R.id.btn_user_response);

        if ("01".equals(responseCode)){
            statusImage.setImageResource(R.drawable.congrats);
            actionButton.setText(getString(R.string.go_to_my_orders));
            headingText.setText(getString(R.string.your_order_has_been_received));
            subheadingText.setText(getString(R.string.thank_you_for_your_purchase));
            orderIdText.setText(String.format("Your Order ID is: %s", orderId));
            responseText.setText(getString(R.string.you_will_receive_an_order_confirmation_email_and_sms_with_details_of_your_order));
        } else {
            statusImage.setImageResource(R.drawable.oops);
            actionButton.setText(R.string.lets_try_again);
            headingText.setText(R.string.your_order_has_been_failed);
            subheadingText.setText(R.string.please_try_again);
            orderIdText.setText(String.format("Order ID: %s", orderId));
            // On failure the text comes straight from RESPMSG; a null message shows as empty text.
            responseText.setText(responseMsg);
        }

        actionButton.setOnClickListener((View v) -> onActionClick(responseCode, v));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congrats);
        initViews();
    }
}
