/*
 * Shows a two-column grid of products read from Firestore ten documents at a time, with native ads
 * mixed into the list and cart and wishlist count badges in the toolbar. onCreate builds the
 * views, starts the badge listeners and reads a category document whose "query" map narrows
 * productQuery before the first page is fetched. The last document of each page becomes the cursor
 * in nextPageQuery, which the scroll listener hands to loadMore as the user nears the end of the
 * list. Picking a sort builds a new query on top of productQuery and reloads from the first page.
 * Ads are requested after the first page and after every second full later page, and are appended
 * as entries with view type -2, while products use -1.
 */
package com.welneren.welneren.catalog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;
import com.welneren.welneren.productpage.ActivityProductPage;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.Product;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class ActivityCatalog extends AppCompatActivity implements CatalogAdapter.ProductClickListener {
    /**
     * Static, so the last cart size seen is shared by every instance of this activity; only
     * onCartSnapshot writes it.
     */
    private static int cartCount;
    private TextView cartBadge;
    private TextView wishlistBadge;
    /**
     * Static like cartCount; only onWishlistSnapshot writes it.
     */
    private static int wishlistCount;
    private RecyclerView recyclerView;
    /**
     * Counts logged product and ad insertions; it feeds only the debug log.
     */
    private int logCounter = 1;

    /**
     * The "products" collection narrowed by the category filters; sorting builds new queries from
     * it and never reassigns it, so a later sort starts again from the category's own query.
     */
    private Query productQuery;
    /**
     * Cursor query for the next page, replaced on each non-empty page; onNextPage also compares
     * results against it by identity.
     */
    private Query nextPageQuery;

    private FirebaseUser user;

    /**
     * Generated at runtime in setupViews, so onClickSort and applySort compare against the same
     * values.
     */
    private int defaultSortId;
    private int priceAscSortId;
    private int priceDescSortId;
    /**
     * 0 is never returned by View.generateViewId, so until a sort is chosen the dialog falls into
     * its default branch.
     */
    private int selectedSortId = 0;
    private FirebaseFirestore db;
    private CatalogAdapter adapter;
    private List<Product> productList;

    private ShimmerFrameLayout shimmerLayout;

    /**
     * Set by the scroll listener before a page request and cleared in addProduct as returned
     * products are added.
     */
    boolean loadingMore = false;

    /**
     * Alternates on each full later page, so only every second one requests an ad.
     */
    private boolean adTurn = true;

    /**
     * Held so observeBadges and onDestroy can detach them; without removal each call would stack
     * another pair of listeners.
     */
    private ListenerRegistration cartListener, wishlistListener;

    //    Document to Product Object
    public static Product toProduct(DocumentSnapshot doc) {
        // Builds a product from the same fields as addProduct but leaves the list untouched; the
        // initial ratings copy the current ratings fields, and view type -1 marks a product row.
        Product p = new Product();
        p.setName(doc.getString("name"));
        p.setPrice(doc.getDouble("price"));
        p.setRegularPrice(doc.getDouble("regularPrice"));
        p.setImages((java.util.List<String>) doc.get("images"));
        p.setRatingsAverage(doc.getDouble("ratingsAverage"));
        p.setRatingsCountTotal(doc.getDouble("ratingsCountTotal"));
        p.setCategory(doc.getString("category"));
        p.setSubCategory(doc.getString("subCategory"));
        p.setSku(doc.getString("sku"));
        p.setInitialRatingsAverage(doc.getDouble("ratingsAverage"));
        p.setInitialRatingsCountTotal(doc.getDouble("ratingsCountTotal"));
        p.setReference(doc.getReference().getPath());
        p.setViewType(-1);
        return p;
    }

    //    ON PRODUCT CLICK
    @Override
    public void onItemClick(String productRef) {
        // The product page receives the document path under "itemReference".
        Intent intent = new Intent(this, ActivityProductPage.class);
        intent.putExtra("itemReference", productRef);
        startActivity(intent);
    }

    /**
     * Maps one document into a product row and appends it. notifyDataSetChanged runs once per
     * document, so a page of ten rebinds the whole grid ten times.
     */
    private void addProduct(DocumentSnapshot doc) {
//        LOAD PRODUCT
        Product product = new Product();
        product.setName(doc.getString("name"));
        product.setPrice(doc.getDouble("price"));
        product.setRegularPrice(doc.getDouble("regularPrice"));
        product.setImages((List) doc.get("images"));
        product.setRatingsAverage(doc.getDouble("ratingsAverage"));
        product.setRatingsCountTotal(doc.getDouble("ratingsCountTotal"));
        product.setCategory(doc.getString("category"));
        product.setSubCategory(doc.getString("subCategory"));
        product.setSku(doc.getString("sku"));
        product.setInitialRatingsAverage(doc.getDouble("ratingsAverage"));
        product.setInitialRatingsCountTotal(doc.getDouble("ratingsCountTotal"));
        product.setReference(doc.getReference().getPath());
        product.setViewType(-1);
        productList.add(product);
        adapter.notifyDataSetChanged();
        // The flag drops as soon as one product of a page has arrived; an empty page adds nothing,
        // so it stays set and the scroll listener requests no further page.
        loadingMore = false;
        Log.d("ActivityCatalog", "CatalogRecycler: " + logCounter);
        logCounter++;
    }

    //    ON Sort Select
    public void onClickSort(View view) {


        // The group is rebuilt each time the dialog opens, so its buttons take the ids generated
        // in setupViews and applySort can match them.
        RadioGroup rg = new RadioGroup(this);
        rg.setOrientation(LinearLayout.VERTICAL);

        RadioButton rbDefault = new RadioButton(this);
        rbDefault.setId(defaultSortId);
        rbDefault.setText(R.string.default_sort);
        rbDefault.setTextColor(getResources().getColor(R.color.black));

        RadioButton rbPriceAsc = new RadioButton(this);
        rbPriceAsc.setId(priceAscSortId);
        rbPriceAsc.setText(R.string.price_low_to_high);
        rbPriceAsc.setTextColor(getResources().getColor(R.color.black));

        RadioButton rbPriceDesc = new RadioButton(this);
        rbPriceDesc.setId(priceDescSortId);
        rbPriceDesc.setText(R.string.price_high_to_low);
        rbPriceDesc.setTextColor(getResources().getColor(R.color.black));

        rg.addView(rbDefault);
        rg.addView(rbPriceAsc);
        rg.addView(rbPriceDesc);

        // Preselects the current sort so reopening the dialog shows what is applied.
        if (selectedSortId == priceAscSortId) {
            rbPriceAsc.setChecked(true);
        } else if (selectedSortId == priceDescSortId) {
            rbPriceDesc.setChecked(true);
        } else {
            rbDefault.setChecked(true);
        }

        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        container.addView(rg, p);

        // OK hands the group to onSortSelected; Cancel changes nothing and keeps the current list
        // and query.
        new AlertDialog.Builder(this)
                .setTitle("Sort By")
                .setView(container)
                .setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) ->
                        onSortSelected(rg, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews must run first because it creates db, productQuery and the shimmer that the
        // later steps and page callbacks use; the adapter is set up before loadCategory so it
        // exists when the first page arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        setupViews();
        // The menu does not exist yet, so the badge views are null here; the snapshot handlers
        // skip them until onCreateOptionsMenu registers again.
        observeBadges();
        setupRecycler();
        loadCategory();
    }

    private void setupViews() {
        db = FirebaseFirestore.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Starts as the whole collection; applyCategoryQuery narrows it before the first fetch.
        productQuery = db.collection("products");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        defaultSortId = View.generateViewId();
        priceAscSortId = View.generateViewId();
        priceDescSortId = View.generateViewId();

        shimmerLayout = findViewById(R.id.shimmer_view_container);
    }

    private void setupRecycler() {
        productList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view);
        // Two columns; ad rows are still items in this grid and count toward every position below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CatalogAdapter(this, productList, this);
        recyclerView.setAdapter(adapter);

        // Pages on scroll: nearing the end of the list sends the stored cursor query to loadMore.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
//                Triggered at halfway
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires once the first visible position reaches ten before the end. With 20 items
                // it fires at position 10; after a first page of 10 the threshold is 0, so any
                // scroll loads the next page.
                if (!loadingMore && lm != null && lm.findFirstVisibleItemPosition() >= productList.size() - 10) {
                    Log.d("ActivityCatalog", "CatalogRecycler: HalfWay Scrolled: " + (productList.size() - 10));
                    loadingMore = true;
                    loadMore(nextPageQuery);
                }
            }
        });
    }

    public void showLoading() {
        // Despite its name, this ends the loading shimmer and reveals the filter card;
        // onInitialPage calls it when the first page arrives.
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);

        findViewById(R.id.activity_catalog_cv_filter).setVisibility(View.VISIBLE);
    }

    // Sort
    private void onSortSelected(
            RadioGroup group,
            DialogInterface dialog,
            int which
    ) {
        // The dialog and which arguments are unused; only the checked button matters. The sort is
        // layered on productQuery, so category filters carry over.
        int checkedId = group.getCheckedRadioButtonId();
        Query resultQuery = applySort(productQuery, checkedId);
        fetchPage(resultQuery);
    }

    /**
     * Records the choice in selectedSortId as a side effect. The default returns the query
     * unchanged, leaving any order the category map set. Firestore orders by earlier orderBy
     * clauses first, so when the category already ordered the query, price only breaks ties.
     */
    private Query applySort(Query q, int checkedId) {

        if (checkedId == priceAscSortId) {
            selectedSortId = priceAscSortId;
            return q.orderBy("price", Query.Direction.ASCENDING);
        }

        if (checkedId == priceDescSortId) {
            selectedSortId = priceDescSortId;
            return q.orderBy("price", Query.Direction.DESCENDING);
        }

        selectedSortId = defaultSortId;
        return q;
    }

    private void fetchPage(Query query) {
        // The limit of 10 is applied only to this request; onInitialPage gets the unlimited query
        // so it can add its own cursor and limit.
        query
                .limit(10)
                .get()
                .addOnSuccessListener(r -> onInitialPage(query, r));
    }

    private void loadMore(Query query) {
        // The query already carries its cursor and limit. The same object goes to onNextPage so it
        // can check it is still current.
        query
                .get()
                .addOnSuccessListener(r -> onNextPage(query, r));
    }

    private void onInitialPage(Query baseQuery, QuerySnapshot r) {
        // Destroys the native ads of the old list before dropping them, then empties both the list
        // and the adapter so the first page replaces rather than appends.
        showLoading();
        for (Product p : productList) if (p.getNativeAd() != null) p.getNativeAd().destroy();
        productList.clear();
        adapter.clear();
        for (DocumentSnapshot doc : r.getDocuments()) {
            addProduct(doc);
        }
        // The next page starts after the last document here; a first page of 10 makes the next
        // request return documents 11 to 20. One ad is requested per first page.
        if (!r.isEmpty()) {
            nextPageQuery =
                    baseQuery
                            .startAfter(r.getDocuments().get(r.size() - 1))
                            .limit(10);
            loadNativeAd();
        }
    }

    private void onNextPage(Query baseQuery, QuerySnapshot r) {
        // A sort chosen while this page loaded has replaced its query, so the page is dropped.
        if (baseQuery != nextPageQuery) return;
        for (DocumentSnapshot doc : r.getDocuments()) {
            addProduct(doc);
        }
        // An empty page leaves the cursor as it was.
        if (!r.isEmpty()) {
            nextPageQuery =
                    baseQuery
                            .startAfter(r.getDocuments().get(r.size() - 1))
                            .limit(10);
            // Only full pages take part in the ad rotation; a short page means the end was
            // reached. Later pages of 10, 10 and 10 give an ad, none, an ad.
            if (r.size() >= 10) {
                if (adTurn) {
                    loadNativeAd();
                    adTurn = false;
                    Log.d("ActivityCatalog", "CatalogRecycler: isTurnToLoadAd: true");
                } else {
                    adTurn = true;
                    Log.d("ActivityCatalog", "CatalogRecycler: isTurnToLoadAd: false");
                }
            }
        }
    }

    //    LOAD CATEGORY QUERY
    private void loadCategory() {
        // Without the "categoryDocPath" extra nothing is fetched, and the shimmer stays because
        // showLoading runs only in onInitialPage.
        String path = getIntent().getStringExtra("categoryDocPath");
        if (path == null) return;
        db.document(path)
                .get()
                .addOnSuccessListener(this::applyCategoryQuery);
    }

    private void applyCategoryQuery(DocumentSnapshot doc) {
        // Keys of the "query" map name operations; most values map field names to operands, while
        // the two order keys hold a field name. Unknown keys are ignored, and clauses are added in
        // the map's iteration order.
        Map<String, Object> queryMap = (Map<String, Object>) doc.get("query");
        if (queryMap != null) {
            for (Map.Entry<String, Object> e : queryMap.entrySet()) {
                switch (e.getKey()) {
                    case "whereIn":
                        applyWhereIn(e.getValue());
                        break;

                    case "whereEqualTo":
                        applyWhereEqualTo(e.getValue());
                        break;

                    case "whereArrayContains":
                        applyArrayContains(e.getValue());
                        break;

                    case "whereArrayContainsAny":
                        applyArrayContainsAny(e.getValue());
                        break;

                    case "orderBy":
                        applyOrderByDesc(e.getValue());
                        break;

                    case "orderByASC":
                        applyOrderByAsc(e.getValue());
                        break;
                }
            }
        }
        // Runs even when the document has no "query" map, which loads the whole collection.
        fetchPage(productQuery);
    }

    /**
     * Each entry adds a further filter; Firestore combines chained filters, so every one must
     * match.
     */
    private void applyWhereIn(Object value) {
        Map<String, List<String>> map = (Map<String, List<String>>) value;
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            productQuery = productQuery.whereIn(e.getKey(), e.getValue());
        }
    }

    private void applyWhereEqualTo(Object value) {
        Map<String, Object> map = (Map<String, Object>) value;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            productQuery = productQuery.whereEqualTo(e.getKey(), e.getValue());
        }
    }

    private void applyArrayContains(Object value) {
        Map<String, Object> map = (Map<String, Object>) value;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            productQuery = productQuery.whereArrayContains(e.getKey(), e.getValue());
        }
    }

    private void applyArrayContainsAny(Object value) {
        Map<String, List<String>> map = (Map<String, List<String>>) value;
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            productQuery = productQuery.whereArrayContainsAny(e.getKey(), e.getValue());
        }
    }

    /**
     * The "orderBy" key means descending; ascending uses "orderByASC".
     */
    private void applyOrderByDesc(Object value) {
        productQuery = productQuery.orderBy((String) value, Query.Direction.DESCENDING);
    }

    private void applyOrderByAsc(Object value) {
        productQuery = productQuery.orderBy((String) value, Query.Direction.ASCENDING);
    }

//    NATIVE ADS

    private void onAdLoaded() {
        // Runs through recyclerView.post after the ad was appended, so the last position is the ad
        // row.
        adapter.notifyItemInserted(productList.size() - 1);
        Log.d("ActivityCatalog", "CatalogRecycler: onAdLoaded: " + logCounter);
        logCounter++;
    }

    private void onNativeAdLoaded(NativeAd nativeAd) {
        // An ad that arrives while the activity is finishing or being recreated is never shown, so
        // it is released at once.
        if (isFinishing() || isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }

        // Prevent duplicate ad insertion
        if (productList.get(productList.size() - 1).getViewType() == -1) {
            Product adProduct = new Product();
            adProduct.setViewType(-2);
            adProduct.setNativeAd(nativeAd);

            productList.add(adProduct);
            recyclerView.post(() -> onAdLoaded());
        } else {
            nativeAd.destroy();
        }
    }

    private void loadNativeAd() {
        String adId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        AdLoader.Builder builder =
                new AdLoader.Builder(this, adId);

        builder
                .forNativeAd(this::onNativeAdLoaded);

        // Default video options; these only attach to the native ad request.
        VideoOptions videoOptions =
                new VideoOptions.Builder().build();

        NativeAdOptions adOptions =
                new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

        builder.withNativeAdOptions(adOptions);

        // Failures are only logged; the list is not changed and no retry is made.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.e(
                        "ActivityCatalog",
                        String.format(
                                Locale.ENGLISH,
                                "Failed to load native ad with error domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(),
                                loadAdError.getCode(),
                                loadAdError.getMessage()
                        )
                );
            }
        }).build();

        adLoader.loadAd(
                new AdRequest.Builder().build()
        );
    }

//    CART AND WISHLIST

    private void onCartClick(MenuItem item, View view) {
        // A menu item with a custom action view does not dispatch clicks to onOptionsItemSelected
        // by itself, so the view's click listener forwards it.
        onOptionsItemSelected(item);
    }

    /**
     * Same forwarding as onCartClick.
     */
    private void onWishlistClick(MenuItem item, View view) {
        onOptionsItemSelected(item);
    }

    private void onCartSnapshot(QuerySnapshot snapshots, FirebaseFirestoreException e) {
        // On error the badge keeps its last state.
        if (e != null) {
            Log.w("ActivityCatalog", "Listen failed.", e);
            return;
        }

        if (snapshots != null) {
            // Counts documents in the cart subcollection, which is the number of entries, not
            // quantities.
            cartCount = snapshots.size();
            if (cartBadge != null) {
                if (cartCount == 0) {
                    cartBadge.setVisibility(View.GONE);
                } else {
                    // Shows at most 99, so 150 entries read "99".
                    cartBadge.setText(String.valueOf(Math.min(cartCount, 99)));
                    cartBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onWishlistSnapshot(QuerySnapshot snapshots, FirebaseFirestoreException e) {
        if (e != null) {
            Log.w("ActivityCatalog", "Listen failed.", e);
            return;
        }

        if (snapshots != null) {
            // Same rules as onCartSnapshot: document count, hidden at zero, capped at 99.
            wishlistCount = snapshots.size();
            if (wishlistBadge != null) {
                if (wishlistCount == 0) {
                    wishlistBadge.setVisibility(View.GONE);
                } else {
                    wishlistBadge.setText(String.valueOf(Math.min(wishlistCount, 99)));
                    wishlistBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs from onCreate, the menu and every onResume, so the previous pair of listeners is
     * removed first.
     */
    private void observeBadges() {
        if (cartListener != null) cartListener.remove();
        if (wishlistListener != null) wishlistListener.remove();
        // Read fresh so a sign-in or sign-out while another screen was open is reflected. When
        // signed out the old listeners are removed and none are added.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();

            // Cart
            cartListener = firestore.collection("users")
                    .document(user.getUid())
                    .collection("cart")
                    .addSnapshotListener((snapshots, e) -> onCartSnapshot(snapshots, e));

            // Wishlist
            wishlistListener = firestore.collection("users")
                    .document(user.getUid())
                    .collection("wishlist")
                    .addSnapshotListener((snapshots, e) -> onWishlistSnapshot(snapshots, e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        // 1. Cart Action View
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        // Assumes both menu items declare action layouts; the badges live inside those views.
        View cartActionView = cartItem.getActionView();
        cartBadge = cartActionView.findViewById(R.id.cart_badge);
        cartActionView.setOnClickListener(v -> onCartClick(cartItem, v));

        // 2. Wishlist Action View
        MenuItem wishlistItem = menu.findItem(R.id.action_wishlist);
        View wishlistActionView = wishlistItem.getActionView();
        wishlistBadge = wishlistActionView.findViewById(R.id.wishlist_badge);
        wishlistActionView.setOnClickListener(v -> onWishlistClick(wishlistItem, v));

        // Registering again here, after the badge views exist, delivers a fresh snapshot that can
        // fill them.
        observeBadges();

        return true;
    }

    //    ONBackArrow
    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow as a back press.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Reads the signed-in user at click time rather than the cached user field.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            if (currentUser == null) {
                // User not authenticated
                android.widget.Toast.makeText(this, "Please Login to enter into Cart", android.widget.Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, com.welneren.welneren.auth.ActivityLogin.class));
            } else {
                // User authenticated
                startActivity(new Intent(this, com.welneren.welneren.cart.ActivityCart.class));
            }
        } else if (id == R.id.action_wishlist) {

            if (currentUser == null) {
                // User not authenticated
                android.widget.Toast.makeText(this, "Please Login to enter into Wishlist", android.widget.Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, com.welneren.welneren.auth.ActivityLogin.class));
            } else {
                // User authenticated
                startActivity(new Intent(this, com.welneren.welneren.wishlist.ActivityWishlist.class));
            }
        }

        // Every item, cart and wishlist included, still passes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // observeBadges reads the user again right after this.
        this.user = FirebaseAuth.getInstance().getCurrentUser();

        observeBadges();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the Firestore listeners and releases every native ad still held in the list.
        if (cartListener != null) cartListener.remove();
        if (wishlistListener != null) wishlistListener.remove();
        for (Product p : productList) if (p.getNativeAd() != null) p.getNativeAd().destroy();
    }
}
