/*
 * Exercises the review details and write-review screens against in-memory Firebase. setUp signs in
 * an email account named Ann and seeds order o1 with two items, for products p1 and p2. The
 * details tests check the rating summary, star percentages and paged review list. The write tests
 * check that every item needs a rating, that new reviews are created and linked back through each
 * item's ratingDoc, and that reviews already linked are rewritten in place.
 */
package com.welneren.welneren.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.welneren.welneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * items ends with a slash so that item ids can be appended, as in items + "i1".
     */
    private String uid, items;

    @Before
    public void setUp() throws Exception {
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        // The account's display name, "Ann", is what later shows up as the reviewer name.
        FirebaseAuth.addAccountForTests("ann@example.com", "secret", "Ann");
        FirebaseAuth.getInstance().signInWithCredential(EmailAuthProvider.getCredential("ann@example.com", "secret"));
        // Sign-in completes only on idle; getCurrentUser() would be null before it.
        ShadowLooper.idleMainLooper();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        items = "users/" + uid + "/orders/o1/items/";
        db.document(items + "i1").set(Map.of("name", "Cake", "productRef", "products/p1"));
        db.document(items + "i2").set(Map.of("name", "Roses", "productRef", "products/p2"));
        // The order items must be stored before the write-review screen loads them.
        ShadowLooper.idleMainLooper();
    }

    private static ActivityReviewDetails details() {
        // Only p1's reviews are shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReviewDetails.class)
                .putExtra("productRef", "products/p1");
        ActivityReviewDetails activity = Robolectric.buildActivity(ActivityReviewDetails.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private ActivityWriteReview writeReview() {
        // The screen lists the items of order o1 for the given user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWriteReview.class)
                .putExtra("orderId", "o1").putExtra("userId", uid);
        ActivityWriteReview activity = Robolectric.buildActivity(ActivityWriteReview.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void reviewDetailsShowSummaryAndPagesReviews() {
        // Percentages are star count over the 25-review total: 10 → 40, 5 → 20, 3 → 12, 2 → 8.
        db.document("products/p1").set(Map.of("ratingsAverage", 4.5, "ratingsCountTotal", 25,
                "ratingsCount5Star", 10, "ratingsCount4Star", 5, "ratingsCount3Star", 5,
                "ratingsCount2Star", 3, "ratingsCount1Star", 2));
        for (int i = 1; i <= 25; i++) {
            db.collection("products/p1/reviews").add(Map.of("name", "User " + i, "review", "Nice " + i,
                    "rating", 4, "timestamp", new Timestamp(1700000000L + i, 0)));
        }
        ShadowLooper.idleMainLooper();
        ActivityReviewDetails activity = details();

        assertEquals("4.5", ((TextView) activity.findViewById(R.id.tv_reviews_avgRating)).getText().toString());
        assertEquals("25 Reviews", ((TextView) activity.findViewById(R.id.tv_reviews_count)).getText().toString());
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.rb_reviews_ratingBar)).getRating(), 0.01f);
        int[] bars = {R.id.pb_reviews_5, R.id.pb_reviews_4, R.id.pb_reviews_3, R.id.pb_reviews_2, R.id.pb_reviews_1};
        int[] percents = {40, 20, 20, 12, 8};
        for (int i = 0; i < 5; i++) {
            assertEquals(percents[i], ((ProgressBar) activity.findViewById(bars[i])).getProgress());
        }

        RecyclerView rv = activity.findViewById(R.id.recycler_view_review_product);
        // The first page holds 20 reviews.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("User 25", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        View loadMore = activity.findViewById(R.id.btn_load_more_reviews);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        ShadowLooper.idleMainLooper();
        // The next page brings the remaining five, and the button stays visible.
        assertEquals(25, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        ShadowLooper.idleMainLooper();
        // Only the empty page that follows hides the button; the count stays at 25.
        assertEquals(25, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    @Test
    public void reviewDetailsOfAProductWithNoRatingsYetShowZeros() {
        // With no average or total set, the summary reads zero. The 5-star bar shows 0 even though
        // a 5-star count exists.
        db.document("products/p1").set(Map.of("name", "Cake", "ratingsCount5Star", 1));
        ActivityReviewDetails activity = details();
        assertEquals("0.0", ((TextView) activity.findViewById(R.id.tv_reviews_avgRating)).getText().toString());
        assertEquals("0 Reviews", ((TextView) activity.findViewById(R.id.tv_reviews_count)).getText().toString());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.pb_reviews_5)).getProgress());
    }

    @Test
    public void writeReviewNeedsEveryRatingThenCreatesAndLinksReviews() {
        ActivityWriteReview activity = writeReview();
        RecyclerView rv = activity.findViewById(R.id.rv_items);
        // Both items are bound rows, so getChildAt can reach them directly.
        assertEquals(2, rv.getChildCount());
        assertEquals("Cake", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
        View submit = activity.findViewById(R.id.tv_submitRating);

        ((RatingBar) rv.getChildAt(0).findViewById(R.id.rb_item_rating)).setRating(4);
        // Only the first item has a rating, so submitting is refused with a toast.
        submit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please Provide Rating", ShadowToast.getTextOfLatestToast());

        ((RatingBar) rv.getChildAt(1).findViewById(R.id.rb_item_rating)).setRating(5);
        ((EditText) rv.getChildAt(0).findViewById(R.id.et_item_review)).setText("Lovely");
        // With both rated, the review text stays optional: only the first item has any.
        submit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Review Submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        Task<QuerySnapshot> p1 = db.collection("products/p1/reviews").get(), p2 = db.collection("products/p2/reviews").get();
        Task<DocumentSnapshot> item = db.document(items + "i1").get();
        ShadowLooper.idleMainLooper();
        // Each rated item gets a new review under its product; p1's holds the 4 stars and text as
        // written.
        DocumentSnapshot review = p1.getResult().getDocuments().get(0);
        assertEquals(4.0, review.getDouble("rating"), 0.0);
        assertEquals("Lovely", review.getString("review"));
        // The name comes from the signed-in account, and the user, order and order-item paths are
        // stored alongside.
        assertEquals("Ann", review.getString("name"));
        assertEquals(uid, review.getString("userId"));
        assertEquals("o1", review.getString("orderId"));
        assertEquals(items + "i1", review.getString("orderItemDoc"));
        assertTrue(review.getTimestamp("timestamp") != null);
        assertEquals(1, p2.getResult().size());
        // The order item links back to the new review through ratingDoc.
        assertEquals(review.getReference().getPath(), item.getResult().getString("ratingDoc"));
    }

    @Test
    public void writeReviewUpdatesTheLinkedItemAndCreatesAReviewForTheOther() {
        // Item i1 is already linked to an existing 3-star review. Only i2's bar is set below, so
        // i1's prefilled rating is enough to pass the check.
        db.document("products/p1/reviews/r1").set(Map.of("rating", 3, "userId", uid));
        db.document(items + "i1").update("ratingDoc", "products/p1/reviews/r1");
        ActivityWriteReview activity = writeReview();
        RecyclerView rv = activity.findViewById(R.id.rv_items);
        ((RatingBar) rv.getChildAt(1).findViewById(R.id.rb_item_rating)).setRating(5);
        activity.findViewById(R.id.tv_submitRating).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        Task<QuerySnapshot> p1 = db.collection("products/p1/reviews").get(), p2 = db.collection("products/p2/reviews").get();
        Task<DocumentSnapshot> item = db.document(items + "i2").get();
        ShadowLooper.idleMainLooper();
        // The linked review r1 is rewritten and now carries the account name.
        assertEquals("Ann", p1.getResult().getDocuments().get(0).getString("name"));
        // The unlinked item gets a new review, which its ratingDoc then points to.
        assertEquals(5.0, p2.getResult().getDocuments().get(0).getDouble("rating"), 0.0);
        assertEquals(p2.getResult().getDocuments().get(0).getReference().getPath(), item.getResult().getString("ratingDoc"));
    }

    @Test
    public void writeReviewShowsAndRewritesLinkedReviews() {
        db.document("products/p1/reviews/r1").set(Map.of("rating", 3, "review", "Ok", "userId", uid));
        db.document("products/p2/reviews/r2").set(Map.of("rating", 2, "userId", uid));
        db.document(items + "i1").update("ratingDoc", "products/p1/reviews/r1");
        db.document(items + "i2").update("ratingDoc", "products/p2/reviews/r2");
        ActivityWriteReview activity = writeReview();
        RecyclerView rv = activity.findViewById(R.id.rv_items);
        RatingBar first = rv.getChildAt(0).findViewById(R.id.rb_item_rating);
        // Both rating and text are prefilled from the linked review.
        assertEquals(3f, first.getRating(), 0f);
        assertEquals("Ok", ((EditText) rv.getChildAt(0).findViewById(R.id.et_item_review)).getText().toString());

        first.setRating(5);
        activity.findViewById(R.id.tv_submitRating).performClick();
        ShadowLooper.idleMainLooper();
        // With every item already linked, submitting reports an update rather than a submission.
        assertEquals("Review Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Task<QuerySnapshot> task = db.collection("products/p1/reviews").get();
        ShadowLooper.idleMainLooper();
        QuerySnapshot reviews = task.getResult();
        // Still one review under p1: the linked review is rewritten in place, not added again.
        assertEquals(1, reviews.size());
        assertEquals(5.0, reviews.getDocuments().get(0).getDouble("rating"), 0.0);
        assertEquals("Ann", reviews.getDocuments().get(0).getString("name"));
    }
}
