/*
 * Tests the order list, details and edit screens against Firestore data seeded in setUp under
 * users/<uid>/orders. It seeds one cancelled order with only summary fields, and one order in
 * progress that also has delivery fields and an item in its items subcollection. Tests build
 * ActivityListOrders and then pass each intent it starts to the next activity they build, so the
 * extras that link the screens are checked along the way. The failure test switches Firestore
 * offline and later denies writes, and checks the toasts and that the progress overlay is
 * released.
 */
package com.welneren.welneren.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welneren.welneren.R;
import com.welneren.welneren.review.ActivityWriteReview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * orders ends with a slash, so an order id or a nested items path can be appended directly.
     */
    private String uid, orders;

    @Before
    public void setUp() throws Exception {
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.addAccountForTests("ann@example.com", "secret", "Ann");
        // Sign-in completes on the main looper; the uid is read only after idling.
        FirebaseAuth.getInstance().signInWithCredential(EmailAuthProvider.getCredential("ann@example.com", "secret"));
        ShadowLooper.idleMainLooper();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        orders = "users/" + uid + "/orders/";
        // o1 is dated a month before o2, so newest-first ordering must show o2 first even though
        // it was written second.
        db.document(orders + "o1").set(Map.of("orderID", "o1", "status", "Cancelled By User",
                "orderDate", "2024-01-05 14:07:09", "totalPrice", "500", "userID", uid));
        db.document(orders + "o2").set(Map.of("orderID", "o2", "status", "Processing",
                "orderDate", "2024-02-01 09:00:00", "totalPrice", "750", "userID", uid,
                "receiverName", "Bob", "receiverMobile", "9000000001", "address", "1 Main St",
                "area", "Centre", "DeliveryInst", "Ring twice"));
        // The single item's price equals the order total, and its url is empty.
        db.document(orders + "o2/items/i1").set(Map.of("name", "Chocolate Cake", "url", "",
                "productRef", "products/p1", "price", "750"));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOrdersNewestFirstAndOpensDetails() {
        ActivityListOrders list = Robolectric.buildActivity(ActivityListOrders.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = list.findViewById(R.id.recycler_view_cart);
        // Both orders are bound as laid-out rows, so index 0 is the newest order.
        assertEquals(2, rv.getChildCount());
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        assertEquals("o2", text(first, R.id.tv_order_id));
        // The stored date and 24-hour time are split into a day, short-month and year date and a
        // 12-hour time; o1's 14:07:09 becomes 02:07:09 PM.
        assertEquals("01-Feb-2024", text(first, R.id.tv_order_date));
        assertEquals("09:00:00 AM", text(first, R.id.tv_order_time));
        // Prices get a rupee sign and a space in front; "Processing" is coloured orange, while
        // "Cancelled By User" is shortened to "Cancelled" and shown in red.
        assertEquals("₹ 750", text(first, R.id.tv_order_price));
        assertEquals(list.getColor(R.color.orange), ((TextView) first.findViewById(R.id.tv_order_status)).getCurrentTextColor());
        assertEquals("02:07:09 PM", text(second, R.id.tv_order_time));
        assertEquals("Cancelled", text(second, R.id.tv_order_status));
        assertEquals(Color.RED, ((TextView) second.findViewById(R.id.tv_order_status)).getCurrentTextColor());
        assertEquals(View.GONE, list.findViewById(R.id.orderEmpty_iv).getVisibility());
        // The ad container's first child has to be an AdView.
        assertTrue(((android.view.ViewGroup) list.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);

        // Tapping a card opens the details screen with ORDER_ID and USER_ID extras taken from that
        // row.
        first.findViewById(R.id.card_view_cart).performClick();
        Intent details = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityDetailsOrder.class.getName(), details.getComponent().getClassName());
        assertEquals("o2", details.getStringExtra("ORDER_ID"));
        assertEquals(uid, details.getStringExtra("USER_ID"));
    }

    @Test
    public void noOrdersShowsEmptyState() {
        // Clearing after setUp removes both orders, while the user stays signed in, so the query
        // returns nothing and the empty image and button appear.
        FirebaseFirestore.clearForTests();
        ActivityListOrders list = Robolectric.buildActivity(ActivityListOrders.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.findViewById(R.id.orderEmpty_iv).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.orderEmpty_btn).getVisibility());
    }

    @Test
    public void detailsShowOrderThenEditAndRate() {
        ActivityListOrders list = Robolectric.buildActivity(ActivityListOrders.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) list.findViewById(R.id.recycler_view_cart)).getChildAt(0).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        // The activity is built from the captured intent so that it receives the extras the list
        // put in.
        ActivityDetailsOrder details = Robolectric.buildActivity(ActivityDetailsOrder.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View root = details.getWindow().getDecorView();
        assertEquals("o2", text(root, R.id.tv_details_order_id));
        assertEquals("Processing", text(root, R.id.tv_details_order_status));
        // Unlike the list, the details screen shows the stored date string unchanged.
        assertEquals("2024-02-01 09:00:00", text(root, R.id.tv_details_order_date));
        assertEquals("₹ 750", text(root, R.id.tv_details_order_total));
        // The delivery text starts with the receiver's name, then the mobile number on the next
        // line.
        assertTrue(text(root, R.id.tv_details_delivery).startsWith("Bob\n9000000001"));
        assertEquals("Chocolate Cake", text(root, R.id.tv_details_item_name));
        assertEquals("₹ 750", text(root, R.id.tv_details_item_price));

        // Edit: the fields load from the order, save writes them and returns OK, details reload.
        details.findViewById(R.id.btn_edit_order).performClick();
        // The edit screen is started for a result, so the details screen can reload when it
        // returns.
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(details).getNextStartedActivityForResult();
        assertEquals("o2", forResult.intent.getStringExtra("ORDER_ID"));
        ActivityEditOrder edit = Robolectric.buildActivity(ActivityEditOrder.class, forResult.intent).setup().get();
        ShadowLooper.idleMainLooper();
        EditText name = edit.findViewById(R.id.et_receiverName);
        assertEquals("Bob", name.getText().toString());
        assertEquals("Ring twice", ((EditText) edit.findViewById(R.id.et_deliveryInstructions)).getText().toString());
        name.setText("Carol");
        edit.findViewById(R.id.btn_update_order).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        // Separately built activities do not pass results to each other, so the OK result is
        // handed to the details screen here; it then reloads and shows the new name.
        Shadows.shadowOf(details).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(text(root, R.id.tv_details_delivery).startsWith("Carol\n"));

        details.findViewById(R.id.btn_rate_items).performClick();
        Intent rate = Shadows.shadowOf(details).getNextStartedActivity();
        // The review screen reads orderId and userId, which differ in case from the ORDER_ID extra
        // used elsewhere.
        assertEquals(ActivityWriteReview.class.getName(), rate.getComponent().getClassName());
        assertEquals("o2", rate.getStringExtra("orderId"));
        assertEquals(uid, rate.getStringExtra("userId"));
    }

    @Test
    public void failedLoadsAndSaveAreShownAndFreeTheScreen() {
        // With Firestore offline, the list shows a toast and hides the overlay instead of waiting
        // forever.
        FirebaseFirestore.setOfflineForTests(true);
        ActivityListOrders list = Robolectric.buildActivity(ActivityListOrders.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Failed to load orders", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.progress_overlay).getVisibility());
        // The edit screen is built directly with only ORDER_ID, so its load fails in the same way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditOrder.class).putExtra("ORDER_ID", "o2");
        ActivityEditOrder edit = Robolectric.buildActivity(ActivityEditOrder.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Failed to load Data", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.progress_overlay).getVisibility());

        // With writes denied, saving shows a toast, the progress dialog is dismissed and the edit
        // screen stays open.
        FirebaseFirestore.setWritesDeniedForTests(true);
        edit.findViewById(R.id.btn_update_order).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Failed to update order", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || edit.isFinishing());
    }
}
