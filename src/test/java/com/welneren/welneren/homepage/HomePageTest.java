/*
 * Robolectric tests of the home page: its list of sections, the toolbar badges, the navigation
 * drawer, the help dialog and the double-back exit. Data and accounts are seeded through
 * Firestore, Auth and Remote Config test hooks, each reset before every test. put writes a
 * document and idle runs the main looper for 100 ms so listeners and queries settle. open builds a
 * visible ActivityHomePage, and section, drawer and next let a test scroll to a section, fire a
 * drawer item and read the activity started last.
 */
package com.welneren.welneren.homepage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welneren.welneren.R;
import com.welneren.welneren.account.ActivityMyAccount;
import com.welneren.welneren.auth.ActivityLogin;
import com.welneren.welneren.cart.ActivityCart;
import com.welneren.welneren.catalog.ActivityCatalog;
import com.welneren.welneren.orders.ActivityListOrders;
import com.welneren.welneren.productpage.ActivityProductPage;
import com.welneren.welneren.wishlist.ActivityWishlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private ActivityHomePage activity;

    @Before
    public void reset() {
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        FirebaseRemoteConfig.resetForTests();
    }

    /**
     * A 100 ms step is enough for pending snapshots, queries and layouts to be delivered before
     * the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Takes alternating String keys and values, as in the catalog tests; an odd count throws.
     */
    private static void put(String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        FirebaseFirestore.getInstance().document(path).set(m);
        idle();
    }

    /**
     * Registers an email account, signs in and returns the uid that the user's cart and wishlist
     * paths are built from.
     */
    private String signIn() throws Exception {
        FirebaseAuth.addAccountForTests("ann@example.com", "secret", "Ann");
        FirebaseAuth.getInstance().signInWithCredential(EmailAuthProvider.getCredential("ann@example.com", "secret"));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private void open() {
        activity = Robolectric.buildActivity(ActivityHomePage.class).setup().get();
        idle();
    }

    /** Scrolls the home list to the position and returns that section's view. */
    private View section(int position) {
        RecyclerView rv = activity.findViewById(R.id.activity_home_recycler_view);
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fires the drawer item's selection handler directly, without opening the drawer.
     */
    private void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void sectionsLoadInOrderAndOpenTheirPages() {
        // Written out of order; the grid must follow the position field, which puts Cakes (1)
        // before Flowers (2).
        put("categories/products/grid/b", "name", "Flowers", "position", 2L);
        put("categories/products/grid/a", "name", "Cakes", "position", 1L);
        put("categories/products/slider/s1", "name", "Sale", "position", 1L);
        // placedOrderCount 0 … 11 for the cakes; the flower has 99 but must stay out of the cakes
        // row.
        for (long i = 0; i < 12; i++) {
            put("products/p" + i, "name", "Cake " + i, "category", "cakes", "placedOrderCount", i,
                    "price", 100.0, "regularPrice", 120.0, "images", Arrays.asList("file:///none.png"));
        }
        put("products/f1", "name", "Rose", "category", "flowers", "placedOrderCount", 99L,
                "price", 50.0, "regularPrice", 60.0, "images", Arrays.asList("file:///none.png"));
        // Choco sets a fixed height of 150, while Vanilla sets heightDivisor 4, so its image is a
        // quarter of the screen height.
        put("categories/products/cakes1/c2", "name", "Choco", "position", 2L, "spanSize", 6L, "heightSize", 150L);
        put("categories/products/cakes1/c1", "name", "Vanilla", "position", 1L, "spanSize", 4L, "heightDivisor", 4L);
        open();

        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        RecyclerView rv = activity.findViewById(R.id.activity_home_recycler_view);
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Expected view type of each of the fourteen sections, in list order.
        int[] types = {5, 4, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 9};
        assertEquals(types.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < types.length; i++) assertEquals(types[i], rv.getAdapter().getItemViewType(i));

        RecyclerView grid = section(0).findViewById(R.id.recycler_view);
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        TextView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView);
        assertEquals("Cakes", first.getText().toString());
        first.performClick();
        Intent i = next();
        assertEquals(ActivityCatalog.class.getName(), i.getComponent().getClassName());
        assertEquals("categories/products/grid/a", i.getStringExtra("categoryDocPath"));

        RecyclerView slider = section(1).findViewById(R.id.slider_recycler_view);
        slider.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("categories/products/slider/s1", next().getStringExtra("categoryDocPath"));

        View cakes = section(2);
        assertEquals("BEST SELLING CAKES", ((TextView) cakes.findViewById(R.id.card_categoryName_tv_name)).getText().toString());
        RecyclerView row = cakes.findViewById(R.id.home_recycler_view_trending);
        // Only ten of the twelve cakes are shown, the highest order count first, so Cake 11 leads.
        assertEquals(10, row.getAdapter().getItemCount());
        View card = row.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cake 11", ((TextView) card.findViewById(R.id.card_catalog_tv_product_name)).getText().toString());
        card.performClick();
        i = next();
        assertEquals(ActivityProductPage.class.getName(), i.getComponent().getClassName());
        assertEquals("products/p11", i.getStringExtra("itemReference"));

        View cards = section(5);
        assertEquals("POPULAR BIRTHDAY CAKES", ((TextView) cards.findViewById(R.id.card_categoryName_tv_name)).getText().toString());
        RecyclerView grid12 = cards.findViewById(R.id.home_recycler_view);
        GridLayoutManager glm = (GridLayoutManager) grid12.getLayoutManager();
        // Each card's span comes from its spanSize field: 4 for Vanilla, 6 for Choco.
        assertEquals(4, glm.getSpanSizeLookup().getSpanSize(0));
        assertEquals(6, glm.getSpanSizeLookup().getSpanSize(1));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 4, grid12.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.card_catalog_iv_product_image).getLayoutParams().height);
        View choco = grid12.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(150, choco.findViewById(R.id.card_catalog_iv_product_image).getLayoutParams().height);
        choco.performClick();
        assertEquals("categories/products/cakes1/c2", next().getStringExtra("categoryDocPath"));

        // A section with no documents stays empty.
        assertEquals(0, ((RecyclerView) section(6).findViewById(R.id.home_recycler_view)).getAdapter().getItemCount());

        // The footer is the last of the fourteen sections.
        View footer = section(13);
        footer.findViewById(R.id.activity_home_tv_terms_of_use).performClick();
        assertEquals("https://shop.example/terms-and-conditions/", next().getDataString());
        footer.findViewById(R.id.activity_home_tv_privacy_policy).performClick();
        assertEquals("https://shop.example/privacy-policy/", next().getDataString());
    }

    @Test
    public void badgesFollowCountsAndToolbarOpensScreens() throws Exception {
        String uid = signIn();
        put("users/" + uid + "/cart/a", "q", 1L);
        put("users/" + uid + "/cart/b", "q", 1L);
        open();
        TextView cart = activity.findViewById(R.id.cart_badge);
        TextView wish = activity.findViewById(R.id.wishlist_badge);
        assertEquals("2", cart.getText().toString());
        assertEquals(View.VISIBLE, cart.getVisibility());
        assertEquals(View.GONE, wish.getVisibility());
        // 120 wishlist documents; the badge is expected to stop at "99".
        for (int n = 0; n < 120; n++) put("users/" + uid + "/wishlist/w" + n, "q", 1L);
        assertEquals("99", wish.getText().toString());
        assertEquals(View.VISIBLE, wish.getVisibility());
        FirebaseFirestore.getInstance().document("users/" + uid + "/cart/a").delete();
        FirebaseFirestore.getInstance().document("users/" + uid + "/cart/b").delete();
        idle();
        // Deleting both cart items must hide the badge rather than show zero.
        assertEquals(View.GONE, cart.getVisibility());

        ((View) cart.getParent()).performClick();
        assertEquals(ActivityCart.class.getName(), next().getComponent().getClassName());
        ((View) wish.getParent()).performClick();
        assertEquals(ActivityWishlist.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void badgeListenersAreReplacedOnResumeAndEndWithThePage() throws Exception {
        signIn();
        ActivityController<ActivityHomePage> controller = Robolectric.buildActivity(ActivityHomePage.class).setup();
        idle();
        // One snapshot listener for each badge.
        assertEquals(2, FirebaseFirestore.listenerCountForTests());
        controller.pause().resume();
        idle();
        // Pause and resume must replace the listeners, not add to them.
        assertEquals(2, FirebaseFirestore.listenerCountForTests());
        controller.pause().stop().destroy();
        assertEquals(0, FirebaseFirestore.listenerCountForTests());
    }

    @Test
    public void signedOutToolbarSendsToLogin() {
        open();
        ((View) activity.findViewById(R.id.cart_badge).getParent()).performClick();
        assertEquals("Please Login to enter into Cart", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
        ((View) activity.findViewById(R.id.wishlist_badge).getParent()).performClick();
        assertEquals("Please Login to enter into Wishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void drawerShowsUserAndOpensItems() throws Exception {
        signIn();
        open();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Ann", ((TextView) header.findViewById(R.id.nav_header_name_tv)).getText().toString());
        assertEquals("ann@example.com", ((TextView) header.findViewById(R.id.nav_header_email_tv)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());

        drawer(R.id.nav_my_account);
        assertEquals(ActivityMyAccount.class.getName(), next().getComponent().getClassName());
        drawer(R.id.nav_my_orders);
        assertEquals(ActivityListOrders.class.getName(), next().getComponent().getClassName());
        drawer(R.id.nav_share);
        Intent share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        drawer(R.id.nav_rate);
        // The store link is tried first.
        assertEquals("market://details?id=com.welneren.welneren", next().getDataString());
        // No store app: the web link opens instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welneren.welneren"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        drawer(R.id.nav_rate);
        assertEquals(web.getDataString(), next().getDataString());
        shadowOf(activity.getApplication()).checkActivities(false);
        drawer(R.id.nav_about);
        assertEquals("https://bakehub.example/about-us/ ", next().getDataString());
        drawer(R.id.nav_terms_of_service);
        assertEquals("https://bakehub.example/privacy-policy/", next().getDataString());

        drawer(R.id.nav_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The default is true, so reading false shows logout wrote the flag.
        assertFalse(activity.getSharedPreferences("UpdateProfile", 0).getBoolean("isProfileUpdated", true));
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
        // Logout also finishes the home page after starting login.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestDrawerHidesAccountAndSendsToLogin() {
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        open();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // An anonymous user gets the guest greeting and no account or logout items.
        assertEquals(activity.getString(R.string.hi_guest),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name_tv)).getText().toString());
        assertFalse(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_my_account).isVisible());

        FirebaseAuth.getInstance().signOut();
        // A new page opened after sign-out has no user, so My Orders sends to login and finishes
        // the page.
        open();
        drawer(R.id.nav_my_orders);
        assertEquals("Please Login to Continue", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The need-help dialog's rows are built in code: found by their texts. */
    private View row(int text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void needHelpDialogDialsOrOpensWhatsApp() {
        open();
        drawer(R.id.nav_needHelp);
        row(R.string.call).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call row opens the dialer, which needs no permission, rather than placing the call.
        assertEquals("tel:05550100123", dial.getDataString());

        row(R.string.whatsapp).performClick();
        // Without the chat package installed, a toast is shown instead of an intent.
        assertEquals("Whatsapp Not Installed", ShadowToast.getTextOfLatestToast());

        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(wa);
        FirebaseRemoteConfig.setRemoteValueForTests("WHATSAPP_NUMBER", "91 555 0100");
        drawer(R.id.nav_needHelp);
        row(R.string.whatsapp).performClick();
        Intent chat = next();
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        // The jid is the Remote Config number with its spaces removed, followed by the chat
        // service suffix.
        assertEquals("915550100@s.whatsapp.net", chat.getStringExtra("jid"));

        // A failed fetch shows no dialog.
        ShadowDialog.getLatestDialog().dismiss();
        FirebaseRemoteConfig.setOfflineForTests(true);
        // Clearing the recorded dialog lets the null check prove no new dialog was shown.
        ShadowDialog.reset();
        drawer(R.id.nav_needHelp);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        open();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2.1 s lets the two-second window after the first press run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Cleared so the next assertion sees a newly shown toast.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press inside the window finishes the page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
