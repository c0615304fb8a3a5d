/*
 * Checks the home screen's bottom tabs, drawer, help dialog and cart and wishlist badges by
 * building ActivityHomePage2 under Robolectric and driving its views. Each test starts from
 * Firebase state cleared in reset, may sign in through signIn, and only then builds the activity
 * with start, because the activity reads the signed-in user while it is being set up. Firebase
 * callbacks and fragment transactions are posted to the main looper, so each action is followed by
 * idling that looper before anything is asserted. Started activities are read back with next(),
 * which takes one intent per call, so each call pairs with exactly one click.
 */
package com.welneren.welneren.homepage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welneren.welneren.R;
import com.welneren.welneren.auth.ActivityLogin;
import com.welneren.welneren.cart.ActivityCart;
import com.welneren.welneren.orders.ActivityListOrders;
import com.welneren.welneren.wishlist.ActivityWishlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomePage2Test {

    @Before
    public void reset() {
        // Auth, Firestore and Remote Config are reached through getInstance singletons, so without
        // this their accounts, documents, listeners and offline flags would carry over from one
        // test into the next.
        FirebaseAuth.resetForTests();
        FirebaseFirestore.clearForTests();
        FirebaseRemoteConfig.resetForTests();
    }

    private ActivityHomePage2 start() {
        // setup drives the activity through create, start and resume, and idling then runs the
        // work it posted during those callbacks.
        ActivityHomePage2 activity = Robolectric.buildActivity(ActivityHomePage2.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Sign-in completes on the main looper, so getCurrentUser is only non-null after idling; the
     * returned uid builds the Firestore paths under users/.
     */
    private String signIn() throws Exception {
        FirebaseAuth.addAccountForTests("ann@example.com", "secret", "Ann");
        FirebaseAuth.getInstance().signInWithCredential(EmailAuthProvider.getCredential("ann@example.com", "secret"));
        ShadowLooper.idleMainLooper();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private Intent next(ActivityHomePage2 activity) {
        // Each call removes and returns the oldest intent started by the activity, or null when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void drawerItem(ActivityHomePage2 activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the item as if it were tapped, so the activity's drawer selection listener handles
        // it; flag 0 asks for no special behaviour.
        nav.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bottomTabsShowOneFragmentAtATime() {
        ActivityHomePage2 activity = start();
        BottomNavigationView tabs = activity.findViewById(R.id.navigation);
        // All three fragments are held in fields, and only isHidden differs between them, so
        // exactly one of them is shown at a time.
        assertEquals(R.id.navigation_home_page, tabs.getSelectedItemId());
        assertFalse(activity.homeFragment.isHidden());
        assertTrue(activity.offerFragment.isHidden() && activity.profileFragment.isHidden());

        // Two selections are made before idling, so only the state of the last one, the offer tab,
        // has to hold.
        tabs.setSelectedItemId(R.id.navigation_profile_page);
        tabs.setSelectedItemId(R.id.navigation_offer_page);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.offerFragment.isHidden());
        assertTrue(activity.homeFragment.isHidden() && activity.profileFragment.isHidden());

        // Item 4242 is added at runtime and has no fragment; selecting it must be refused, so the
        // offer tab stays selected and its fragment stays visible.
        tabs.getMenu().add(0, 4242, 0, "Other");
        tabs.setSelectedItemId(4242);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_offer_page, tabs.getSelectedItemId());
        assertFalse(activity.offerFragment.isHidden());

        tabs.setSelectedItemId(R.id.navigation_home_page);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.homeFragment.isHidden());
        assertTrue(activity.offerFragment.isHidden() && activity.profileFragment.isHidden());
    }

    @Test
    public void theChosenTabAndItsFragmentOutliveARecreate() {
        // The controller is kept so that the same activity can be recreated.
        ActivityController<ActivityHomePage2> controller = Robolectric.buildActivity(ActivityHomePage2.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_offer_page);
        ShadowLooper.idleMainLooper();
        // recreate saves instance state, destroys the activity and builds a new one from that
        // state; switching tabs afterwards shows that the new instance's fragment fields point at
        // the fragments actually on screen.
        ActivityHomePage2 activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        BottomNavigationView tabs = activity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_offer_page, tabs.getSelectedItemId());
        assertFalse(activity.offerFragment.isHidden());
        assertTrue(activity.homeFragment.isHidden() && activity.profileFragment.isHidden());
        tabs.setSelectedItemId(R.id.navigation_profile_page);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.profileFragment.isHidden());
        assertTrue(activity.homeFragment.isHidden() && activity.offerFragment.isHidden());
    }

    @Test
    public void badgeListenersAreReplacedWithTheMenuAndEndWithTheScreen() throws Exception {
        signIn();
        ActivityController<ActivityHomePage2> controller = Robolectric.buildActivity(ActivityHomePage2.class).setup();
        ShadowLooper.idleMainLooper();
        // A signed-in user gets two live Firestore listeners; the count must stay at 2 after the
        // menu is rebuilt, so the old listeners are removed before new ones are added, and destroy
        // must bring it to 0.
        assertEquals(2, FirebaseFirestore.listenerCountForTests());
        controller.get().invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertEquals(2, FirebaseFirestore.listenerCountForTests());
        controller.pause().stop().destroy();
        assertEquals(0, FirebaseFirestore.listenerCountForTests());
    }

    @Test
    public void drawerHeaderAndLinks() throws Exception {
        // An anonymous user is treated as a guest: the header greets a guest, logout is hidden and
        // the menu has seven items with no account entry.
        FirebaseAuth.getInstance().signInAnonymously();
        ShadowLooper.idleMainLooper();
        ActivityHomePage2 activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Hi, Guest", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name_tv)).getText().toString());
        assertFalse(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        assertEquals(7, nav.getMenu().size());
        assertNull(nav.getMenu().findItem(R.id.nav_my_account));

        // A fresh activity started after signing in shows the account's display name and email in
        // the header and makes logout visible.
        signIn();
        activity = start();
        nav = activity.findViewById(R.id.nav_view);
        assertEquals("Ann", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name_tv)).getText().toString());
        assertEquals("ann@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_email_tv)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());

        // Each drawer link starts one intent: rate opens the store page for the app's package, and
        // about and terms open web pages.
        drawerItem(activity, R.id.nav_rate);
        assertEquals("market://details?id=com.welneren.welneren", next(activity).getDataString());
        drawerItem(activity, R.id.nav_about);
        assertEquals("https://bakery.example/about-us/ ", next(activity).getDataString());
        drawerItem(activity, R.id.nav_share);
        // Share starts a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        drawerItem(activity, R.id.nav_terms_of_service);
        assertEquals("https://bakery.example/privacy-policy/", next(activity).getDataString());
        drawerItem(activity, R.id.nav_my_orders);
        assertEquals(ActivityListOrders.class.getName(), next(activity).getComponent().getClassName());
        // Opening orders while signed in does not finish the home screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void needHelpDialogCallsAndMessages() {
        // With Remote Config offline the fetch fails and no dialog is shown, because the dialog is
        // only built after a successful fetch.
        FirebaseRemoteConfig.setOfflineForTests(true);
        ActivityHomePage2 activity = start();
        drawerItem(activity, R.id.nav_needHelp);
        assertNull(ShadowDialog.getLatestDialog());

        FirebaseRemoteConfig.resetForTests();
        FirebaseRemoteConfig.setRemoteValueForTests("WHATSAPP_NUMBER", "91 98765-43210");
        drawerItem(activity, R.id.nav_needHelp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Positional lookup: content frame, then the inflated root, then its first child, which
        // holds the call row and then the WhatsApp row.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        rows = (ViewGroup) rows.getChildAt(0);
        TextView call = (TextView) rows.getChildAt(0);
        TextView whatsapp = (TextView) rows.getChildAt(1);
        assertEquals("Call Us", call.getText().toString());

        call.performClick();
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number does not come from the configured value, which only feeds the
        // WhatsApp row.
        assertEquals("tel:01000000000", dial.getDataString());

        whatsapp.performClick();
        // Without the WhatsApp package installed, a click only shows a toast; after the package is
        // added to the package manager, the intent targets it.
        assertEquals("Whatsapp Not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(info);
        whatsapp.performClick();
        Intent send = next(activity);
        assertEquals("com.whatsapp", send.getPackage());
        // The jid is the configured value with its space and dash dropped, followed by WhatsApp's
        // user suffix.
        assertEquals("919876543210@s.whatsapp.net", send.getStringExtra("jid"));
    }

    @Test
    public void myOrdersAndLogoutSendToLogin() throws Exception {
        ActivityHomePage2 activity = start();
        drawerItem(activity, R.id.nav_my_orders);
        // Signed out, opening orders shows a toast, sends the user to login and finishes the home
        // screen.
        assertEquals("Please Login to Continue", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        signIn();
        // The flag is stored as true first, and the read below defaults to true, so that assertion
        // can only pass if logout wrote false; commit writes at once so the new activity sees the
        // value.
        RuntimeEnvironment.getApplication().getSharedPreferences("UpdateProfile", 0).edit().putBoolean("isProfileUpdated", true).commit();
        activity = start();
        // Logout signs the user out, clears the profile flag, opens login and finishes the home
        // screen.
        drawerItem(activity, R.id.nav_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.getSharedPreferences("UpdateProfile", 0).getBoolean("isProfileUpdated", true));
        assertEquals(ActivityLogin.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgesFollowCartAndWishlist() throws Exception {
        ActivityHomePage2 activity = start();
        ((ViewGroup) activity.findViewById(R.id.cart_badge).getParent()).performClick();
        assertEquals("Please Login to enter into Cart", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), next(activity).getComponent().getClassName());

        String uid = signIn();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // With 150 cart documents the badge is capped and shows "99" instead of the full count.
        for (int i = 0; i < 150; i++)
            db.collection("users").document(uid).collection("cart").document("c" + i).set(Collections.singletonMap("n", i));
        db.collection("users").document(uid).collection("wishlist").document("w").set(Collections.singletonMap("n", 1));
        ShadowLooper.idleMainLooper();
        activity = start();
        TextView cartBadge = activity.findViewById(R.id.cart_badge);
        TextView wishlistBadge = activity.findViewById(R.id.wishlist_badge);
        assertEquals("99", cartBadge.getText().toString());
        assertEquals("1", wishlistBadge.getText().toString());

        // Deleting only the wishlist document has to reach the running screen through its
        // listener: the wishlist badge is hidden at zero while the cart badge stays visible.
        db.collection("users").document(uid).collection("wishlist").document("w").delete();
        ShadowLooper.idleMainLooper();
        assertEquals(ViewGroup.GONE, wishlistBadge.getVisibility());
        assertEquals(ViewGroup.VISIBLE, cartBadge.getVisibility());

        ((ViewGroup) cartBadge.getParent()).performClick();
        assertEquals(ActivityCart.class.getName(), next(activity).getComponent().getClassName());
        ((ViewGroup) wishlistBadge.getParent()).performClick();
        assertEquals(ActivityWishlist.class.getName(), next(activity).getComponent().getClassName());
    }
}
