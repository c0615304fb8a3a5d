/*
 * Shows the signed-in user's orders, newest first, in a RecyclerView, or an empty-state image and
 * button when there are none. onCreate wires the views and adapter, shows the progress overlay and
 * loads a banner ad. It then reads the whole orders collection once, only to test whether it is
 * empty. A non-empty result triggers loadOrders, a second read sorted by orderDate. onOrdersLoaded
 * turns those documents into Order objects and appends them to the list the adapter shares.
 * Tapping a card calls back into onOrderSelected, which opens the details screen for that order.
 */
package com.welneren.welneren.orders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import models.Order;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ActivityListOrders extends AppCompatActivity implements OrdersAdapter.OnOrderClickListener {

    private String userId;
    /**
     * The same list instance is handed to OrdersAdapter, so items appended here are what the
     * adapter shows once notified.
     */
    private List<Order> orderList;
    private Button emptyOrderButton;
    private ImageView emptyOrderImage;
    private OrdersAdapter ordersAdapter;
    private AdView adView;
    private CollectionReference ordersCollection;
    private View progressOverlay;

    private void loadOrders() {
        // orderDate is a string, so Firestore sorts it character by character. That equals time
        // order when every value uses the yyyy-MM-dd HH:mm:ss pattern the adapter parses.
        ordersCollection.orderBy("orderDate", Query.Direction.DESCENDING).get()
                .addOnCompleteListener(this::onOrdersLoaded);
    }

    private void onOrdersLoaded(@NonNull Task<QuerySnapshot> task) {
        // Also reached from onCreate's failure listener through a task built from the exception,
        // so a failed first read reports through the else branch below.
        if (task.isSuccessful() && task.getResult() != null) {
            for (QueryDocumentSnapshot document : task.getResult()) {
                Order order = new Order();
                // The document keys orderID and userID are spelled differently from the setters.
                // The userID read here is what a card tap later passes to the details screen.
                order.setOrderId(document.getString("orderID"));
                order.setStatus(document.getString("status"));
                order.setOrderDate(document.getString("orderDate"));
                order.setTotalPrice(document.getString("totalPrice"));
                order.setUserId(document.getString("userID"));
                orderList.add(order);
                ordersAdapter.notifyDataSetChanged();
                HomeHelpers.animateVisibility(progressOverlay, View.GONE);
            }
        } else {
            Log.d("OrderActivity", "Error getting documents: ", task.getException());
            Toast.makeText(this, "Failed to load orders", Toast.LENGTH_SHORT).show();
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        }
    }

    private void handleOrdersQuery(QuerySnapshot snapshot) {
        // Empty collection: the list stays empty, the empty-state views appear and no sorted query
        // is issued.
        if (snapshot.isEmpty()) {
            emptyOrderImage.setVisibility(View.VISIBLE);
            emptyOrderButton.setVisibility(View.VISIBLE);
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        } else {
            loadOrders();
        }
    }

    /**
     * The empty-state button only closes this screen, returning to whatever started it.
     */
    private void onEmptyButtonClicked(View view) {
        finish();
    }

    private void initAdBanner() {
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        RelativeLayout adBanner = findViewById(R.id.adMobView);
        // Add the ad view to your activity layout
        adBanner.addView(adView);
        // Initiate a generic request to load it with an ad
        adView.loadAd();
    }

    /**
     * Runs first in onCreate because ordersCollection, progressOverlay and the adapter are all
     * created here and used by every later step.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }
        emptyOrderButton = findViewById(R.id.orderEmpty_btn);
        emptyOrderImage = findViewById(R.id.orderEmpty_iv);
        emptyOrderButton.setOnClickListener(this::onEmptyButtonClicked);
        progressOverlay = findViewById(R.id.progress_overlay);
        orderList = new ArrayList<>();
        ordersAdapter = new OrdersAdapter(this, orderList, this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_cart);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(ordersAdapter);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The users/{uid}/orders path is fixed once here; the later reads reuse this reference
        // without re-checking the signed-in user.
        ordersCollection = firestore.collection("users").document(userId).collection("orders");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up press as handled, so the toolbar's up arrow behaves exactly
        // like back.
        onBackPressed();
        return true;
    }

    @Override
    public void onOrderSelected(int position, String userId, String orderId) {
        // The ids come from the tapped Order, so USER_ID carries the order's stored userID field,
        // not this activity's userId.
        Intent intent = new Intent(this, ActivityDetailsOrder.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("USER_ID", userId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        initViews();
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        initAdBanner();
        // This read only chooses between the empty state and loadOrders; its documents are not
        // turned into list items.
        ordersCollection.get().addOnSuccessListener(this::handleOrdersQuery)
                .addOnFailureListener(e -> onOrdersLoaded(Tasks.forException(e)));
    }


    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
