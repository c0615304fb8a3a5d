/*
 * Robolectric tests of checkout, from the cart's checkout button through the promo code screen,
 * the payment request and the order status screen. setUp signs in an email account, seeds a
 * two-item cart worth 500 + 250, starts a local payment server whose address goes in the
 * payment.url property, and opens ActivityCheckout with the intent the cart starts. pay fills the
 * required fields, waits on a worker thread until the server records an order, optionally marks it
 * paid, then idles the main looper until the status screen is started. The tests then read
 * Firestore to check whether an order was written and the cart kept or cleared.
 */
package com.welneren.welneren.checkout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.welneren.welneren.R;
import com.welneren.welneren.cart.ActivityCart;
import com.welneren.welneren.orders.ActivityListOrders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.payment.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Started fresh for each test and stopped in tearDown, so no payment state carries over.
     */
    private PaymentServer server;
    /**
     * The signed-in user's document path, "users/" followed by the uid.
     */
    private String user;
    private ActivityCheckout checkout;

    @Before
    public void setUp() throws Exception {
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        FirebaseFunctions.resetForTests();
        FirebaseAuth.addAccountForTests("a@b.c", "pw", "A");
        FirebaseAuth.getInstance().signInWithCredential(EmailAuthProvider.getCredential("a@b.c", "pw"));
        idleMainLooper();
        // The "users/" prefix is six characters, so user.substring(6) later gives back the uid.
        user = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Prices are stored as strings, and the later assertions expect the order total in the
        // same form.
        db.document(user + "/cart/a").set(Map.of("name", "Cake", "price", "500", "url", "u1", "productRef", "p1"));
        db.document(user + "/cart/b").set(Map.of("name", "Rose", "price", "250", "url", "u2", "productRef", "p2"));
        server = PaymentServer.start();
        System.setProperty("payment.url", server.url());
        // On a device Retrofit calls back on the main thread; it picks that from java.vm.name, once
        // per sandbox, so this test sets it up as the pincode test does, whichever runs first.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        System.setProperty("java.vm.name", vm);
        // opened as the cart opens it for a signed-in user
        ActivityCart cart = Robolectric.buildActivity(ActivityCart.class).setup().get();
        cart.findViewById(R.id.btn_checkout).performClick();
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(ActivityCheckout.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the cart started, so checkout sees exactly the extras the cart
        // passes.
        checkout = Robolectric.buildActivity(ActivityCheckout.class, intent).setup().get();
        idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper before reading, since the result is delivered there; a task still
     * unfinished makes getResult throw.
     */
    private static <T> T await(Task<T> task) {
        idleMainLooper();
        return task.getResult();
    }

    private static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    // A paid order is marked paid before the app asks the backend for its status.
    private Intent pay(boolean paid) throws Exception {
        // Fills only the four required fields; the alternate mobile and delivery instructions stay
        // empty unless a test sets them.
        for (int id : new int[]{R.id.et_receiverName, R.id.et_receiverMobile, R.id.et_address, R.id.et_area}) view(checkout, id).setText("x");
        checkout.findViewById(R.id.btn_checkout_pay).performClick();
        // The payment call runs off the main thread, so this polls for up to about five seconds
        // until the server has seen the order.
        for (int i = 0; i < 500 && server.initiatedOrders().isEmpty(); i++) Thread.sleep(10);
        // Marking the order paid before the app asks for its status decides which response code
        // the status screen receives.
        if (paid) server.markPaid(server.initiatedOrders().get(0));
        // The reply is handled on the main looper, so each wait also idles it until the status
        // screen has been started.
        for (int i = 0; i < 500 && shadowOf(checkout).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idleMainLooper();
        }
        Intent status = shadowOf(checkout).getNextStartedActivity();
        assertEquals(ActivityShowOrderStatus.class.getName(), status.getComponent().getClassName());
        return status;
    }

    @Test
    public void showsTotalAndEmptyRequiredFieldsShowErrors() {
        // 500 + 250 from the two cart items.
        assertEquals("Total: ₹ 750", view(checkout, R.id.tv_checkout_total).getText().toString());
        view(checkout, R.id.et_receiverName).setText("Ann");
        checkout.findViewById(R.id.btn_checkout_pay).performClick();
        // The alternate mobile is optional, so it stays free of errors while the empty area field
        // is flagged.
        assertNull(view(checkout, R.id.et_receiverMobile_alternate).getError());
        assertEquals("Required", view(checkout, R.id.et_area).getError().toString());
        // A form with errors must not send any payment request.
        assertTrue(server.initiatedOrders().isEmpty());
    }

    @Test
    public void promoCodeFailedRefusedOrApplied() {
        db.document("promoCodes/OFF100").set(Map.of("discount", 100));
        checkout.findViewById(R.id.btn_checkout_promo_code).performClick();
        Intent intent = shadowOf(checkout).getNextStartedActivityForResult().intent;
        ActivityPromoCode promo = Robolectric.buildActivity(ActivityPromoCode.class, intent).setup().get();
        view(promo, R.id.et_promocode).setText("BAD");
        // Offline, the lookup fails and the toast reports the error instead of judging the code.
        FirebaseFirestore.setOfflineForTests(true);
        promo.findViewById(R.id.btn_apply_promocode).performClick();
        idleMainLooper();
        assertEquals("Failed to apply promo code: INTERNAL", ShadowToast.getTextOfLatestToast());

        FirebaseFirestore.setOfflineForTests(false);
        promo.findViewById(R.id.btn_apply_promocode).performClick();
        idleMainLooper();
        assertEquals("Invalid promo code", view(promo, R.id.et_promocode).getError().toString());
        // An unknown code leaves the promo screen open for another try.
        assertFalse(promo.isFinishing());

        view(promo, R.id.et_promocode).setText("OFF100");
        promo.findViewById(R.id.btn_apply_promocode).performClick();
        idleMainLooper();
        Intent result = shadowOf(promo).getResultIntent();
        // Success returns status 0 and the code to the caller.
        assertEquals("0 OFF100", result.getIntExtra("status", -1) + " " + result.getStringExtra("code"));
        // Hands the promo result back to checkout as the started-for-result reply.
        shadowOf(checkout).receiveResult(intent, shadowOf(promo).getResultCode(), result);
        assertEquals("You save ₹ 100", view(checkout, R.id.tv_checkout_promo_response).getText().toString());
        // 750 − 100 = 650.
        assertEquals("To pay: ₹ 650", view(checkout, R.id.tv_checkout_payable).getText().toString());
    }

    @Test
    public void unpaidShowsFailureKeepsCartAndItsButtonCloses() throws Exception {
        Intent status = pay(false);
        // The order was never marked paid, so the server answers with a failure code.
        assertEquals("810", status.getStringExtra("RESPCODE"));
        // An unpaid order must leave no order document and both cart items.
        assertFalse(await(db.document(user + "/orders/" + status.getStringExtra("ORDERID")).get()).exists());
        assertEquals(2, await(db.collection(user + "/cart").get()).size());

        Activity screen = Robolectric.buildActivity(ActivityShowOrderStatus.class, status).setup().get();
        assertEquals("Txn Failed", view(screen, R.id.tv_order_status_response).getText().toString());
        screen.findViewById(R.id.btn_user_response).performClick();
        // On failure the button only closes the status screen and starts nothing.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void paidWritesOrderEmptiesCartAndOpensOrders() throws Exception {
        view(checkout, R.id.et_deliveryInstructions).setText("Ring");
        Intent status = pay(true);
        String id = server.initiatedOrders().get(0), order = user + "/orders/" + id;
        assertEquals("01", status.getStringExtra("RESPCODE"));
        Map<String, Object> data = new HashMap<>(await(db.document(order).get()).getData());
        // The order date changes per run, so it is checked against its pattern and removed before
        // the map comparison.
        assertTrue(((String) data.remove("orderDate")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // receiverAltMobile is empty because pay never fills it, and the delivery note comes from
        // the field set above.
        assertEquals(Map.of("orderID", id, "status", "Placed", "totalPrice", "750", "userID", user.substring(6), "receiverName", "x",
                "receiverMobile", "x", "receiverAltMobile", "", "address", "x", "area", "x", "DeliveryInst", "Ring"), data);
        assertEquals(2, await(db.collection(order + "/items").get()).size());
        // Each cart item is copied under the order's items with the same id and fields.
        assertEquals(Map.of("name", "Cake", "url", "u1", "productRef", "p1", "price", "500"), await(db.document(order + "/items/a").get()).getData());
        // A paid order empties the cart.
        assertTrue(await(db.collection(user + "/cart").get()).isEmpty());

        Activity screen = Robolectric.buildActivity(ActivityShowOrderStatus.class, status).setup().get();
        assertEquals("Your Order ID is: " + id, view(screen, R.id.tv_order_status_order_id).getText().toString());
        screen.findViewById(R.id.btn_user_response).performClick();
        assertEquals(ActivityListOrders.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
