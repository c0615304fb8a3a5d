/*
 * Robolectric tests that drive the catalog screen against Firestore and Auth data seeded by the
 * test. The put, product and map helpers write documents and idle the main looper, so data is in
 * place before the activity starts. open stores the category query the screen reads, creates the
 * activity and records the first page in firstPage before any layout, then brings it to visible.
 * frames lets layout and scroll-driven paging run, and names reads every adapter item by binding a
 * fresh holder. Each test then checks query filtering, paging, sorting, card contents or the
 * toolbar badges.
 */
package com.welneren.welneren.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityCatalogTest {
    /**
     * Every helper writes through this one instance.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Card names bound right after create, before the window is laid out; open sets it and tests
     * read it to see the page that came without scrolling.
     */
    private List<String> firstPage;

    @Before
    public void setUp() {
        // Firestore, Auth and the log are reset here so listener counts, documents and ad-error
        // lines from one test do not reach the next.
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        ShadowLog.clear();
    }

    private void put(String path, Object... kv) {
        db.document(path).set(map(kv));
        // Idling after each write delivers it, and any snapshot listener it triggers, before the
        // next step runs.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a cakes product whose price is 100 + i and regular price 200 + i; for i = 12 that
     * gives 112 and 212.
     */
    private void product(int i, Object... extra) {
        List<Object> kv = new ArrayList<>(Arrays.asList("name", "Cake " + i, "price", 100.0 + i,
                "regularPrice", 200.0 + i, "images", Arrays.asList("file:///none.png"), "category", "cakes"));
        // Extras go after the defaults, and map keeps the later value for a repeated key, so an
        // extra such as "price" or "category" overrides the default.
        kv.addAll(Arrays.asList(extra));
        // The two-digit id (p01 … p41) makes the document ids sort in the same order as i.
        put(String.format("products/p%02d", i), kv.toArray());
    }

    /**
     * A null query opens the screen with no categoryDocPath extra; otherwise the query map is
     * stored at categories/c and that path is passed.
     */
    private ActivityCatalog open(Map<String, Object> query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCatalog.class);
        if (query != null) {
            put("categories/c", "query", query);
            intent.putExtra("categoryDocPath", "categories/c");
        }
        // Before the window is shown nothing is laid out, so nothing asks for a second page yet.
        ActivityController<ActivityCatalog> controller = Robolectric.buildActivity(ActivityCatalog.class, intent).create();
        // Lets the first query answer arrive so firstPage holds the first page before layout can
        // request another.
        ShadowLooper.idleMainLooper();
        firstPage = names(controller.get());
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Lets layout run (and with it the scroll listener), and the pages it asks for arrive. */
    private static void frames() {
        // Five 20 ms steps give layout, the scroll listener and any page it asks for time to
        // arrive in turn.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /**
     * Binds a new holder for every adapter position rather than reading on-screen children, so it
     * sees all items, even before layout or when they are scrolled off screen.
     */
    private static List<String> names(ActivityCatalog activity) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        CatalogAdapter adapter = (CatalogAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            names.add(((TextView) h.itemView.findViewById(R.id.card_catalog_tv_product_name)).getText().toString());
        }
        return names;
    }

    /**
     * Counts log lines under the ActivityCatalog tag that begin with the native ad failure text,
     * one per ad request that did not fill.
     */
    private static int adErrors() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActivityCatalog")) {
            if (item.msg.startsWith("Failed to load native ad")) n++;
        }
        return n;
    }

    /**
     * Reads alternating keys and values; keys must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void categoryQueryShowsFirstTenCards() {
        // Twelve cakes plus one flower; the flower must be filtered out by the category equality.
        for (int i = 1; i <= 12; i++) product(i, "ratingsAverage", 4.5, "ratingsCountTotal", 7.0);
        put("products/x", "name", "Rose", "price", 1.0, "regularPrice", 2.0, "category", "flowers",
                "images", Arrays.asList("file:///none.png"));
        ActivityCatalog activity = open(map("whereEqualTo", map("category", "cakes"), "orderBy", "price"));

        // Highest price first: Cake 12 (112) down to Cake 3 (103), ten cards, so Cake 1 and 2 are
        // not on the first page.
        assertEquals(Arrays.asList("Cake 12", "Cake 11", "Cake 10", "Cake 9", "Cake 8", "Cake 7",
                "Cake 6", "Cake 5", "Cake 4", "Cake 3"), firstPage);
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_catalog_cv_filter).getVisibility());

        // The card views exist only once layout has run, so their bound text is read after frames.
        frames();
        View card = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        TextView regular = card.findViewById(R.id.card_catalog_tv_regular_price);
        assertEquals("₹ 112", ((TextView) card.findViewById(R.id.card_catalog_tv_product_price)).getText().toString());
        assertEquals("₹ 212", regular.getText().toString());
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Matches (212 − 112) / 212 ≈ 47.2%, shown as a whole percent.
        assertEquals("47% off", ((TextView) card.findViewById(R.id.card_catalog_tv_regular_discount)).getText().toString());
        assertEquals("4.5", ((TextView) card.findViewById(R.id.card_catalog_tv_avg_rating)).getText().toString());
        assertEquals("7 Reviews", ((TextView) card.findViewById(R.id.card_catalog_tv_product_raring_count)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_rating_card_catalog).getVisibility());

        // A long press shows the product name as a toast, and a click opens the product page with
        // that product's document path.
        card.findViewById(R.id.card_catalog_cv_main).performLongClick();
        assertEquals("Cake 12", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.card_catalog_cv_main).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityProductPage.class.getName(), next.getComponent().getClassName());
        assertEquals("products/p12", next.getStringExtra("itemReference"));
    }

    @Test
    public void withoutCategoryNothingLoads() {
        product(1);
        // With no category extra there is no query, so the shimmer stays up and the filter stays
        // hidden.
        ActivityCatalog activity = open(null);
        frames();
        assertEquals(0, names(activity).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_catalog_cv_filter).getVisibility());
    }

    @Test
    public void pagesOfTenWithAnAdRequestEverySecondFullPageUntilAnEmptyPage() {
        // 41 products give four full pages of 10 and a last page of 1.
        for (int i = 1; i <= 41; i++) product(i);
        ActivityCatalog activity = open(map("orderByASC", "price"));
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        assertEquals(10, firstPage.size());
        // The first layout already reaches the half of 10 cards, so the second page comes at once.
        assertEquals(20, rv.getAdapter().getItemCount());
        // Without a scroll no further page is requested, so the count stays at 20.
        frames(); // no scroll, no page
        assertEquals(20, rv.getAdapter().getItemCount());
        // Each scroll to the last card adds one page: 30, 40, then the 1-item page makes 41, and
        // the following empty page leaves it at 41.
        for (int n : new int[]{30, 40, 41, 41}) {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            frames();
            assertEquals(n, rv.getAdapter().getItemCount());
        }
        // Each page continues after the last card; pages 1, 2 and 4 asked for an ad, none filled.
        List<String> all = names(activity);
        // Ascending price order across all pages, with no card repeated or skipped where pages
        // join.
        for (int i = 0; i < 41; i++) assertEquals("Cake " + (i + 1), all.get(i));
        assertEquals(3, adErrors());

        // The empty page stopped paging: a product added later is not fetched on scrolling.
        product(42);
        rv.scrollToPosition(0);
        frames();
        rv.scrollToPosition(40);
        frames();
        // Scrolling back to the top and then to the end adds nothing once an empty page has
        // arrived.
        assertEquals(41, rv.getAdapter().getItemCount());
    }

    @Test
    public void combinedFiltersAllMustMatch() {
        Object tags = Arrays.asList("eggless"), occ = Arrays.asList("birthday");
        // Each later product breaks exactly one condition: p3 has sub "c", p4 lacks the eggless
        // tag, p5 has no listed occasion, p6 is in flowers, and p7 has no rank, so Firestore's
        // orderBy leaves it out.
        product(1, "sub", "a", "tags", tags, "occasions", occ, "rank", 1L);
        product(2, "sub", "b", "tags", tags, "occasions", Arrays.asList("x", "anniversary"), "rank", 2L);
        product(3, "sub", "c", "tags", tags, "occasions", occ, "rank", 3L);
        product(4, "sub", "a", "tags", Arrays.asList("egg"), "occasions", occ, "rank", 4L);
        product(5, "sub", "a", "tags", tags, "occasions", Arrays.asList("x"), "rank", 5L);
        product(6, "sub", "a", "tags", tags, "occasions", occ, "rank", 6L, "category", "flowers");
        product(7, "sub", "a", "tags", tags, "occasions", occ);
        // The unknownKey entry must not change the result or stop the query.
        ActivityCatalog activity = open(map("whereIn", map("sub", Arrays.asList("a", "b")),
                "whereEqualTo", map("category", "cakes"), "whereArrayContains", map("tags", "eggless"),
                "whereArrayContainsAny", map("occasions", Arrays.asList("birthday", "anniversary")),
                "orderBy", "rank", "unknownKey", "x"));
        frames();
        // Only p1 and p2 pass every filter, and "orderBy" puts rank 2 before rank 1.
        assertEquals(Arrays.asList("Cake 2", "Cake 1"), names(activity));
    }

    @Test
    public void sortRefetchesInTheChosenOrderAndReplacesThePreviousSort() {
        // Cakes 1–5 cost 300, 100, 500, 200 and 400.
        double[] prices = {300, 100, 500, 200, 400};
        for (int i = 0; i < 5; i++) product(i + 1, "price", prices[i]);
        ActivityCatalog activity = open(map("whereEqualTo", map("category", "cakes")));
        frames();
        assertEquals(Arrays.asList("Cake 1", "Cake 2", "Cake 3", "Cake 4", "Cake 5"), names(activity));
        // Radio indexes chosen in turn; index 1 sorts low to high, 2 high to low, and 0 returns to
        // the unsorted order.
        int[] choices = {1, 2, 0};
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("Cake 2", "Cake 4", "Cake 1", "Cake 5", "Cake 3"),
                Arrays.asList("Cake 3", "Cake 5", "Cake 1", "Cake 4", "Cake 2"),
                Arrays.asList("Cake 1", "Cake 2", "Cake 3", "Cake 4", "Cake 5"));
        // Index of the option picked last time, which the reopened dialog must show as checked.
        int checked = 0;
        for (int k = 0; k < 3; k++) {
            activity.findViewById(R.id.activity_catalog_cv_filter).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, "Price: Low to High", View.FIND_VIEWS_WITH_TEXT);
            // The radio buttons are found through the low-to-high label's parent group, so group
            // indexes follow the dialog's option order.
            RadioGroup group = (RadioGroup) found.get(0).getParent();
            assertTrue(((RadioButton) group.getChildAt(checked)).isChecked());
            ((RadioButton) group.getChildAt(choices[k])).setChecked(true);
            // Confirming runs a new query in the chosen order and replaces the list rather than
            // adding to it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            frames();
            // For choice 1 the prices 100, 200, 300, 400, 500 give Cake 2, 4, 1, 5, 3.
            assertEquals(expected.get(k), names(activity));
            checked = choices[k];
        }
    }

    @Test
    public void badgeListenersAreReplacedOnResumeAndEndWithTheScreen() {
        FirebaseAuth.getInstance().signInAnonymously();
        ShadowLooper.idleMainLooper();
        ActivityController<ActivityCatalog> controller = Robolectric.buildActivity(ActivityCatalog.class).setup();
        frames();
        // Two snapshot listeners, one per badge, are open while the screen is shown.
        assertEquals(2, FirebaseFirestore.listenerCountForTests());
        controller.pause().resume();
        frames();
        // Pause and resume must swap the listeners rather than add more, so the count stays at 2.
        assertEquals(2, FirebaseFirestore.listenerCountForTests());
        controller.pause().stop().destroy();
        // Destroying the screen must remove every listener it opened.
        assertEquals(0, FirebaseFirestore.listenerCountForTests());
    }

    @Test
    public void badgesAndToolbarButtons() {
        FirebaseAuth.getInstance().signInAnonymously();
        ShadowLooper.idleMainLooper();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Two cart documents give a cart badge of "2".
        put("users/" + uid + "/cart/a", "n", 1L);
        put("users/" + uid + "/cart/b", "n", 1L);
        ActivityCatalog activity = open(null);
        frames();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View cart = toolbar.getMenu().findItem(R.id.action_cart).getActionView();
        View wishlist = toolbar.getMenu().findItem(R.id.action_wishlist).getActionView();
        TextView cartBadge = cart.findViewById(R.id.cart_badge);
        assertEquals("2", cartBadge.getText().toString());
        assertEquals(View.VISIBLE, cartBadge.getVisibility());
        assertEquals(View.GONE, wishlist.findViewById(R.id.wishlist_badge).getVisibility());
        put("users/" + uid + "/wishlist/a", "n", 1L);
        // The wishlist badge becomes visible from the snapshot put delivers, without reopening the
        // screen.
        assertEquals(View.VISIBLE, wishlist.findViewById(R.id.wishlist_badge).getVisibility());

        cart.performClick();
        assertEquals(com.welneren.welneren.cart.ActivityCart.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After sign-out the wishlist button sends the user to login with a toast instead of
        // opening the wishlist.
        FirebaseAuth.getInstance().signOut();
        wishlist.performClick();
        assertEquals("Please Login to enter into Wishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(com.welneren.welneren.auth.ActivityLogin.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
