/*
 * Reads the order document and its items subcollection with two separate one-time Firestore reads.
 * These fill the header views and the shared items list. The activity owns the list and hands it
 * to ItemsAdapter, so a refresh replaces the list's contents and then notifies the adapter.
 * Returning from the edit screen with RESULT_OK repeats both reads, and the rate button passes the
 * order and user ids to the review screen. The order's fields are the ones checkout writes, with
 * prices stored as strings.
 */
package com.welneren.welneren.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.welneren.welneren.review.ActivityWriteReview;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one order at users/{USER_ID}/orders/{ORDER_ID} and its items. Opens ActivityEditOrder for
 * the delivery details, reloading when it returns RESULT_OK, and ActivityWriteReview for rating
 * the items.
 */
public class ActivityDetailsOrder extends AppCompatActivity {

    /**
     * Picks out the edit screen's result in onActivityResult.
     */
    private static final int REQUEST_EDIT_ORDER = 1;

    private String orderId;
    private String userId;
    private DocumentReference orderRef;
    private View progressOverlay;
    private TextView orderIdText, statusText, dateText, totalText, deliveryText;
    /**
     * The same list instance the adapter reads, so it must be cleared and refilled in place rather
     * than replaced.
     */
    private final List<DocumentSnapshot> items = new ArrayList<>();
    private ItemsAdapter itemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_order);

        initViews();
        loadOrder();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Both extras are needed to build orderRef, and the reference stays fixed for the life of
        // the activity.
        orderId = getIntent().getStringExtra("ORDER_ID");
        userId = getIntent().getStringExtra("USER_ID");
        orderRef = FirebaseFirestore.getInstance().collection("users").document(userId)
                .collection("orders").document(orderId);

        progressOverlay = findViewById(R.id.progress_overlay);
        orderIdText = findViewById(R.id.tv_details_order_id);
        statusText = findViewById(R.id.tv_details_order_status);
        dateText = findViewById(R.id.tv_details_order_date);
        totalText = findViewById(R.id.tv_details_order_total);
        deliveryText = findViewById(R.id.tv_details_delivery);

        itemsAdapter = new ItemsAdapter(this, items);
        RecyclerView recyclerView = findViewById(R.id.rv_details_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list scrolls with its parent instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(itemsAdapter);

        findViewById(R.id.btn_edit_order).setOnClickListener(this::onEditClicked);
        findViewById(R.id.btn_rate_items).setOnClickListener(this::onRateClicked);
    }

    private void loadOrder() {
        // The overlay is hidden only when the items arrive; the order header may fill in before or
        // after that.
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        orderRef.get().addOnSuccessListener(this::showOrder);
        // The two reads run in parallel, and neither waits for the other.
        orderRef.collection("items").get().addOnSuccessListener(this::showItems);
    }

    private void showOrder(DocumentSnapshot document) {
        orderIdText.setText(document.getString("orderID"));
        statusText.setText(document.getString("status"));
        dateText.setText(document.getString("orderDate"));
        // totalPrice is a string and is passed as the format argument of show_price_str.
        totalText.setText(String.format(getString(R.string.show_price_str), document.getString("totalPrice")));
        // The six delivery fields are passed to order_delivery_details in this order; a field
        // missing from the document arrives as null.
        deliveryText.setText(getString(R.string.order_delivery_details,
                document.getString("receiverName"),
                document.getString("receiverMobile"),
                document.getString("receiverAltMobile"),
                document.getString("address"),
                document.getString("area"),
                document.getString("DeliveryInst")));
    }

    private void showItems(QuerySnapshot snapshot) {
        items.clear();
        // Items keep the order in which the query returns them.
        items.addAll(snapshot.getDocuments());
        itemsAdapter.notifyDataSetChanged();
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void onEditClicked(View view) {
        Intent intent = new Intent(this, ActivityEditOrder.class);
        // Only the order id is passed; the edit screen gets no user id.
        intent.putExtra("ORDER_ID", orderId);
        startActivityForResult(intent, REQUEST_EDIT_ORDER);
    }

    private void onRateClicked(View view) {
        Intent intent = new Intent(this, ActivityWriteReview.class);
        // These extras use different keys from the ones this screen reads: "orderId" and "userId".
        intent.putExtra("orderId", orderId);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the shown data as it is; only RESULT_OK reloads.
        if (requestCode == REQUEST_EDIT_ORDER && resultCode == RESULT_OK) {
            loadOrder();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back and returns to the screen that opened this one.
        onBackPressed();
        return true;
    }

    /**
     * One row per item document: its name, image and price.
     */
    static class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {
        private final Context context;
        private final List<DocumentSnapshot> items;

        /**
         * Keeps the caller's list rather than a copy, so changes show after a notify call.
         */
        ItemsAdapter(Context context, List<DocumentSnapshot> items) {
            this.context = context;
            this.items = items;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_order_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            DocumentSnapshot item = items.get(position);
            holder.nameText.setText(item.getString("name"));
            // The price is passed into show_price_str as stored, whatever its type.
            holder.priceText.setText(String.format(context.getString(R.string.show_price_str), item.get("price")));
            // Image loads are tied to the context passed in, which is the activity.
            Glide.with(context).load(item.getString("url")).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView nameText, priceText;

            ItemViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_details_item_image);
                nameText = itemView.findViewById(R.id.tv_details_item_name);
                priceText = itemView.findViewById(R.id.tv_details_item_price);
            }
        }
    }
}
