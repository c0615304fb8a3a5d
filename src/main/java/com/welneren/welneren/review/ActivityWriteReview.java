/*
 * Lets a user rate and review every item of one order, loading any reviews already written so that
 * they can be edited. The chain runs from setupViews and loadOrderItems through onOrderItemsLoaded
 * and loadItemRatings. For each item it reads the order item document, and if that document links
 * a review through ratingDoc, it loads that review's rating and text. Adapter callbacks write
 * edits into the shared orderItems list. Submit requires a rating on every item, then updates
 * linked reviews or adds new ones under the product. A shared counter finishes the activity when
 * all writes of that submit have succeeded.
 */
package com.welneren.welneren.review;

import models.OrderItem;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityWriteReview extends AppCompatActivity implements WriteReviewAdapter.ReviewListener {
    private View progressOverlay;
    private FirebaseFirestore firestore;
    /**
     * The same list instance is handed to the adapter, so it is only changed in place and never
     * reassigned.
     */
    private List<OrderItem> orderItems;
    /**
     * One map shared by every write. The per-user fields are set once in setupViews, and the
     * per-item fields are overwritten for each item in submitRatings just before its write is
     * issued.
     */
    private Map<String, Object> reviewData;
    private boolean hasExistingRating = false;
    /**
     * Becomes true once any review has been created, and from then on submitRatings skips the
     * create branch.
     */
    private boolean hasNewRating = false;
    private WriteReviewAdapter itemAdapter;
    private String orderId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_review);
        setupViews();
        loadOrderItems();
    }

    private void loadOrderItems() {
        // Both the list and the adapter's items are cleared, so a reload never shows duplicates.
        orderItems.clear();
        itemAdapter.clearItems();
        // Reads users/{userId}/orders/{orderId}/items using the ids from the intent.
        firestore.collection("users")
                .document(userId)
                .collection("orders")
                .document(orderId)
                .collection("items")
                .get()
                .addOnSuccessListener(snapshot -> onOrderItemsLoaded(snapshot));
    }

    private void loadItemRatings() {
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);

        for (OrderItem orderItem : orderItems) {
            firestore.document(orderItem.getOrderItemDoc())
                    .get()
                    .addOnSuccessListener(snapshot -> onItemRatingDocChecked(orderItem, snapshot));
        }
    }

    private void onOrderItemsLoaded(QuerySnapshot snapshot) {
        for (DocumentSnapshot doc : snapshot.getDocuments()) {
            OrderItem orderItem = new OrderItem();
            orderItem.setName(doc.getString("name"));
            orderItem.setUrl(doc.getString("url"));
            orderItem.setProductRef(doc.getString("productRef"));
            // Stores the full document path so that later code can address the item with
            // firestore.document().
            orderItem.setOrderItemDoc(doc.getReference().getPath());

            orderItems.add(orderItem);
            itemAdapter.notifyDataSetChanged();
        }

        // Load ratings if they exist
        loadItemRatings();
    }

    private void onItemRatingLoaded(OrderItem orderItem, DocumentSnapshot snapshot) {
        orderItem.setReview(snapshot.getString("review"));

        // When no rating is stored, the item keeps its current rating.
        Double ratingRaw = snapshot.getDouble("rating");

        if (ratingRaw != null) {
            orderItem.setRating(ratingRaw.floatValue());
        }

        itemAdapter.notifyDataSetChanged();
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void onItemRatingDocChecked(OrderItem orderItem, DocumentSnapshot snapshot) {
        // The order item document links its review through a ratingDoc path field.
        String ratingDocPath = snapshot.getString("ratingDoc");

        if (ratingDocPath != null) {
            // submitRatings updates the review of each linked item and creates one for the others.
            hasExistingRating = true;
            // Setting ratingDoc makes submitRatings update this review instead of creating another
            // one.
            orderItem.setRatingDoc(ratingDocPath);

            firestore.document(ratingDocPath)
                    .get()
                    .addOnSuccessListener(docSnapshot -> onItemRatingLoaded(orderItem, docSnapshot));
        } else {
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        }
    }

    /**
     * The counter is shared with onRatingCreated for the same submit. For example, with three
     * items, two updates and one create, the third success to arrive shows the toast and finishes.
     */
    private void onReviewUpdated(AtomicInteger completedCount, int itemCount,
                                 Void ignored) {
        completedCount.getAndIncrement();
        if (completedCount.get() == itemCount) {
            Toast.makeText(ActivityWriteReview.this, "Review Updated",
                    Toast.LENGTH_SHORT).show();
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
            finish();
        }
    }

    private void onSubmitClicked(View btnSubmitRating) {
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);

        // Check if all items have rating
        boolean allRated = true;
        for (OrderItem orderItem : orderItems) {
            // A rating below 1 counts as missing, which covers an item whose rating was never set
            // from its default.
            if (orderItem.getRating() < 1.0f) {
                allRated = false;
                break;
            }
        }

        if (allRated) {
            submitRatings();
        } else {
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
            Toast.makeText(ActivityWriteReview.this, "Please Provide Rating",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the new review's path back onto the order item, so the next visit loads it and
     * updates it instead of creating another. That update's result is not waited for before
     * counting this item done.
     */
    private void onRatingCreated(OrderItem orderItem, AtomicInteger completedCount,
                                 int itemCount, DocumentReference ratingDoc) {
        // Remember the created review on the order item
        firestore.document(orderItem.getOrderItemDoc())
                .update("ratingDoc", ratingDoc.getPath());

        hasNewRating = true;
        completedCount.getAndIncrement();

        if (completedCount.get() == itemCount) {
            Toast.makeText(ActivityWriteReview.this, "Review Submitted",
                    Toast.LENGTH_SHORT).show();
            HomeHelpers.animateVisibility(progressOverlay, View.GONE);
            finish();
        }
    }

    private void setupViews() {
        // Set up the toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressOverlay = findViewById(R.id.progress_overlay);
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        firestore = FirebaseFirestore.getInstance();
        orderItems = new ArrayList<>();
        itemAdapter = new WriteReviewAdapter(this, orderItems, this);
        RecyclerView recyclerView = findViewById(R.id.rv_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        orderId = getIntent().getStringExtra("orderId");
        userId = getIntent().getStringExtra("userId");

        reviewData = new HashMap<>();
        reviewData.put("orderId", orderId);

        // With no signed-in user, the map has no name, profilePic or userId. profilePic is also
        // left out when the user has no photo.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            reviewData.put("name", user.getDisplayName());
            if (user.getPhotoUrl() != null) {
                reviewData.put("profilePic", user.getPhotoUrl().toString());
            }
            reviewData.put("userId", user.getUid());
        }

        TextView btnSubmitRating = findViewById(R.id.tv_submitRating);
        btnSubmitRating.setOnClickListener(view -> onSubmitClicked(view));
    }

    private void submitRatings() {
        // A new counter per submit, captured by every success callback issued in this loop.
        AtomicInteger completedCount = new AtomicInteger();
        int itemCount = orderItems.size();

        for (OrderItem orderItem : orderItems) {
            // New reviews are added to the reviews subcollection of the product document named by
            // the item's productRef path.
            DocumentReference ratingRef = firestore.document(orderItem.getProductRef());
            reviewData.put("rating", orderItem.getRating());
            reviewData.put("orderItemDoc", orderItem.getOrderItemDoc());
            // A server timestamp sentinel, so Firestore stores the server's time for the write
            // rather than the device clock.
            reviewData.put("timestamp", FieldValue.serverTimestamp());
            reviewData.put("review", orderItem.getReview());

            if (orderItem.getRatingDoc() != null) {
                // Only update the rating for the order item now
                firestore.document(orderItem.getRatingDoc())
                        .update(reviewData)
                        .addOnSuccessListener(aVoid -> onReviewUpdated(completedCount, itemCount, aVoid))
                        .addOnFailureListener(this::onReviewWriteFailed);
            } else {
                if (!hasNewRating) {
                    // Only create new rating if created ratings do not exist already
                    ratingRef.collection("reviews")
                            .add(reviewData)
                            .addOnSuccessListener(documentReference -> onRatingCreated(orderItem, completedCount, itemCount,
                                    documentReference))
                            .addOnFailureListener(this::onReviewWriteFailed);
                }
            }
        }
    }

    private void onReviewWriteFailed(Exception e) {
        Toast.makeText(ActivityWriteReview.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onReviewTextChanged(OrderItem orderItem, String text, int position) {
        // Writes into the list entry at the adapter position, which is the same list the adapter
        // displays.
        orderItems.get(position).setReview(text);
    }

    @Override
    public void onRatingUpdated(OrderItem orderItem, float rating, int position) {
        // Stores the new rating on the entry at that position, where onSubmitClicked later checks
        // it.
        orderItems.get(position).setRating(rating);
    }
}
