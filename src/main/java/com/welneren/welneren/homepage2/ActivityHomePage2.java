/*
 * Runs the main screen, which has a toolbar with cart and wishlist badge actions, a side drawer of
 * links and account actions, and a bottom bar that swaps among three fragments held in one
 * container. onCreate reads the signed-in user once into a field and builds the drawer from it. It
 * then adds the three fragments, or recovers them by tag after a recreate. Inflating the options
 * menu starts live Firestore listeners that feed the two badges, and onDestroy removes them. The
 * drawer's help item fetches Remote Config to build a contact dialog, and its logout item signs
 * out of Firebase, Facebook and Google before opening the login screen.
 */
package com.welneren.welneren.homepage2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;
import com.welneren.welneren.auth.ActivityLogin;
import com.welneren.welneren.cart.ActivityCart;
import com.welneren.welneren.orders.ActivityListOrders;
import com.welneren.welneren.wishlist.ActivityWishlist;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import models.HomeCategory;

import fragments.HomePageFragment;
import fragments.OfferPageFragment;
import fragments.ProfilePageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Lint flags switch statements on R.id values because those ids are not compile-time constants in
 * library modules; both menu handlers here switch on them.
 */
@SuppressLint("NonConstantResourceId")
public class ActivityHomePage2 extends AppCompatActivity {
    BottomNavigationView bottomNavigation;
    /**
     * Set from the latest cart snapshot size. It is static, so every instance of this activity
     * shares it and it outlives the activity.
     */
    private static int cartCount;
    private static int wishlistCount;
    /**
     * These fresh instances are used only on a first launch; after a recreate onCreate replaces
     * all three with the fragments the manager restores by tag.
     */
    Fragment homeFragment = new HomePageFragment();
    Fragment offerFragment = new OfferPageFragment();
    Fragment profileFragment = new ProfilePageFragment();
    /**
     * Tracks the fragment now visible, so that each tab switch hides exactly that one before
     * showing the next.
     */
    Fragment currentFragment = homeFragment;
    /**
     * Taken when the activity is constructed, and used only by the bottom-bar switches; onCreate
     * calls getSupportFragmentManager directly.
     */
    final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Read once in onCreate. The drawer header, the badge listeners and the orders item use this
     * value, while onOptionsItemSelected reads the current user again on every tap.
     */
    private FirebaseUser user;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView cartBadge;
    private TextView wishlistBadge;
    /**
     * Kept so the pair can be removed when the menu is rebuilt and in onDestroy.
     */
    private ListenerRegistration cartListener, wishlistListener;
    //Bottom Navigation Click Listener
    private final NavigationBarView.OnItemSelectedListener navigationListener =
            this::onBottomNavItemSelected;

    /**
     * Firestore keeps numbers as doubles, so each layout field is read with getDouble and cut to
     * an int by intValue, which drops the fraction: spanSize 2.0 gives 2 and 1.9 gives 1. A
     * missing field gives 0.
     */
    public static HomeCategory toHomeCategory(DocumentSnapshot documentSnapshot) {
        HomeCategory homeCategory = new HomeCategory();
        homeCategory.setName(documentSnapshot.getString("name"));
        homeCategory.setImage(documentSnapshot.getString("image"));
        homeCategory.setReference(documentSnapshot.getReference());
        if (documentSnapshot.getDouble("spanSize") != null) {
            homeCategory.setSpanSize(documentSnapshot.getDouble("spanSize").intValue());
        } else
            homeCategory.setSpanSize(0);
        if (documentSnapshot.getDouble("heightDivisor") != null) {
            homeCategory.setHeightDivisor(documentSnapshot.getDouble("heightDivisor").intValue());
        } else {
            homeCategory.setHeightDivisor(0);
        }
        if (documentSnapshot.getDouble("heightSize") != null) {
            homeCategory.setHeightSize(documentSnapshot.getDouble("heightSize").intValue());
        } else
            homeCategory.setHeightSize(0);
        return homeCategory;
    }

    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when no package has that name, so
            // reaching the return means it is installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each tab hides the current fragment and shows its own in one transaction, then sets a slide
     * direction that follows the tab order home, offer, profile. Returning true marks the item
     * selected; an unknown id returns false and leaves the selection unchanged.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home_page:
                fragmentManager.beginTransaction().hide(currentFragment).show(homeFragment).commit();
                homeFragment.setEnterTransition(new Slide(GravityCompat.START).setDuration(250));
                currentFragment = homeFragment;
                return true;
            case R.id.navigation_offer_page:
                fragmentManager.beginTransaction().hide(currentFragment).show(offerFragment).commit();
                // Offer sits in the middle, so coming from home it slides in from the end side,
                // and coming from profile it slides in from the start side.
                if (currentFragment == homeFragment)
                    offerFragment.setEnterTransition(new Slide(GravityCompat.END).setDuration(250));
                else
                    offerFragment.setEnterTransition(new Slide(GravityCompat.START).setDuration(250));
                currentFragment = offerFragment;
                return true;
            case R.id.navigation_profile_page:
                fragmentManager.beginTransaction().hide(currentFragment).show(profileFragment).commit();
                profileFragment.setEnterTransition(new Slide(GravityCompat.END).setDuration(250));
                currentFragment = profileFragment;
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page2);

        //Set Tool Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the action bar before getSupportActionBar returns it, and before
        // the drawer toggle drives its home button.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The home button is where the drawer toggle draws its icon and receives taps through
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Must run before setupNavigationDrawer, which fills the header and the logout item from
        // this field.
        user = FirebaseAuth.getInstance().getCurrentUser();

        //Set Drawer Navigation
        drawerLayout = findViewById(R.id.drawer_layout_home);
        setupNavigationDrawer();

        //Set Bottom Navigation
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnItemSelectedListener(navigationListener);

        // On a first launch all three fragments go into the same container under the tags "1" to
        // "3". Profile and offer are hidden and home is added last, so home is the only one
        // visible, which matches the initial value of currentFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_home_page2_main_container, profileFragment, "3").hide(profileFragment).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_home_page2_main_container, offerFragment, "2").hide(offerFragment).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_home_page2_main_container, homeFragment, "1").commit();
        } else {
            // After a recreate the three come back by tag, each still shown or hidden, so the tab
            // the bottom bar restores stays the one on screen.
            homeFragment = getSupportFragmentManager().findFragmentByTag("1");
            offerFragment = getSupportFragmentManager().findFragmentByTag("2");
            profileFragment = getSupportFragmentManager().findFragmentByTag("3");
            for (Fragment fragment : new Fragment[] {homeFragment, offerFragment, profileFragment}) {
                // If more than one fragment is visible, the last one in the order home, offer,
                // profile wins.
                if (!fragment.isHidden()) currentFragment = fragment;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        // Inflate the cart menu item
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        // The items use custom action views to carry a badge. Taps on such a view do not reach
        // onOptionsItemSelected on their own, so each view gets a click listener that forwards the
        // tap.
        View cartActionView = cartItem.getActionView();
        cartBadge = cartActionView.findViewById(R.id.cart_badge);
        cartActionView.setOnClickListener(v -> onCartActionClick(cartItem, v));
        //WishList Badge
        MenuItem wishItem = menu.findItem(R.id.action_wishlist);
        View wishActionView = wishItem.getActionView();
        wishlistBadge = wishActionView.findViewById(R.id.wishlist_badge);
        wishActionView.setOnClickListener(v -> onWishlistActionClick(wishItem, v));

        // Started only once the badge views exist, so the first snapshot can already update them.
        listenForBadgeCounts();
        return true;
    }

    private void onCartActionClick(MenuItem cart_item, View v) {
        // Routing the tap through onOptionsItemSelected keeps the login check in one place.
        onOptionsItemSelected(cart_item);
    }

    private void onWishlistActionClick(MenuItem wish_item, View v) {
        onOptionsItemSelected(wish_item);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Read afresh here rather than from the field, so a sign-in made after onCreate counts.
        // Only null counts as signed out, so an anonymous user reaches the cart and wishlist.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            if (user == null) {
                Toast.makeText(this, "Please Login to enter into Cart", Toast.LENGTH_LONG).show();
                intent = new Intent(this, ActivityLogin.class);
            } else
                intent = new Intent(this, ActivityCart.class);

            startActivity(intent);
        } else if (id == R.id.action_wishlist) {
            if (user == null) {
                Toast.makeText(this, "Please Login to enter into Wishlist", Toast.LENGTH_LONG).show();
                intent = new Intent(this, ActivityLogin.class);
            } else
                intent = new Intent(this, ActivityWishlist.class);

            startActivity(intent);
        }

        // Every item ends here, including cart and wishlist. The toggle opens or closes the drawer
        // for the home button and returns false for other items.
        return drawerToggle.onOptionsItemSelected(item);
    }

    private void dialPhone(String telephone_number, View v) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
        // permission is involved.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:" + telephone_number));
        startActivity(phoneIntent);
    }


    private void sendWhatsAppMessage(String whatsapp_number, View v) {
        // The send intent is bound to this package with setPackage, so the check avoids starting
        // an intent that no activity can handle.
        if (isPackageInstalled(this.getPackageManager(), "com.whatsapp")) {
            Intent msgIntent = new Intent(Intent.ACTION_SEND);
            msgIntent.setPackage("com.whatsapp");
            msgIntent.setType("text/plain");
            msgIntent.putExtra(Intent.EXTRA_TEXT, "Hi there, I would like to have some help.");
            // The jid extra is the number with separators stripped plus a fixed suffix: "12 34-56"
            // becomes "123456" before the suffix is added.
            msgIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(whatsapp_number) + "@s.whatsapp.net");
            ActivityHomePage2.this.startActivity(msgIntent);
        } else {
            Toast.makeText(getApplicationContext(), "Whatsapp Not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the main thread, because the listener was added with this activity. On success the
     * values read are the activated ones or the defaults set in onNavigationItemSelected, and
     * updated tells whether new values were activated. On failure only a log line is written and
     * no dialog appears.
     */
    private void onRemoteConfigFetched(FirebaseRemoteConfig mFirebaseRemoteConfig, Task<Boolean> task) {
        if (task.isSuccessful()) {
            boolean updated = task.getResult();
            Log.d("ActivityHomePage2", "Config params updated: " + updated);
            String whatsapp_number = mFirebaseRemoteConfig.getString("WHATSAPP_NUMBER");
            String telephone_number = mFirebaseRemoteConfig.getString("TELEPHONE_NUMBER");

            showContactDialog(whatsapp_number, telephone_number);

        } else {
            Log.e("ActivityHomePage2", "Fetch failed");
        }
    }

    /**
     * Builds the dialog in code: two tappable rows in a vertical layout, centred in a frame. The
     * sizes passed to the padding and layout calls are raw pixels, so the dialog looks larger on
     * low-density screens; setTextSize with no unit uses sp.
     */
    private void showContactDialog(String whatsapp_number, String telephone_number) {
        LinearLayout linearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView call_emp = new TextView(this);
        call_emp.setText(getResources().getString(R.string.call));
        call_emp.setPadding(80, 80, 0, 0);
        call_emp.setTextSize(20);
        call_emp.setTextColor(getResources().getColor(R.color.black));
        // The icon goes in the left slot; the three zeros leave the top, right and bottom slots
        // empty.
        call_emp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
        call_emp.setCompoundDrawablePadding(25);

        call_emp.setOnClickListener(view -> dialPhone(telephone_number, view));

        TextView whatsapp_emp = new TextView(this);
        whatsapp_emp.setText(getResources().getString(R.string.whatsapp));
        whatsapp_emp.setPadding(80, 80, 0, 0);
        whatsapp_emp.setTextSize(20);
        whatsapp_emp.setTextColor(getResources().getColor(R.color.black));
        whatsapp_emp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_floating_whatsapp, 0, 0, 0);
        whatsapp_emp.setCompoundDrawablePadding(10);

        // getCompoundDrawables returns four slots (left, top, right, bottom), and only the left
        // slot is set, so the others come back null. SRC_IN repaints the icon's shape in solid
        // black; the call icon is left untinted.
        for (Drawable drawable : whatsapp_emp.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(whatsapp_emp.getContext(), R.color.black), PorterDuff.Mode.SRC_IN));
            }
        }

        whatsapp_emp.setOnClickListener(view -> sendWhatsAppMessage(whatsapp_number, view));

        linearLayout.addView(call_emp);
        linearLayout.addView(whatsapp_emp);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(600, 400, Gravity.CENTER));

        Dialog dialog = new Dialog(this);
        dialog.setContentView(frameLayout);
        dialog.show();
    }

    private boolean onNavigationItemSelected(MenuItem item) {

        // The drawer closes first whatever the item, including items that only show a toast or
        // start another screen.
        drawerLayout.closeDrawers();
        Intent intent;

        switch (item.getItemId()) {
            case R.id.nav_rate:
                // The market scheme opens the store app directly. If no activity handles it, the
                // catch falls back to the web page for the same listing. NO_HISTORY keeps the
                // store page out of the history once the user leaves it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welneren.welneren"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welneren.welneren"));
                    startActivity(intent);
                }
                break;
            case R.id.nav_about:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://bakery.example/about-us/ "));
                startActivity(intent);
                break;
            case R.id.nav_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "SweetCrumb");
                share.putExtra(Intent.EXTRA_TEXT, "Hey, Check the Amazing SweetCrumb App for 24*7 Online Cake Delivery \n\n" + "https://play.google.com/store/apps/details?id=com.welneren.welneren");
                // The chooser makes the user pick a target every time instead of using a saved
                // default app.
                startActivity(Intent.createChooser(share, "Choose one"));
                break;
            case R.id.nav_terms_of_service:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://bakery.example/privacy-policy/"));
                startActivity(intent);
                break;
            case R.id.nav_needHelp:
                FirebaseRemoteConfig mFirebaseRemoteConfig;

                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                // An interval of 0 allows a fresh fetch on every tap of help. The defaults supply
                // the two keys when the backend has no value for them.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(0)
                        .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                Map<String, Object> defaultConfigMap = new HashMap<>();
                defaultConfigMap.put("WHATSAPP_NUMBER", "910000000001");
                defaultConfigMap.put("TELEPHONE_NUMBER", "01000000000");
                mFirebaseRemoteConfig.setDefaultsAsync(defaultConfigMap);
                // Tying the listener to this activity means it is dropped if the activity stops
                // before the fetch ends, so no dialog opens over a screen that is gone.
                mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(ActivityHomePage2.this,
                        task -> onRemoteConfigFetched(mFirebaseRemoteConfig, task));
                break;
            case R.id.nav_my_orders:
                // This uses the user captured in onCreate. A guest is sent to login, and this
                // screen finishes so Back does not return to it.
                if (user != null) {
                    intent = new Intent(this, ActivityListOrders.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Please Login to Continue", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, ActivityLogin.class));
                    finish();
                }
                break;
            case R.id.nav_logout:
                signOutUser();
                break;
        }

        return true;
    }

    /**
     * Called by Firestore on each change to the cart collection. An error is logged and the badge
     * keeps its last state. Otherwise the count is the number of documents, the badge hides at
     * zero, and it shows at most 99: 150 items display "99". The visibility checks skip redundant
     * updates.
     */
    private void onCartSnapshot(@Nullable QuerySnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
        if (e != null) {
            Log.w("ActivityHomePage2", "Listen failed.", e);
            return;
        }

        if (snapshot != null) {
            cartCount = snapshot.size();

            if (cartBadge != null) {
                if (cartCount == 0) {
                    if (cartBadge.getVisibility() != View.GONE) {
                        cartBadge.setVisibility(View.GONE);
                    }
                } else {
                    cartBadge.setText(String.valueOf(Math.min(cartCount, 99)));
                    if (cartBadge.getVisibility() != View.VISIBLE) {
                        cartBadge.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Works the same way as onCartSnapshot, for the wishlist collection and its badge.
     */
    private void onWishlistSnapshot(@Nullable QuerySnapshot snapshot,
                                    @Nullable FirebaseFirestoreException e) {
        if (e != null) {
            Log.w("ActivityHomePage2", "Listen failed.", e);
            return;
        }
        if (snapshot != null) {
            wishlistCount = snapshot.size();

            if (wishlistBadge != null) {
                if (wishlistCount == 0) {
                    if (wishlistBadge.getVisibility() != View.GONE) {
                        wishlistBadge.setVisibility(View.GONE);
                    }
                } else {
                    wishlistBadge.setText(String.valueOf(Math.min(wishlistCount, 99)));
                    if (wishlistBadge.getVisibility() != View.VISIBLE) {
                        wishlistBadge.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Wires the drawer toggle, fills the header from the user captured in onCreate, and routes
     * drawer taps to onNavigationItemSelected.
     */
    private void setupNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Setup drawer view
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, R.string.open, R.string.close);

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toggle icon to whether the drawer is open, which matters after a
        // recreate with the drawer open.
        drawerToggle.syncState();

        View navigationHeader = navigationView.getHeaderView(0);
        TextView nav_header_user_name = navigationHeader.findViewById(R.id.nav_header_name_tv);
        TextView nav_header_user_email = navigationHeader.findViewById(R.id.nav_header_email_tv);
        ImageView nav_header_user_profileImage = navigationHeader.findViewById(R.id.nav_header_profile_iv);
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_logout);

        // A full account fills only the fields it has and shows logout. An anonymous user gets the
        // guest greeting and no logout. With no user, the header and logout item keep their layout
        // defaults.
        if (user != null) {
            if (!user.isAnonymous()) {
                if (user.getDisplayName() != null) {
                    nav_header_user_name.setText(user.getDisplayName());
                }
                if (user.getEmail() != null) {
                    nav_header_user_email.setText(user.getEmail());
                }
                if (user.getPhotoUrl() != null) {
                    // Glide loads the photo in the background and sets it on the image view when
                    // it arrives.
                    Glide.with(this).load(user.getPhotoUrl()).into(nav_header_user_profileImage);
                }
                menuItem.setVisible(true);
            } else {
                nav_header_user_name.setText(getString(R.string.hi_guest));
                menuItem.setVisible(false);
            }

        }

        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
    }

    /**
     * Both listeners run only for a signed-in user. They watch users/{uid}/cart and
     * users/{uid}/wishlist. A rebuilt menu runs this again, so the previous pair is removed first.
     */
    private void listenForBadgeCounts() {
        if (cartListener != null) cartListener.remove();
        if (wishlistListener != null) wishlistListener.remove();
        if (user != null) {
            FirebaseFirestore fireDb = FirebaseFirestore.getInstance();
            cartListener = fireDb.collection("users").document(user.getUid()).collection("cart")
                    .addSnapshotListener((snapshot, e) -> onCartSnapshot(snapshot, e));
            wishlistListener = fireDb.collection("users").document(user.getUid()).collection("wishlist")
                    .addSnapshotListener((snapshot, e) -> onWishlistSnapshot(snapshot, e));
        }
    }

    private void signOutUser() {
        // Firebase and Facebook sign-out return at once. Google sign-out is asynchronous, so the
        // next step waits for its completion listener.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient gsc = GoogleSignIn.getClient(this, gso);
        gsc.signOut().addOnCompleteListener(this, this::onSignOutComplete);
    }

    /**
     * This runs whether or not the Google sign-out succeeded. apply writes in the background.
     * finish stops Back from returning here.
     */
    private void onSignOutComplete(Task<Void> task) {
        //Resetting the profile-updated flag in the Shared Preference
        SharedPreferences sharedPref = getSharedPreferences("UpdateProfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isProfileUpdated", false);
        editor.apply();
        // The login screen opens only after the preference reset has been queued.
        startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registrations stops snapshot callbacks from touching this activity's badge
        // views once it is gone.
        if (cartListener != null) cartListener.remove();
        if (wishlistListener != null) wishlistListener.remove();
    }
}
