/*
 * Robolectric tests for ActivityWishlist that write a product and a wishlist entry into the
 * Firestore instance, open the activity, and check the list, the empty-state text and the product
 * page it opens. Before each test, setUp clears Firestore, resets Auth and signs in anonymously,
 * so entries go under users/{uid}/wishlist for a fresh uid. After each write and after the
 * activity opens, the main looper is idled, which runs the queued work before the assertions read
 * views.
 */
package com.welneren.welneren.wishlist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welneren.welneren.R;
import com.welneren.welneren.productpage.ActivityProductPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityWishlistTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String uid;

    @Before
    public void setUp() {
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.getInstance().signInAnonymously();
        ShadowLooper.idleMainLooper();
        // The uid is read only after the looper is idled, and it names the users document whose
        // wishlist subcollection the tests fill.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * setup() takes the activity through create, start and resume, and the looper is then idled so
     * the list's load has run before a test reads views.
     */
    private ActivityWishlist open() {
        ActivityWishlist activity = Robolectric.buildActivity(ActivityWishlist.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void listsStoredProductsAndOpensOne() {
        Map<String, Object> product = new HashMap<>();
        product.put("name", "Rose Cake");
        product.put("price", 499.0);
        product.put("regularPrice", 599.0);
        product.put("images", Arrays.asList("file:///none.png"));
        db.document("products/p1").set(product);
        Map<String, Object> entry = new HashMap<>();
        // The entry holds only a reference to products/p1, so the card's name, "Rose Cake", can
        // only come from following that reference.
        entry.put("productDoc", db.document("products/p1"));
        db.collection("users").document(uid).collection("wishlist").add(entry);
        ShadowLooper.idleMainLooper();

        ActivityWishlist activity = open();
        RecyclerView list = activity.findViewById(R.id.wishlist_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("Rose Cake", ((TextView) card.findViewById(R.id.card_catalog_tv_product_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.wishlist_empty_tv).getVisibility());

        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityProductPage.class.getName(), next.getComponent().getClassName());
        assertEquals("products/p1", next.getStringExtra("itemReference"));
    }

    @Test
    public void emptyWishlistSaysSo() {
        // Nothing is written for this fresh uid, so the adapter holds zero items and the
        // empty-state text is visible.
        ActivityWishlist activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wishlist_empty_tv).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.wishlist_recycler_view)).getAdapter().getItemCount());
    }
}
