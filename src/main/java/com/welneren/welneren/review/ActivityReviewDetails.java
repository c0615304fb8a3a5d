/*
 * Shows a product's rating summary and its reviews, newest first, with paging through a "load
 * more" button. onCreate runs initViews first, because that sets the Firestore instance,
 * productRef and the adapter that the two loads rely on. The first page holds 20 reviews and each
 * later page holds 10. Each page continues after the last document seen, through nextReviewQuery,
 * and new reviews are appended to the list the adapter shows.
 */
package com.welneren.welneren.review;

import models.Review;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.addon.ReviewAdapter;

public class ActivityReviewDetails extends AppCompatActivity {
    private ArrayList<Review> reviews;
    private String productRef;
    private FirebaseFirestore firestore;
    /**
     * reviewQuery is the ordered base query without a limit. nextReviewQuery is that query resumed
     * after the last loaded document, limited to 10.
     */
    private Query reviewQuery, nextReviewQuery;
    private ReviewAdapter reviewAdapter;
    private View progressOverlay;
    private Button loadMoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_details);

        initViews();
        loadRatingSummary();
        loadReviews();
    }

    private void loadReviews() {
        // productRef is a full document path, so the reviews subcollection sits directly under the
        // product document.
        reviewQuery = firestore.document(productRef).collection("reviews").orderBy("timestamp", Query.Direction.DESCENDING);
        reviewQuery.limit(20)
                .get().addOnSuccessListener(snapshot -> onReviewsLoaded(snapshot));
    }

    private void loadReviewsPage(Query nextPageQuery) {
        nextPageQuery.get().addOnSuccessListener(snapshot -> onMoreReviewsLoaded(snapshot));
    }

    private int calculatePercent(Double starCount, Double totalCount) {
        // Example: 30 of 120 ratings gives 25.0, so 25. Fractions are truncated, not rounded. A
        // product with no ratings yet may lack either count, which counts as 0%.
        if (starCount == null || totalCount == null) return 0;
        // A total of 0 gives NaN or infinity here; the int cast turns NaN into 0 and positive
        // infinity into Integer.MAX_VALUE.
        float ratingFloat = (float) (starCount * 100.0 / totalCount);
        return (int) ratingFloat;
    }

    private void loadRatingSummary() {
        firestore.document(productRef).get()
                .addOnSuccessListener(snapshot -> showRatingSummary(snapshot));
    }

    private void onReviewsLoaded(QuerySnapshot snapshot) {
        if (!snapshot.isEmpty()) {
            // The cursor is built only from a non-empty page, because an empty snapshot has no
            // last document.
            DocumentSnapshot lastVisible = snapshot.getDocuments().get(snapshot.size() - 1);
            nextReviewQuery = reviewQuery.startAfter(lastVisible).limit(10);
        }

        // The button appears only when the first page came back full. With exactly 20 reviews it
        // still appears, and the next page comes back empty and hides it.
        if (snapshot.size() == 20) {
            loadMoreButton.setVisibility(View.VISIBLE);
        }

        for (DocumentSnapshot doc : snapshot.getDocuments()) {
            Review review = new Review();
            review.setName(doc.getString("name"));
            review.setReview(doc.getString("review"));
            review.setTimestamp(doc.getTimestamp("timestamp"));
            review.setProfilePic(doc.getString("profilePic"));
            review.setUserId(doc.getString("userId"));
            review.setOrderId(doc.getString("orderId"));
            review.setOrderItemDoc(doc.getString("orderItemDoc"));
            Double rating = doc.getDouble("rating");

            if (rating != null) {
                review.setRating(rating.floatValue());
            }

            reviews.add(review);
            reviewAdapter.notifyDataSetChanged();
        }

        // The rating block is revealed after the first page arrives, even when that page is empty.
        findViewById(R.id.include_layout_rating).setVisibility(View.VISIBLE);
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void onMoreReviewsLoaded(QuerySnapshot snapshot) {
        // Only an empty page hides the button. A short, non-empty page leaves it visible, and the
        // following click returns empty and hides it.
        if (snapshot.isEmpty()) {
            loadMoreButton.setVisibility(View.GONE);

        } else {
            DocumentSnapshot lastVisible = snapshot.getDocuments().get(snapshot.size() - 1);
            nextReviewQuery = reviewQuery.startAfter(lastVisible).limit(10);

            for (DocumentSnapshot doc : snapshot.getDocuments()) {
                Review review = new Review();
                review.setName(doc.getString("name"));
                review.setReview(doc.getString("review"));
                review.setTimestamp(doc.getTimestamp("timestamp"));
                review.setProfilePic(doc.getString("profilePic"));
                review.setUserId(doc.getString("userId"));
                review.setOrderId(doc.getString("orderId"));
                review.setOrderItemDoc(doc.getString("orderItemDoc"));
                Double rating = doc.getDouble("rating");

                if (rating != null) {
                    review.setRating(rating.floatValue());
                }

                reviews.add(review);
                reviewAdapter.notifyDataSetChanged();
            }
        }

        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void showRatingSummary(DocumentSnapshot snapshot) {
        Double ratingAvg = snapshot.getDouble("ratingsAverage");
        Double ratingTot = snapshot.getDouble("ratingsCountTotal");
        Double rating5 = snapshot.getDouble("ratingsCount5Star");
        Double rating4 = snapshot.getDouble("ratingsCount4Star");
        Double rating3 = snapshot.getDouble("ratingsCount3Star");
        Double rating2 = snapshot.getDouble("ratingsCount2Star");
        Double rating1 = snapshot.getDouble("ratingsCount1Star");

        TextView ratingOverallTextView = findViewById(R.id.tv_reviews_avgRating);
        TextView ratingCountTextView = findViewById(R.id.tv_reviews_count);
        RatingBar ratingBar = findViewById(R.id.rb_reviews_ratingBar);

        ratingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ProgressBar progressBar5 = findViewById(R.id.pb_reviews_5);
        ProgressBar progressBar4 = findViewById(R.id.pb_reviews_4);
        ProgressBar progressBar3 = findViewById(R.id.pb_reviews_3);
        ProgressBar progressBar2 = findViewById(R.id.pb_reviews_2);
        ProgressBar progressBar1 = findViewById(R.id.pb_reviews_1);

        // The average is printed unrounded, so 4.333333 shows as "4.333333"; a missing average
        // shows "0.0".
        ratingOverallTextView.setText(ratingAvg != null ? String.valueOf(ratingAvg) : "0.0");
        // The pattern "#.#" drops a trailing zero, so a count of 42.0 reads "42 Reviews".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String ratingTotal = ratingTot != null ? decimalFormat.format(ratingTot) : "0";
        ratingCountTextView.setText(String.format("%s Reviews", ratingTotal));
        if (ratingAvg != null) {
            ratingBar.setRating(ratingAvg.floatValue());
        }

        progressBar5.setProgress(calculatePercent(rating5, ratingTot));
        progressBar4.setProgress(calculatePercent(rating4, ratingTot));
        progressBar3.setProgress(calculatePercent(rating3, ratingTot));
        progressBar2.setProgress(calculatePercent(rating2, ratingTot));
        progressBar1.setProgress(calculatePercent(rating1, ratingTot));
    }

    /**
     * nextReviewQuery is set whenever the button is visible, because the button appears only after
     * a full first page, which also builds the cursor.
     */
    private void onLoadMoreClicked(View view) {
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        loadReviewsPage(nextReviewQuery);
    }

    private void initViews() {
        progressOverlay = findViewById(R.id.progress_overlay);
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_review_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        reviews = new ArrayList<>();
        reviewAdapter = new ReviewAdapter(reviews);
        recyclerView.setAdapter(reviewAdapter);

        // Expected to be a Firestore document path; it is used as given by both loads.
        productRef = getIntent().getStringExtra("productRef");
        firestore = FirebaseFirestore.getInstance();
        loadMoreButton = findViewById(R.id.btn_load_more_reviews);
        loadMoreButton.setOnClickListener(view -> onLoadMoreClicked(view));
    }

}
