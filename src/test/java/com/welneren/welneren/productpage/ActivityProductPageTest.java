/*
 * Drives the product screen under Robolectric against in-memory Firebase instances. Each test
 * seeds Firestore documents and shared preferences, opens the page with an itemReference extra,
 * taps views, then checks the rendered text, the started intents and the documents written back.
 * Firebase callbacks and listeners run only when the main looper is idled, so every helper that
 * writes, reads, opens a page or clicks idles before it returns. setUp signs in anonymously and
 * stores a chocolate cake with two weights and two images, which most tests open.
 */
package com.welneren.welneren.productpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.varunest.sparkbutton.SparkButton;
import app.addon.AddonPopupFragment;
import com.welneren.welneren.R;
import com.welneren.welneren.auth.ActivityLogin;
import com.welneren.welneren.cart.ActivityCart;
import com.welneren.welneren.pincode.ActivityPincodeSearch;
import com.welneren.welneren.review.ActivityReviewDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ActivityProductPageTest {
    /**
     * Firestore path of the cake seeded in setUp; it is both the page opened most often and the
     * productRef expected in cart entries.
     */
    private static final String CAKE = "products/cake";
    /**
     * Order matters: text() joins these in this order, so the asserted strings read selling price,
     * then regular price, then discount label.
     */
    private static final int[] PRICES = {R.id.tv_productPrice, R.id.tv_regularPrice, R.id.tv_regularDiscount};
    /**
     * Every seeding and reading helper resolves its paths through this one handle.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Set in setUp from the anonymous sign-in; the cart and wishlist helpers read under
     * users/<uid>.
     */
    private String uid;

    @Before
    public void setUp() {
        // The resets come before sign-in so each test starts with no documents, user or stored
        // files; otherwise counters such as viewsCount and cartAddedCount would carry over from
        // earlier tests.
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        FirebaseStorage.resetForTests();
        FirebaseAuth.getInstance().signInAnonymously();
        // Sign-in completes only on idle, so getCurrentUser() on the next line would be null
        // without this step.
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The first weight repeats the default 450/500 prices, so the page starts at 450 whether
        // it reads the top-level price or the first weight.
        Map<String, Object> cake = product("Choco Cake", "cakes", "chocolate");
        cake.putAll(Map.of("sku", "CK-1", "description", "Rich", "images", List.of("file:///a.jpg", "file:///b.jpg"),
                "ratingsAverage", 4.5, "ratingsCountTotal", 12, "details", Map.of("Ingredients", List.of("Flour", "Cocoa")),
                "weights", List.of(Map.of("weight", "0.5 Kg", "price", 450, "regularPrice", 500),
                        Map.of("weight", "1 Kg", "price", 850, "regularPrice", 1000))));
        set(CAKE, cake);
    }

    /**
     * Returned as a HashMap because Map.of results are immutable, and setUp merges extra fields
     * into it; Map.of also caps at ten pairs.
     */
    private static Map<String, Object> product(String name, String category, String subCategory) {
        return new HashMap<>(Map.of("name", name, "category", category, "subCategory", subCategory, "price", 450,
                "regularPrice", 500, "images", List.of("file:///" + name + ".jpg"), "randomId", "~"));
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the Firestore, Auth and
        // Storage results are delivered in these tests.
        ShadowLooper.idleMainLooper();
    }

    private void set(String path, Map<String, ?> data) {
        // Idling after the write makes sure the data is stored before a page is opened or a read
        // is made.
        db.document(path).set(data);
        idle();
    }

    private DocumentSnapshot doc(String path) {
        // A one-slot array because the lambda can capture only effectively final locals; the slot
        // stays null if the get did not succeed while idling.
        DocumentSnapshot[] out = new DocumentSnapshot[1];
        db.document(path).get().addOnSuccessListener(d -> out[0] = d);
        idle();
        return out[0];
    }

    /**
     * Reads users/<uid>/<collection>; if the query fails, the result is an empty list rather than
     * an error.
     */
    private List<DocumentSnapshot> list(String collection) {
        List<DocumentSnapshot> out = new ArrayList<>();
        db.collection("users/" + uid + "/" + collection).get().addOnSuccessListener(q -> out.addAll(q.getDocuments()));
        idle();
        return out;
    }

    private ActivityProductPage open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductPage.class).putExtra("itemReference", path);
        // setup() takes the activity through create, start and resume, and the idle that follows
        // lets its Firestore loads fill the views.
        ActivityProductPage page = Robolectric.buildActivity(ActivityProductPage.class, intent).setup().get();
        idle();
        return page;
    }

    /** What the pincode search saved last, and whether add to cart was tapped before. */
    private static void saved(String status, boolean tappedBefore) {
        // commit() writes synchronously, so a page opened on the very next line already sees these
        // values. The "isCompatible" flag holds tappedBefore; with false, the next add-to-cart
        // behaves as the first (cart emptied, addon popup shown).
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPincodeSearch", 0).edit().putString("delivery_status", status)
                .putString("pincode", "110001").putString("city", "Delhi").putString("state", "DL").putString("formatted_address", "Delhi 110001").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivityProductPage", 0).edit().putBoolean("isCompatible", tappedBefore).commit();
    }

    private static void click(View root, int id) {
        // The click's Firestore writes and reads are delivered by the idle that follows.
        root.findViewById(id).performClick();
        idle();
    }

    private static View item(View recycler, int position) {
        // Works only for positions that are already bound: findViewHolderForAdapterPosition
        // returns null otherwise, and this line would throw.
        return ((RecyclerView) recycler).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        // Joins the texts with " | ". For example, the name and SKU views give "Choco Cake | SKU:
        // CK-1".
        for (int id : ids) out.append(out.length() > 0 ? " | " : "").append(((TextView) root.findViewById(id)).getText());
        return out.toString();
    }

    private static View root(Activity a) {
        // The decor view holds the whole window, so views added outside the content layout, such
        // as the snackbar text, can be found.
        return a.getWindow().getDecorView();
    }

    private static Intent started(Activity a, Class<?> screen) {
        // Removes the next started intent from the shadow's queue, so each call checks a later
        // launch. If nothing was started, the next line throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheDetailsAndTheChosenWeightsPricesCountsAViewAndHidesTheUnfilledAd() {
        View page = root(open(CAKE));
        // The rating count comes from ratingsCountTotal (12), not from the reviews subcollection,
        // which is empty here.
        assertEquals("Choco Cake | SKU: CK-1 | Rich | 4.5 | 12 reviews", text(page, R.id.tv_productName, R.id.tv_productSKU,
                R.id.activity_productpage_tv_desp, R.id.activity_productpage_tv_avg_rating, R.id.activity_productpage_tv_product_raring_count));
        // Discount worked out: (500 - 450) / 500 = 10% off, and the regular price gets the rupee
        // prefix while the selling price does not.
        assertEquals("450 | ₹ 500 | 10% off", text(page, PRICES));
        ViewGroup details = page.findViewById(R.id.ll_dynamicDetailValue);
        assertEquals("Ingredients", ((TextView) details.getChildAt(0)).getText().toString());
        // Children are the "Ingredients" heading followed by one bulleted line per list item, so
        // "Cocoa", the second ingredient, sits at index 2.
        assertEquals("• Cocoa", ((TextView) details.getChildAt(2)).getText().toString());
        // One pager page per entry of the images list, which holds two URLs.
        assertEquals(2, ((ViewPager2) page.findViewById(R.id.viewPager)).getAdapter().getItemCount());
        // The tab indicator is shown for the two-image cake; the single-image rose below leaves it
        // INVISIBLE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.into_tab_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.nativeTemplateView).getVisibility());
        // Opening the page counts one view: the field is absent at seed time and reads 1
        // afterward.
        assertEquals(1L, (long) doc(CAKE).getLong("viewsCount"));

        // Tapping the second weight card switches all three price views to that weight: (1000 -
        // 850) / 1000 = 15% off.
        click(item(page.findViewById(R.id.weight_item_recyclerView), 1), R.id.weight_item_cardview);
        assertEquals("850 | ₹ 1000 | 15% off", text(page, PRICES));
        set("products/rose", product("Rose", "flowers", "roses"));
        assertEquals(View.INVISIBLE, open("products/rose").findViewById(R.id.into_tab_layout).getVisibility());
    }

    @Test
    public void egglessAddsFiftyToBothPricesAlsoAfterAWeightChange() {
        View page = root(open(CAKE));
        // Eggless adds 50 to both prices: 450 becomes 500 and 500 becomes 550, and 50 / 550 ≈ 9.1%
        // shows as 9% off.
        click(page, R.id.type_item_eggless);
        assertEquals("500 | ₹ 550 | 9% off", text(page, PRICES));
        click(item(page.findViewById(R.id.weight_item_recyclerView), 1), R.id.weight_item_cardview);
        // The surcharge holds across a weight change: 850 + 50 = 900, 1000 + 50 = 1050, and 150 /
        // 1050 ≈ 14.3% shows as 14% off.
        assertEquals("900 | ₹ 1050 | 14% off", text(page, PRICES));
        // Tapping the eggless label toggles eggless off again and restores the plain 1 Kg prices.
        click(page, R.id.type_item_eggless_tv);
        assertEquals("850 | ₹ 1000 | 15% off", text(page, PRICES));
    }

    @Test
    public void pincodeSearchResultIsShownAndTheLastOneRestored() {
        ActivityProductPage page = open(CAKE);
        int pin = R.id.activity_productpage_tv_default_pincode;
        assertEquals("Select delivery pincode", text(root(page), pin));
        click(root(page), pin);
        // Tapping the pincode line launches the pincode search; the same intent is then used to
        // hand results back.
        Intent search = started(page, ActivityPincodeSearch.class);
        Intent result = new Intent().putExtra("formatted_address", "Delhi 110001");
        // A "possible" result shows only the formatted address.
        shadowOf(page).receiveResult(search, Activity.RESULT_OK, result.putExtra("delivery_status", "possible"));
        assertEquals("Delhi 110001", text(root(page), pin));
        // putExtra replaces the earlier delivery_status on the same result intent, so this
        // delivery reports "not-possible" and prefixes a warning line.
        shadowOf(page).receiveResult(search, Activity.RESULT_OK, result.putExtra("delivery_status", "not-possible"));
        assertEquals("Delivery is not available at this pincode.\nDelhi 110001", text(root(page), pin));

        // A fresh page restores the address and status from the ActivityPincodeSearch preferences,
        // without any search result.
        saved("possible", true);
        assertEquals("Delhi 110001", text(root(open(CAKE)), pin));
        saved("not-possible", true);
        assertTrue(text(root(open(CAKE)), pin).startsWith("Delivery is not available"));
    }

    @Test
    public void photoCakeUploadsThePickedPhotoOrShowsRetry() {
        set("products/photo", product("Photo Cake", "cakes", "photocake"));
        ActivityProductPage page = open("products/photo");
        // The upload card appears only for this product, whose subCategory is photocake; the cake
        // seeded in setUp has chocolate.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cv_upload_photo).getVisibility());
        click(root(page), R.id.cv_upload_photo);
        Intent pick = shadowOf(page).getNextStartedActivity();
        Intent picked = new Intent().setData(Uri.parse("file:///photo.jpg"));
        // With Storage offline the upload fails, and the upload label turns into a retry prompt.
        FirebaseStorage.setOfflineForTests(true);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        assertEquals("Upload failed, tap to try again", text(root(page), R.id.tv_upload_photo));

        FirebaseStorage.setOfflineForTests(false);
        // Delivering the same pick again retries the upload, and this time it succeeds.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        assertEquals("Upload successful, tap to change", text(root(page), R.id.tv_upload_photo));
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_productpage_rl_photocake).getVisibility());
        // The photo is stored at photoCakes/<uid>.jpg; getDownloadUrl succeeds only if that object
        // exists.
        var stored = FirebaseStorage.getInstance().getReference().child("photoCakes/" + uid + ".jpg").getDownloadUrl();
        idle();
        assertTrue(stored.isSuccessful());
    }

    @Test
    public void firstAddToCartEmptiesTheCartAddsTheItemAndOpensTheAddonPopup() {
        set("users/" + uid + "/cart/old", Map.of("pincode", "400001"));
        // With tappedBefore false, this add counts as the first one, so the stale cart entry with
        // pincode 400001 must be removed.
        saved("possible", false);
        ActivityProductPage page = open(CAKE);
        click(item(page.findViewById(R.id.weight_item_recyclerView), 1), R.id.weight_item_cardview);
        click(root(page), R.id.type_item_eggless);
        ((TextView) page.findViewById(R.id.et_cakeMessage)).setText("Happy birthday");
        click(root(page), R.id.addtoCart_btn);

        // The price is stored as the string "900", i.e. the 1 Kg price 850 plus the 50 eggless
        // surcharge. The address fields come from the saved pincode preferences.
        Map<String, Object> entry = new HashMap<>(Map.of("price", "900", "productRef", CAKE, "pincode", "110001", "city", "Delhi",
                "state", "DL", "formatted_address", "Delhi 110001", "type", "Eggless", "weight", "1 Kg", "message", "Happy birthday"));
        // Map.of takes at most ten pairs, so the last two expected fields are merged in
        // separately.
        entry.putAll(Map.of("name", "Choco Cake", "url", "file:///a.jpg"));
        // The whole document is compared, so any extra or missing field, or a leftover old entry,
        // fails the test.
        assertEquals(List.of(entry), list("cart").stream().map(DocumentSnapshot::getData).collect(Collectors.toList()));
        // The product's cartAddedCount goes up by one for the add.
        assertEquals(1L, (long) doc(CAKE).getLong("cartAddedCount"));
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("AddonPopup") instanceof DialogFragment);
    }

    @Test
    public void addToCartRulesOfPincodePhotoAndCartPincode() {
        // With delivery "not-possible", add to cart stops at a snackbar and writes nothing.
        saved("not-possible", false);
        View view = root(open(CAKE));
        click(view, R.id.addtoCart_btn);
        // The snackbar text view comes from the Material library's id.
        assertEquals("Please Select Delivery Location", text(view, com.google.android.material.R.id.snackbar_text));
        set("products/photo", product("Photo Cake", "cakes", "photocake"));
        saved("possible", true);
        view = root(open("products/photo"));
        // The photo-cake page is tapped on its other add-to-cart view; with no photo uploaded it
        // shows a snackbar.
        click(view, R.id.activity_productpage_ll_addToCart);
        assertEquals("Please Upload Photo", text(view, com.google.android.material.R.id.snackbar_text));
        // Neither refusal above wrote a cart entry.
        assertTrue(list("cart").isEmpty());

        saved("possible", false);
        ActivityProductPage page = open(CAKE);
        click(root(page), R.id.addtoCart_btn);
        // Without a weight tap, the first weight (0.5 Kg) is the one added.
        assertEquals("0.5 Kg", list("cart").get(0).getString("weight"));
        click(root(page), R.id.addtoCart_btn);
        // After the first add, a second add of the same product appends a new entry instead of
        // emptying the cart.
        assertEquals(2, list("cart").size());
        // The updates are not awaited here; the idle inside the next click applies them before the
        // page checks the cart.
        for (DocumentSnapshot d : list("cart")) d.getReference().update("pincode", "400001");
        click(root(page), R.id.addtoCart_btn);
        // A cart whose pincode differs from the selected one makes the next add ask first.
        // android.R.id.button1 is the positive button, and confirming leaves only the new 110001
        // entry.
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE), android.R.id.button1);
        assertEquals(List.of("110001"), list("cart").stream().map(d -> d.getString("pincode")).collect(Collectors.toList()));

        set("products/card", product("Greeting Card", "addons", "cards"));
        // A product in the addons category goes straight to the cart screen, with no addon popup.
        page = open("products/card");
        click(root(page), R.id.addtoCart_btn);
        started(page, ActivityCart.class);
    }

    @Test
    public void addonPopupAddsAnAddonAndContinuesToTheCart() {
        set("products/candle", product("Candle", "addons", "candles"));
        set("products/card", product("Greeting Card", "addons", "cards"));
        // These update calls are applied by the idle in saved/open. The different counts set the
        // popup order checked below.
        db.document("products/candle").update("cartAddedCount", 1);
        db.document("products/card").update("cartAddedCount", 5);
        saved("possible", false);
        ActivityProductPage page = open(CAKE);
        click(root(page), R.id.addtoCart_btn);
        View popup = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("AddonPopup")).requireView();
        View addons = popup.findViewById(R.id.addon_popup_recycler);
        // Both addon products are listed, and the card with the higher cartAddedCount (5) comes
        // first, at position 0.
        assertEquals(2, ((RecyclerView) addons).getAdapter().getItemCount());
        // The addon row shows its own discount, (500 - 450) / 500 = 10% off.
        assertEquals("Greeting Card | 10% off", text(item(addons, 0), R.id.card_catalog_tv_product_name, R.id.card_catalog_tv_regular_discount));

        // When the write is rejected, the row's add shows a toast.
        FirebaseFirestore.setWritesDeniedForTests(true);
        click(item(addons, 1), R.id.ll_addToCart);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        FirebaseFirestore.setWritesDeniedForTests(false);
        click(item(addons, 0), R.id.ll_addToCart);
        // The addon entry takes its pincode (110001) from the saved pincode preferences.
        assertTrue(list("cart").stream().anyMatch(d -> "products/card".equals(d.getString("productRef")) && "110001".equals(d.getString("pincode"))));
        // After a successful add the row reads "Added", and the dismiss button turns into
        // "Continue", which opens the cart.
        assertEquals("Added", text(item(addons, 0), R.id.tv_addToCart));
        assertEquals("Continue", text(popup, R.id.tv_no_thanks));
        click(popup, R.id.tv_no_thanks);
        started(page, ActivityCart.class);
    }

    private static DialogFragment popup(ActivityProductPage page) {
        // Shows the popup directly with an empty argument bundle, skipping the add-to-cart flow,
        // and finds it again by the "AddonPopup" tag.
        AddonPopupFragment.showAddonPopup(page.getSupportFragmentManager(), new Bundle());
        idle();
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("AddonPopup");
    }

    @Test
    public void addonPopupShowsALoadFailureAndOutlivesAnAddThatEndsAfterItCloses() {
        set("products/card", product("Greeting Card", "addons", "cards"));
        db.document("products/card").update("cartAddedCount", 1);
        ActivityProductPage page = open(CAKE);
        // With Firestore offline the addon load fails: the progress overlay is hidden and an error
        // toast is shown.
        FirebaseFirestore.setOfflineForTests(true);
        DialogFragment failed = popup(page);
        assertEquals(View.GONE, failed.requireView().findViewById(R.id.progress_overlay).getVisibility());
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        failed.dismiss();
        FirebaseFirestore.setOfflineForTests(false);
        // Each pass taps add and dismisses the popup before the write result is delivered. The
        // first pass's write is allowed and the second is denied, so exactly one cart entry must
        // remain and neither late callback may fail on the closed popup.
        for (boolean denied : new boolean[] {false, true}) {
            DialogFragment popup = popup(page);
            FirebaseFirestore.setWritesDeniedForTests(denied);
            item(popup.requireView().findViewById(R.id.addon_popup_recycler), 0).findViewById(R.id.ll_addToCart).performClick();
            popup.dismiss();
            // Finishes the dismissal before the idle delivers the pending write result.
            page.getSupportFragmentManager().executePendingTransactions();
            idle();
        }
        assertEquals(1, list("cart").size());
    }

    @Test
    public void wishlistHeartAddsAndRemovesTheProduct() {
        SparkButton heart = open(CAKE).findViewById(R.id.sb_addToWishlist);
        // A checked heart writes a wishlist entry whose productDoc field is a reference to the
        // product.
        heart.performClick();
        idle();
        DocumentSnapshot entry = list("wishlist").get(0);
        assertEquals(CAKE, entry.getDocumentReference("productDoc").getPath());

        heart = open(CAKE).findViewById(R.id.sb_addToWishlist);
        // A fresh page restores the heart's checked state from the stored entry.
        assertTrue(heart.isChecked());
        heart.performClick();
        idle();
        // Unchecking deletes the entry document, so a read of it returns no data.
        assertNull(doc(entry.getReference().getPath()).getData());

        heart = open(CAKE).findViewById(R.id.sb_addToWishlist);
        heart.performClick();
        // Two taps before any idle must end with one entry and a checked heart.
        heart.performClick();
        idle();
        assertEquals(1, list("wishlist").size());
        assertTrue(heart.isChecked());
    }

    @Test
    public void signedOutUserIsSentToLoginByAddToCartAndTheHeart() {
        // Signing out before the page opens leaves no current user for add to cart or the
        // wishlist.
        FirebaseAuth.getInstance().signOut();
        saved("possible", true);
        ActivityProductPage page = open(CAKE);
        click(root(page), R.id.addtoCart_btn);
        started(page, ActivityLogin.class);
        SparkButton heart = page.findViewById(R.id.sb_addToWishlist);
        heart.performClick();
        idle();
        started(page, ActivityLogin.class);
        // The heart does not stay checked for a signed-out user.
        assertFalse(heart.isChecked());
    }

    @Test
    public void badgeListenersAreNotPiledUpAndEndWithThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductPage.class).putExtra("itemReference", CAKE);
        ActivityController<ActivityProductPage> page = Robolectric.buildActivity(ActivityProductPage.class, intent).setup();
        idle();
        // A set-up page keeps two Firestore listeners, and pausing then resuming must not register
        // more.
        assertEquals(2, FirebaseFirestore.listenerCountForTests());
        page.pause().resume();
        idle();
        assertEquals(2, FirebaseFirestore.listenerCountForTests());
        page.pause().stop().destroy();
        // Destroying the page removes both listeners.
        assertEquals(0, FirebaseFirestore.listenerCountForTests());
    }

    @Test
    public void showsTheThreeNewestReviewsOrHidesTheSection() {
        // With no reviews in the subcollection, the rating section is hidden.
        assertEquals(View.GONE, open(CAKE).findViewById(R.id.activity_productpage_ll_rating).getVisibility());
        for (int i = 1; i <= 4; i++) {
            set(CAKE + "/reviews/r" + i, Map.of("name", "User " + i, "rating", 4, "timestamp", new Timestamp(new Date(i * 86400000L))));
        }
        // r1 to r4 are timestamped on days 1 to 4 after the epoch, so r4 is the newest.
        ActivityProductPage page = open(CAKE);
        View reviews = page.findViewById(R.id.recycler_view_review_product);
        // Only three of the four reviews are listed, newest first, so "User 4" is at position 0.
        assertEquals(3, ((RecyclerView) reviews).getAdapter().getItemCount());
        assertEquals("User 4", text(item(reviews, 0), R.id.tv_name));
        click(root(page), R.id.tv_ratings_and_reviews);
        // The reviews link opens the details screen with this product's path as productRef.
        assertEquals(CAKE, started(page, ActivityReviewDetails.class).getStringExtra("productRef"));
    }

    @Test
    public void similarAndAlsoLikeRowsOpenTheTappedProduct() {
        set("products/vanilla", product("Vanilla Cake", "cakes", "chocolate"));
        set("products/fruit", product("Fruit Cake", "cakes", "fruit"));
        set("products/rose", product("Rose", "flowers", "chocolate"));
        ActivityProductPage page = open(CAKE);
        // Each row lists the three other seeded products: vanilla, fruit and rose.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.activity_productpage_rv_similar)).getAdapter().getItemCount());
        View ymal = page.findViewById(R.id.activity_productpage_rv_ymal);
        assertEquals(3, ((RecyclerView) ymal).getAdapter().getItemCount());
        click(item(ymal, 1), R.id.card_catalog_cv_main);
        // The tapped card opens another product page, with that product's path as itemReference.
        assertEquals("products/fruit", started(page, ActivityProductPage.class).getStringExtra("itemReference"));
    }

    @Test
    public void countdownRunsUntilEightPmAndThenAsksToOrderBefore() {
        TimeZone before = TimeZone.getDefault();
        // The current UTC hour; the time zone chosen below makes the local hour equal the target
        // hour.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        try {
            for (int localHour : new int[] {10, 21}) {
                // Java's % can be negative, so 24 is added before reducing again. For example, at
                // UTC hour 15 a target of 10 gives (-5 % 24 + 24) % 24 = 19, written below as
                // GMT-5.
                int offset = ((localHour - utcHour) % 24 + 24) % 24;
                // Offsets above 12 are turned into negative ones, and %+d always writes a sign,
                // giving names such as "GMT-5" or "GMT+6".
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
                String timer = text(root(open(CAKE)), R.id.activity_productpage_tv_timer);
                // At 10 local time a countdown is shown; at 21, after 8 pm, the fixed "order
                // before" message is shown instead.
                assertTrue(timer, localHour == 10 ? timer.matches(" \\d\\d hrs: \\d\\d min: \\d\\d sec left for today's delivery")
                        : timer.equals("Order before 8 pm for today's delivery"));
            }
        } finally {
            // Restores the JVM-wide default zone so that later tests are not run in a shifted
            // zone.
            TimeZone.setDefault(before);
        }
    }
}
