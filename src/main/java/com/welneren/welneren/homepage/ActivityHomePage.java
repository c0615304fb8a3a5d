/*
 * Runs the shop's home screen. onCreate sets up the toolbar and signed-in user, then the
 * navigation drawer, then live cart and wishlist counts from Firestore, then a fixed list of home
 * sections, and finally an ad banner. The order matters: the drawer reads the user that initViews
 * loads. currentUser is shared by the drawer, the count listeners and the drawer actions, and
 * onResume reloads it. Taps from the category, slider, grid and product adapters come back through
 * the listener interfaces and open catalog or product screens. Guests who try the cart, wishlist,
 * account or orders are sent to the login screen instead.
 */
package com.welneren.welneren.homepage;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;
import com.welneren.welneren.account.ActivityMyAccount;
import com.welneren.welneren.auth.ActivityLogin;
import com.welneren.welneren.cart.ActivityCart;
import com.welneren.welneren.catalog.ActivityCatalog;
import com.welneren.welneren.catalog.CatalogAdapter;
import com.welneren.welneren.orders.ActivityListOrders;
import com.welneren.welneren.productpage.ActivityProductPage;
import com.welneren.welneren.wishlist.ActivityWishlist;
import com.facebook.login.LoginManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.HomeCategory;
import models.HomeSection;

import com.google.android.gms.tasks.Task;

/**
 * Implements four adapter callbacks, so the nested home adapters can pass taps back without
 * holding activity-specific types.
 */
public class ActivityHomePage extends AppCompatActivity implements
        HomeCategoryAdapter.CategoryItemListener,
        CatalogAdapter.ProductClickListener,
        HomeSliderAdapter.SliderImageListener,
        HomeGridAdapter.OnItemClickListener {


    private RecyclerView recyclerView;
    /**
     * Stay null until onCreateOptionsMenu inflates the toolbar menu, so the count callbacks check
     * for null before touching them.
     */
    private TextView cartBadge, wishlistBadge;
    /**
     * Firestore snapshot registrations, kept so loadUserCounts and onDestroy can remove them
     * before new ones replace them.
     */
    private ListenerRegistration cartListener, wishlistListener;
    private FirebaseUser currentUser;
    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so the last known counts are shared by every instance of this activity rather than
     * kept per screen.
     */
    private static int cartCount, wishlistCount;
    private ShimmerFrameLayout shimmerContainer;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * leaves the screen.
     */
    boolean backPressedOnce = false;

    // back press logic
    private void resetBackPressed() { backPressedOnce = false; }
    /**
     * Two presses are needed to leave. For example, a press at t=0 shows the toast and arms the
     * flag, and a press at t=1.5s exits. A press at t=2.5s finds the flag already cleared, so it
     * only shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            // guest or logged-in both exit
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(
                this,
                "Please click BACK again to exit",
                Toast.LENGTH_SHORT
        ).show();
        // Handler() with no arguments binds to the current thread's looper, which is the main
        // thread here, so the reset runs on the UI thread.
        new Handler().postDelayed(this::resetBackPressed, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // 1. Initialize all UI and Firebase
        initViews();
        // 2. Setup the navigation drawer (which needs initViews to be done)
        setupNavigationDrawer();
        // 3. Load user counts (cart/wishlist)
        loadUserCounts();
        // 4. Build the home page sections list
        setupProductGrid();
        // 5. Load ads
        loadAdBanner();
    }

    /**
     * Maps a category document to a HomeCategory. Each numeric layout field that is absent becomes
     * 0. Firestore returns whole numbers as Long, so intValue narrows them, and a stored spanSize
     * of 3 becomes int 3.
     */
    public static HomeCategory buildCategory(DocumentSnapshot d) {
        HomeCategory c = new HomeCategory();
        c.setName(d.getString("name"));
        c.setImage(d.getString("image"));
        c.setReference(d.getReference());
        // getLong is called twice, once for the null check and once for the value, so a null never
        // reaches intValue.
        c.setSpanSize(d.getLong("spanSize") != null ? d.getLong("spanSize").intValue() : 0);
        c.setHeightDivisor(d.getLong("heightDivisor") != null ? d.getLong("heightDivisor").intValue() : 0);
        c.setHeightSize(d.getLong("heightSize") != null ? d.getLong("heightSize").intValue() : 0);
        return c;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // The cart and wishlist items use custom action views. A tap on an action view does not
        // reach onOptionsItemSelected by itself, so each view gets a click listener that forwards
        // its MenuItem.
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        View cartActionView = cartItem.getActionView();
        // The badge exists only inside the inflated action view, so it can only be found at this
        // point.
        cartBadge = cartActionView.findViewById(R.id.cart_badge);
        cartActionView.setOnClickListener(view -> onCartIconClick(cartItem, view));

        MenuItem wishlistItem = menu.findItem(R.id.action_wishlist);
        View wishlistActionView = wishlistItem.getActionView();
        wishlistBadge = wishlistActionView.findViewById(R.id.wishlist_badge);
        wishlistActionView.setOnClickListener(view -> onWishlistIconClick(wishlistItem, view));

        // Registers the listeners again now that the badges exist. The first snapshot each
        // listener delivers then fills the new badge views.
        loadUserCounts();
        return true;
    }

    private void onCartIconClick(MenuItem cartItem, View view) {
        onOptionsItemSelected(cartItem);
    }

    private void onWishlistIconClick(MenuItem wishlistItem, View view) {
        onOptionsItemSelected(wishlistItem);
    }
    /**
     * Reads the user from FirebaseAuth on every tap instead of using the field, so a sign-in or
     * sign-out since the last resume is taken into account.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        int id = item.getItemId();
        Intent intent = null;

        if (id == R.id.action_cart) {

            if (currentUser == null) {
                Toast.makeText(this, "Please Login to enter into Cart", Toast.LENGTH_LONG).show();
                intent = new Intent(this, ActivityLogin.class);
            } else {
                intent = new Intent(this, ActivityCart.class);
            }
            startActivity(intent);
        } else if (id == R.id.action_wishlist) {
            if (currentUser == null) {
                Toast.makeText(this, "Please Login to enter into Wishlist", Toast.LENGTH_LONG).show();
                intent = new Intent(this, ActivityLogin.class);
            } else {
                intent = new Intent(this, ActivityWishlist.class);
            }
            startActivity(intent);
        }
        // Every item, cart and wishlist included, is also passed to the drawer toggle. The toggle
        // handles the home/hamburger button that opens the drawer and returns false for other
        // items.
        return drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(String itemReference) {
        Intent intent = new Intent(this, ActivityProductPage.class);
        intent.putExtra("itemReference", itemReference);
        startActivity(intent);
    }

    @Override
    public void onImageClick(HomeCategory category) {
        openCatalog(category.getReference());
    }

    @Override
    public void onItemClick(HomeCategory category) {
        openCatalog(category.getReference());
    }

    /**
     * Sends the category document's slash-separated path as a string extra, because a
     * DocumentReference cannot be placed in an Intent.
     */
    public void openCatalog(DocumentReference categoryRef) {
        startActivity(new Intent(this, ActivityCatalog.class)
                .putExtra("categoryDocPath", categoryRef.getPath()));
    }

    /**
     * Swaps the shimmer placeholder for the real list. The shimmer is stopped before it is hidden
     * so its animation does not keep running.
     */
    public void showGrid() {
        shimmerContainer.stopShimmer();
        shimmerContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so the exception
     * decides the result.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private void dialPhone(String phoneNumber, View view) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(dialIntent);
    }
    private void openWhatsApp(String number, View view) {
        if (isPackageInstalled(getPackageManager(), "com.whatsapp")) {
            Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
            whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            // stripSeparators keeps the dialable characters, so "98 76-54" becomes "987654" before
            // the chat-address suffix is added.
            whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number) + "@s.whatsapp.net");
            startActivity(whatsappIntent);
        } else {
            Toast.makeText(getApplicationContext(), "Whatsapp Not Installed", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs after fetchAndActivate completes. When the fetch succeeds, the dialog shows the active
     * values. If no remote value was ever activated, those values are the defaults set in
     * handleDrawerItem. When the fetch fails, the error is only logged and no dialog appears.
     */
    private void onRemoteConfigFetched(FirebaseRemoteConfig mFirebaseRemoteConfig, Task<Boolean> task) {
        if (task.isSuccessful()) {
            // getResult is true only when fetched values replaced the active ones. A false result
            // still means the fetch succeeded.
            boolean updated = task.getResult();
            Log.d("ActivityHomePage", "Config params updated: " + updated);
            showContactDialog(mFirebaseRemoteConfig.getString("WHATSAPP_NUMBER"),
                    mFirebaseRemoteConfig.getString("TELEPHONE_NUMBER"));
        } else {
            Log.e("ActivityHomePage", "Fetch failed");
        }
    }

    /**
     * Builds the help dialog in code: a vertical list with a call row and a messaging row, centred
     * in a 600×400 pixel box. Each row captures its number in its click listener.
     */
    private void showContactDialog(String whatsappNumber, String phoneNumber) {
        LinearLayout parentLayout = new LinearLayout(this);
        LinearLayout.LayoutParams parentParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(parentParams);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvPhone = new TextView(this);
        tvPhone.setText(getResources().getString(R.string.call));
        tvPhone.setPadding(80, 80, 0, 0);
        tvPhone.setTextSize(20f);
        tvPhone.setTextColor(getResources().getColor(R.color.black));
        tvPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local_phone_black_24dp, 0, 0, 0);
        tvPhone.setCompoundDrawablePadding(25);
        tvPhone.setOnClickListener(view -> dialPhone(phoneNumber, view));

        TextView tvwhatsapp = new TextView(this);
        tvwhatsapp.setText(getResources().getString(R.string.whatsapp));
        tvwhatsapp.setPadding(80, 80, 0, 0);
        tvwhatsapp.setTextSize(20f);
        tvwhatsapp.setTextColor(getResources().getColor(R.color.black));
        tvwhatsapp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp, 0, 0, 0);
        tvwhatsapp.setCompoundDrawablePadding(10);

        // Tints every compound drawable on the row black with SRC_IN, so the icon takes the text
        // colour whatever colour the drawable has.
        Drawable[] drawables = tvwhatsapp.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(tvwhatsapp.getContext(), R.color.black), PorterDuff.Mode.SRC_IN));
            }
        }

        tvwhatsapp.setOnClickListener(view -> openWhatsApp(whatsappNumber, view));

        parentLayout.addView(tvPhone);
        parentLayout.addView(tvwhatsapp);

        FrameLayout mainLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(600, 400, Gravity.CENTER);
        mainLayout.addView(parentLayout, params);

        Dialog dialog = new Dialog(this);
        dialog.setContentView(mainLayout);
        dialog.show();
    }
    /**
     * Returns true for every item, including unknown ids, so the navigation view treats each tap
     * as handled.
     */
    private boolean handleDrawerItem(MenuItem menuItem) {
        // What would happen the each item of navigation drawer is clicked
        drawerLayout.closeDrawers();
        Intent intent;

        switch (menuItem.getItemId()) {
            case R.id.nav_my_account:
                if (currentUser == null) {
                    Toast.makeText(ActivityHomePage.this, "Please Login to Continue", Toast.LENGTH_LONG).show();
                    intent = new Intent(this, ActivityLogin.class);
                    startActivity(intent);
                    // For guests the home screen is finished after the login screen starts, so
                    // back from login does not return to it.
                    finish();
                } else {
                    intent = new Intent(ActivityHomePage.this, ActivityMyAccount.class);
                    startActivity(intent);
                }
                return true;

            case R.id.nav_my_orders:
                if (currentUser == null) {
                    Toast.makeText(ActivityHomePage.this, "Please Login to Continue", Toast.LENGTH_LONG).show();
                    intent = new Intent(this, ActivityLogin.class);
                    startActivity(intent);
                    finish();
                } else {
                    intent = new Intent(ActivityHomePage.this, ActivityListOrders.class);
                    startActivity(intent);
                }
                return true;
            case R.id.nav_logout:
                signOutUser();
                return true;
            case R.id.nav_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                final String appPackageName = "com.welneren.welneren";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "BakeHub");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, Check the Amazing BakeHub App for 24*7 Online Cake Delivery \n\n" + "https://play.google.com/store/apps/details?id=" + appPackageName);
                intent = Intent.createChooser(shareIntent, "Choose one");
                startActivity(intent);
                return true;
            case R.id.nav_rate:
                String rateUs = "com.welneren.welneren";
                String urlRateUs = "market://details?id=" + rateUs;
                Intent intentRateUs = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRateUs));
                // NO_HISTORY keeps the store page off the back stack once the user leaves it, and
                // MULTIPLE_TASK opens it in a task of its own.
                intentRateUs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intentRateUs);
                } catch (ActivityNotFoundException exc) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + rateUs));
                    startActivity(intent);
                }
                return true;
            case R.id.nav_needHelp:
                FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(0)
                        .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                Map<String, Object> defaults = new HashMap<>();
                defaults.put("WHATSAPP_NUMBER", "915550100123");
                defaults.put("TELEPHONE_NUMBER", "05550100123");
                // The defaults and the settings are applied asynchronously. fetchAndActivate is
                // then chained with this activity as the lifecycle owner, so its callback is
                // skipped once the activity stops.
                mFirebaseRemoteConfig.setDefaultsAsync(defaults);
                mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> onRemoteConfigFetched(mFirebaseRemoteConfig, task));
                return true;

            case R.id.nav_about:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://bakehub.example/about-us/ "));
                startActivity(intent);
                return true;

            case R.id.nav_terms_of_service:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://bakehub.example/privacy-policy/"));
                startActivity(intent);
                return true;

            default:
                return true;
        }
    }

    /**
     * Builds the home page sections list and attaches it to the recycler view.
     */
    private void setupProductGrid() {
        // Items are added after the adapter is attached, and notifyDataSetChanged at the end asks
        // the recycler view to bind them. The list order is the on-screen order from top to
        // bottom.
        List<Object> items = new ArrayList<>();
        recyclerView = findViewById(R.id.activity_home_recycler_view);

        HomeAdapter adapter = new HomeAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Keeps up to 50 off-screen section views built, which is more than the 14 sections here,
        // so scrolling back does not rebuild them.
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        items.add(new HomeSection(5));
        items.add(new HomeSection(4));

        // Sections built with 2 carry a title, a sort field and a category. Those built with 1
        // carry a title and a grid name. The other three pass only their number.
        HomeSection s1 = new HomeSection(2);
        s1.setTitle("BEST SELLING CAKES");
        s1.setSortField("placedOrderCount");
        s1.setCategory("cakes");
        items.add(s1);

        HomeSection s2 = new HomeSection(2);
        s2.setTitle("TRENDING FLOWERS");
        s2.setSortField("cartAddedCount");
        s2.setCategory("flowers");
        items.add(s2);

        HomeSection s3 = new HomeSection(2);
        s3.setTitle("POPULAR COMBOS");
        s3.setSortField("viewsCount");
        s3.setCategory("combos");
        items.add(s3);

        HomeSection g1 = new HomeSection(1);
        g1.setTitle("POPULAR BIRTHDAY CAKES");
        g1.setGridName("cakes1");
        items.add(g1);

        HomeSection g2 = new HomeSection(1);
        g2.setTitle("SPECIAL FLAVOUR CAKES");
        g2.setGridName("cakes2");
        items.add(g2);

        HomeSection g3 = new HomeSection(1);
        g3.setGridName("flowers");
        g3.setTitle("BEST SELLING FLOWERS");
        items.add(g3);

        HomeSection g4 = new HomeSection(1);
        g4.setTitle("TOP COMBOS");
        g4.setGridName("combos");
        items.add(g4);

        HomeSection g5 = new HomeSection(1);
        g5.setTitle("DESIGNER CAKES");
        g5.setGridName("designer");
        items.add(g5);

        HomeSection g6 = new HomeSection(1);
        g6.setTitle("CAKE FOR KIDS");
        g6.setGridName("kids");
        items.add(g6);

        HomeSection g7 = new HomeSection(1);
        g7.setTitle("CAKES BY SHAPE");
        g7.setGridName("shape");
        items.add(g7);

        HomeSection g8 = new HomeSection(1);
        g8.setTitle("ADDONS");
        g8.setGridName("addons");
        items.add(g8);

        items.add(new HomeSection(9));
        adapter.notifyDataSetChanged();
    }

    private void loadAdBanner() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Initializes core activity components and listeners.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar lets onCreateOptionsMenu put the cart and
        // wishlist items on it. The up arrow that is enabled here is replaced by the drawer
        // toggle's icon once syncState runs.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // May be null for guests. The drawer, the count listeners and the account and orders
        // actions all read this value until onResume reloads it.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        drawerLayout = findViewById(R.id.drawer_layout_home);
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        shimmerContainer.startShimmer();
    }

    /**
     * Guests get no listeners, so their badges keep their layout state. Each listener fires once
     * on registration and again on every change to the user's cart or wishlist subcollection.
     * This runs from onCreate, the menu and every onResume, so the previous pair is removed first.
     */
    private void loadUserCounts() {
        if (cartListener != null) cartListener.remove();
        if (wishlistListener != null) wishlistListener.remove();
        if (currentUser != null) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            cartListener = db.collection("users")
                    .document(currentUser.getUid())
                    .collection("cart")
                    .addSnapshotListener((value, e) -> onCartChanged(value, e));

            wishlistListener = db.collection("users")
                    .document(currentUser.getUid())
                    .collection("wishlist")
                    .addSnapshotListener((value, e) -> onWishlistChanged(value, e));
        }
    }
    /**
     * A failed snapshot is logged and leaves both the count and the badge as they were. Otherwise
     * the count is the number of documents in the cart.
     */
    private void onCartChanged(QuerySnapshot value, FirebaseFirestoreException e) {
        if (e != null) {
            Log.w("ActivityHomePage", "Listen failed.", e);
            return;
        }

        if (value != null) {
            cartCount = value.size();
            if (cartBadge != null) {
                if (cartCount == 0) {
                    cartBadge.setVisibility(View.GONE);
                } else {
                    // Caps the label at two digits: 150 items shows "99" and 7 shows "7". A count
                    // of 0 hides the badge instead.
                    cartBadge.setText(String.valueOf(Math.min(cartCount, 99)));
                    cartBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same rules as onCartChanged, applied to the wishlist subcollection and its badge.
     */
    private void onWishlistChanged(QuerySnapshot value, FirebaseFirestoreException e) {
        if (e != null) {
            Log.w("ActivityHomePage", "Listen failed.", e);
            return;
        }

        if (value != null) {
            wishlistCount = value.size();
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
     * Sets up the drawer toggle, the header and the menu items for the current user. It runs from
     * onCreate and again from every onResume, so the header and menu follow sign-in changes.
     */
    private void setupNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.nav_view);

        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState shows the hamburger icon and matches it to whether the drawer is open or
        // closed.
        drawerToggle.syncState();

        View headerView = navigationView.getHeaderView(0);
        TextView nameTV = headerView.findViewById(R.id.nav_header_name_tv);
        TextView emailTV = headerView.findViewById(R.id.nav_header_email_tv);
        ImageView bgImage = headerView.findViewById(R.id.nav_header_profile_iv);

        Menu menuNav = navigationView.getMenu();
        MenuItem nav_logout = menuNav.findItem(R.id.nav_logout);
        MenuItem nav_myAccount = menuNav.findItem(R.id.nav_my_account);

        boolean isLoggedIn = false;

        // Anonymous users get the guest greeting, and logout and account are hidden. Named users
        // see their name, email and photo, with each field skipped when null. With no user at all,
        // the menu visibility is left as the layout defines it.
        if (currentUser != null) {
            if(!currentUser.isAnonymous()) {
                if(currentUser.getDisplayName() != null)
                    nameTV.setText(currentUser.getDisplayName());
                if(currentUser.getEmail() != null)
                    emailTV.setText(currentUser.getEmail());
                if(currentUser.getPhotoUrl() != null)
                    Glide.with(this)
                            .load(currentUser.getPhotoUrl())
                            .into(bgImage);
                isLoggedIn = true;
            }else{
                nameTV.setText(getString(R.string.hi_guest));
            }

            nav_logout.setVisible(isLoggedIn);
            nav_myAccount.setVisible(isLoggedIn);
        }

        navigationView.setNavigationItemSelectedListener(
                menuItem -> handleDrawerItem(menuItem));
    }
    /**
     * Signs out of Firebase, the Facebook login manager and the Google client. The screen change
     * waits for the Google sign-out task, which is tied to this activity's lifecycle.
     */
    private void signOutUser() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignIn.getClient(this, gso)
                .signOut()
                .addOnCompleteListener(this, task -> onSignOutComplete(task));
    }
    /**
     * Runs whether the Google sign-out succeeded or failed. It resets the stored
     * "isProfileUpdated" flag to false, opens login and finishes this screen.
     */
    private void onSignOutComplete(Task task) {
        SharedPreferences sharedPreferences = getSharedPreferences("UpdateProfile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor updateProfileDetails = sharedPreferences.edit();
        updateProfileDetails.putBoolean("isProfileUpdated", false);
        updateProfileDetails.apply();
        Intent logoutIntent = new Intent(getApplicationContext(), ActivityLogin.class);
        startActivity(logoutIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user may have signed in or out on another screen, so the user is read again before
        // the listeners and the drawer are rebuilt for it.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        loadUserCounts();
        setupNavigationDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registrations stops Firestore from calling back into a destroyed activity
        // and its old badge views.
        if (cartListener != null) cartListener.remove();
        if (wishlistListener != null) wishlistListener.remove();
    }
}
