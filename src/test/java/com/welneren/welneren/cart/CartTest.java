/*
 * Exercises the cart screen against Firestore, auth and functions state that is reset before each
 * test. Each test signs in a guest, seeds documents under users/<uid>/cart, opens the screen and
 * lays out its list by hand. It then checks the rows, total, pincode, removals, errors and the
 * sign-in that comes before checkout, including merging guest data into an existing account.
 */
package com.welneren.welneren.cart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.KickoffActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.welneren.welneren.R;
import com.welneren.welneren.auth.ActivityLogin;
import com.welneren.welneren.checkout.ActivityCheckout;
import com.welneren.welneren.productpage.ActivityProductPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String uid;
    private ActivityCart cart;
    private RecyclerView rv;
    private View win;

    @Before
    public void setUp() {
        // Resets stored documents, accounts and function state, then signs in anonymously, so
        // every test starts as a fresh guest whose uid names its cart path.
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        FirebaseFunctions.resetForTests();
        FirebaseAuth.getInstance().signInAnonymously();
        idleMainLooper();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Reads a document synchronously by idling the looper until the get task completes, then
     * returns its snapshot.
     */
    private DocumentSnapshot doc(String path) {
        Task<DocumentSnapshot> task = db.document(path).get();
        idleMainLooper();
        return task.getResult();
    }

    private void open() {
        // Idling first lets the seeding writes land before the screen loads; idling afterwards
        // lets its cart query and callbacks finish.
        idleMainLooper();
        cart = Robolectric.buildActivity(ActivityCart.class).setup().get();
        idleMainLooper();
        win = cart.getWindow().getDecorView();
        rv = cart.findViewById(R.id.recycler_view_cart);
        // The RecyclerView gets no real layout pass here, so measuring it and laying it out in a
        // 1000 by 2000 box is what creates the child rows that getChildAt returns.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Item a has every optional field and item b has none, so the rows show details both filled
     * and hidden; prices 500 and 250 make a total of 750.
     */
    private void twoItems() {
        db.document("users/" + uid + "/cart/a").set(Map.of("name", "Cake", "price", "500", "productRef", "p1",
                "type", "Eggless", "weight", "1 Kg", "message", "Hi", "pincode", "110001"));
        db.document("users/" + uid + "/cart/b").set(Map.of("name", "Rose", "price", "250", "productRef", "p2", "pincode", "110001"));
    }

    @Test
    public void listsItemsTotalAndPincodeAndThumbnailOpensProduct() {
        twoItems();
        open();
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        assertEquals(2, rv.getChildCount());
        assertEquals("Cake ₹ 500 Type: Eggless Weight: 1 Kg Message: Hi", text(first, R.id.cake_name_tv_cart) + " "
                + text(first, R.id.cake_price_tv_cart) + " " + text(first, R.id.cakeType_tv) + " "
                + text(first, R.id.cakeWeight_tv) + " " + text(first, R.id.cakeMessage_tv));
        // Item b has no weight, so its weight line is hidden rather than shown empty.
        assertEquals(View.GONE, second.findViewById(R.id.cakeWeight_tv).getVisibility());
        assertEquals("₹ 750", text(win, R.id.tv_total));
        assertEquals("Delivering to: 110001", text(win, R.id.activity_cart_tv_pincode));

        // The thumbnail opens the product page and passes productRef p2 under the itemReference
        // extra.
        second.findViewById(R.id.thumbnail_cart).performClick();
        Intent product = shadowOf(cart).getNextStartedActivity();
        assertEquals(ActivityProductPage.class.getName(), product.getComponent().getClassName());
        assertEquals("p2", product.getStringExtra("itemReference"));
    }

    @Test
    public void emptyCartShowsEmptyStateAndItsButtonCloses() {
        open();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.iv_cartEmpty).getVisibility());
        cart.findViewById(R.id.btn_cartEmpty).performClick();
        assertTrue(cart.isFinishing());
    }

    private void remove(int position) {
        rv.getChildAt(position).findViewById(R.id.overflow_cart).performClick();
        idleMainLooper();
        rv.layout(0, 0, 1000, 2000);
    }

    @Test
    public void removeReloadsAndRemovingTheLastShowsEmptyState() {
        // Document id 0 loads before a and b, so the first removal takes Candle: the total falls
        // from 800 (50 + 500 + 250) to 750, and the top row becomes Cake, whose type line is
        // visible.
        db.document("users/" + uid + "/cart/0").set(Map.of("name", "Candle", "price", "50"));
        twoItems();
        open();
        remove(0);
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.cakeType_tv).getVisibility());
        assertEquals("₹ 750", text(win, R.id.tv_total));
        remove(0);
        assertFalse(doc("users/" + uid + "/cart/a").exists());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("₹ 250", text(win, R.id.tv_total));

        // Clicked directly, without the re-layout in remove(), because the list is about to become
        // empty; the empty image then shows and the total-and-checkout bar hides.
        rv.getChildAt(0).findViewById(R.id.overflow_cart).performClick();
        idleMainLooper();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.iv_cartEmpty).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.ll_total_and_checkout).getVisibility());
    }

    @Test
    public void failedLoadOrReloadIsShownAndNoUserIsSentToLogin() {
        twoItems();
        // An offline first load must still hide the progress overlay, so a failed query does not
        // leave the screen blocked.
        FirebaseFirestore.setOfflineForTests(true);
        open();
        assertEquals(View.GONE, cart.findViewById(R.id.progress_overlay).getVisibility());
        FirebaseFirestore.setOfflineForTests(false);
        open();
        // Loaded online, then switched offline so that only the removal fails; its error arrives
        // as a toast starting with "Error Occur: ".
        FirebaseFirestore.setOfflineForTests(true);
        remove(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Occur: "));
        assertEquals(View.GONE, cart.findViewById(R.id.progress_overlay).getVisibility());

        // With no signed-in user, opening the cart must start login and finish itself.
        FirebaseAuth.getInstance().signOut();
        open();
        assertEquals(ActivityLogin.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }

    // Runs the sign-in screen the cart started and hands its result back.
    private void signIn(String email) {
        // Checkout is started from the container view here, and the sign-in it requests must be
        // marked as an anonymous upgrade of the guest.
        cart.findViewById(R.id.activity_cart_ll_checkout).performClick();
        Intent signIn = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getBooleanExtra("extra_anonymous_upgrade", false));
        Activity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn).setup().get();
        ((EditText) kickoff.findViewById(android.R.id.text1)).setText(email);
        ((EditText) kickoff.findViewById(android.R.id.text2)).setText("pw");
        kickoff.findViewById(android.R.id.button1).performClick();
        idleMainLooper();
        // The kickoff activity's own result code and data are passed back, so both success and
        // merge-conflict results reach the cart unchanged.
        shadowOf(cart).receiveResult(signIn, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        idleMainLooper();
    }

    @Test
    public void guestSignsInThenGoesToCheckout() {
        open();
        // A new email upgrades the guest without conflict, so the cart goes straight on to
        // checkout.
        signIn("new@b.c");
        assertEquals(ActivityCheckout.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mergeConflictCopiesGuestDataIntoTheAccountAndReloads() throws Exception {
        // The existing account already owns cart item e at 100, while the guest owns a wishlist
        // item and the two usual cart items.
        String existing = FirebaseAuth.addAccountForTests("old@b.c", "pw", "Old").getUid();
        db.document("users/" + existing + "/cart/e").set(Map.of("name", "Mine", "price", "100"));
        db.document("users/" + uid + "/wishlist/w").set(Map.of("name", "Liked"));
        twoItems();
        open();

        // Signing in as that account conflicts with the guest. Afterwards the guest's cart and
        // wishlist documents sit under the existing uid and are gone from the guest, and the
        // reloaded list shows 3 items totalling 100 + 500 + 250 = 850.
        signIn("old@b.c");
        assertEquals("Cake", doc("users/" + existing + "/cart/a").getString("name"));
        assertEquals("Liked", doc("users/" + existing + "/wishlist/w").getString("name"));
        assertFalse(doc("users/" + uid + "/cart/a").exists() || doc("users/" + uid + "/wishlist/w").exists());
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("₹ 850", text(win, R.id.tv_total));
    }

    @Test
    public void noNetworkSignInErrorShowsSnackbar() {
        open();
        // btn_checkout starts the same sign-in; a cancelled result carrying error code 1 must show
        // the no-internet snackbar on the cart.
        cart.findViewById(R.id.btn_checkout).performClick();
        Intent signIn = shadowOf(cart).getNextStartedActivityForResult().intent;
        shadowOf(cart).receiveResult(signIn, Activity.RESULT_CANCELED, IdpResponse.from(new FirebaseUiException(1)).toIntent());
        idleMainLooper();
        assertEquals("No internet connection", text(win, com.google.android.material.R.id.snackbar_text));
    }
}
