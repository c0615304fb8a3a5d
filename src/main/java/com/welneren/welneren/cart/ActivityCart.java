package com.welneren.welneren.cart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;
import com.welneren.welneren.auth.ActivityLogin;
import com.welneren.welneren.checkout.ActivityCheckout;
import com.welneren.welneren.homepage.HomeHelpers;
import com.welneren.welneren.productpage.ActivityProductPage;
import com.firebase.ui.auth.ErrorCodes;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.functions.FirebaseFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.CartItem;

//This activity displays the user's shopping cart, integrating Firebase Cloud Firestore for data storage and Firebase Authentication for user management.
//It utilizes a RecyclerView for an adaptive display of cart items and updates the total price and pincode information.
//Users can proceed to checkout or manage items in their cart.

public class ActivityCart extends AppCompatActivity implements View.OnClickListener, CartAdapter.CartItemListener {

    private static final String TAG = "ActivityCart";
    /**
     * Same value as in ActivityLogin. Each activity only checks it in its own onActivityResult.
     */
    private static final int RC_SIGN_IN = 999;

    private TextView pincodeTv;
    private TextView totalTv;
    private Button emptyCartButton;
    private ImageView emptyCartImage;
    private View progressOverlay;
    private FirebaseFirestore db;
    private com.google.firebase.firestore.CollectionReference cartRef;
    private List<CartItem> cartItems;
    private CartAdapter adapter;
    /**
     * Recomputed from scratch on every reloadCart, so it only ever reflects the latest query.
     */
    private Double total = (double) 0;
    private int itemCount = 0;
    private String userId;
    private FirebaseUser currentUser;
    private FirebaseFunctions functions; // Firebase Functions instance



//--------------------------------------------------Override Methods---------------------------------------------

    @Override
    public boolean onSupportNavigateUp() {
        // Always reports the event as handled after going back.
        onBackPressed();
        return true;
    }

    @Override
    public void openProduct(String productRef) {
        Intent intent = new Intent(this, ActivityProductPage.class);
        intent.putExtra("itemReference", productRef);
        startActivity(intent);
    }

    @Override
    public void removeItem(int position, String itemReference) {
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE); // Show progress

        // itemReference is the cart document ID set by populateCart, so this deletes
        // users/{uid}/cart/{id}. The position is used only when this removes the last item.
        db.collection("users").document(currentUser.getUid())
                .collection("cart")
                .document(itemReference)
                .delete()
                .addOnSuccessListener(aVoid -> onRemoveItemSuccess(position, aVoid))
                .addOnFailureListener(this::onRemoveItemFailure);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RC_SIGN_IN is the request code you passed into startActivityForResult(...) when starting the sign in flow.
        if (requestCode == RC_SIGN_IN) {
            com.firebase.ui.auth.IdpResponse response = com.firebase.ui.auth.IdpResponse.fromResultIntent(data);
            // Handle response based on result code
            if (resultCode == RESULT_OK) {
                HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

                Toast.makeText(this, "Logged In Successfully", Toast.LENGTH_SHORT).show();

                // The cart is not finished here, so Back from checkout returns to it.
                Intent intent = new Intent(this, ActivityCheckout.class);
                startActivity(intent);

            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // the error code of the response and handle the error.
                HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

                // A null response or a missing error shows nothing beyond hiding the overlay.
                if (response != null && response.getError() != null) {
                    // The account already exists, so the anonymous account has to be merged
                    if (response.getError().getErrorCode() == ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT) {
                        Toast.makeText(this, "Account Already Exists So Merging Account...", Toast.LENGTH_LONG).show();
                        AuthCredential credential = response.getCredentialForLinking();
                        if (credential != null) {
                            // Sign in to the existing account, then merge the anonymous user's data into it
                            FirebaseAuth.getInstance().signInWithCredential(credential).addOnSuccessListener(result -> {
                                handleMergeResult(result);
                            });
                        }
                    }
                    if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                        // This check runs independently of the merge branch above. Every non-null
                        // error is logged below either way.
                        showSnackbar(getString(R.string.no_internet_connection));
                    }
                    Log.e(TAG, "Sign-in error: ", response.getError());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cartEmpty) {
            finish();
        } else if (id == R.id.btn_checkout || id == R.id.activity_cart_ll_checkout) {
            // Handle checkout button click
            if (currentUser.isAnonymous()) {
                HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE); // Show progress

                Toast.makeText(this, "Please Login To Continue", Toast.LENGTH_SHORT).show();
                launchLogin();
            } else {
                Intent intent = new Intent(this, ActivityCheckout.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Called when the activity is first created. Initializes the UI elements and data sources.
     *
     * @param savedInstanceState The previously saved state of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // As on the screens that open the cart: with no signed-in user there is no cart to show.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, "Please Login to enter into Cart", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, ActivityLogin.class));
            finish();
            return;
        }

        // Must run first: attachCartListener uses cartRef and the views set up in initViews.
        initViews();
        attachCartListener();
    }










// Custom Functions

private void initViews() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // db must be set before cartRef is built a few lines below.
    db = FirebaseFirestore.getInstance();
    functions = FirebaseFunctions.getInstance(); // Initialize Firebase Functions

    // Check if the user is signed in (non-null)
    currentUser = FirebaseAuth.getInstance().getCurrentUser();
    if (currentUser != null) {
        // userId keeps the uid from before any account merge. upgradeToExistingUser reads the old
        // cart from it, and deleteTempUser deletes it.
        userId = currentUser.getUid();
    }
    cartRef = db.collection("users").document(currentUser.getUid()).collection("cart");
    cartItems = new ArrayList<>();
    // The adapter holds this same list, so whatever is added to or cleared from cartItems is what
    // the RecyclerView shows.
    adapter = new CartAdapter(this, cartItems, this);

    progressOverlay = findViewById(R.id.progress_overlay);
    HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE); // Show progress

    RecyclerView recyclerView = findViewById(R.id.recycler_view_cart);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);

    emptyCartImage = findViewById(R.id.iv_cartEmpty);
    emptyCartButton = findViewById(R.id.btn_cartEmpty);
    emptyCartButton.setOnClickListener(this);

    TextView checkoutButton = findViewById(R.id.btn_checkout);
    checkoutButton.setOnClickListener(this);

    totalTv = findViewById(R.id.tv_total);
    pincodeTv = findViewById(R.id.activity_cart_tv_pincode);

    LinearLayout llCheckout = findViewById(R.id.activity_cart_ll_checkout);
    llCheckout.setOnClickListener(this);
}

    private void attachCartListener() {
        cartRef.get()
                .addOnSuccessListener(this::onCartQueried)
                .addOnFailureListener(this::showLoadError);
    }

    private void onCartQueried(QuerySnapshot queryDocumentSnapshots) {
        // An empty cart shows the empty state straight away. A non-empty one is loaded through
        // reloadCart, which queries the cart again.
        if (queryDocumentSnapshots.isEmpty()) {
            emptyCartImage.setVisibility(View.VISIBLE);
            emptyCartButton.setVisibility(View.VISIBLE);
            HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

        } else {
            reloadCart();
        }
    }

    private void showLoadError(Exception e) {
        Toast.makeText(this, "Error Occur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress
    }

    private void populateCart(QuerySnapshot queryDocumentSnapshots) {
        String pincode = "";
        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
            // Counts every document, including ones without a price. onRemoveItemSuccess relies on
            // this count to detect the last removal.
            itemCount++;
            String priceString = document.getString("price");
            if (priceString != null) {
                // Prices are stored as strings and parsed as whole numbers. A non-integer string
                // throws NumberFormatException.
                total += Integer.parseInt(priceString);
            }
            // The "#.##" pattern drops trailing zeros: 1250.0 shows as "1250" and 12.5 as "12.5".
            totalTv.setText(getString(R.string.show_price_str, new DecimalFormat("#.##").format(total)));

            // Overwritten on every document, so the pincode shown is the last document's.
            pincode = document.getString("pincode");

            CartItem cartItem = new CartItem();
            cartItem.setPrice(document.getString("price"));
            cartItem.setName(document.getString("name"));
            cartItem.setUrl(document.getString("url"));
            cartItem.setProductRef(document.getString("productRef"));
            cartItem.setId(document.getId());

            if(document.getString("message") != null)
                cartItem.setMessage(document.getString("message"));
            if(document.getString("type") != null)
                cartItem.setType(document.getString("type"));
            if(document.getString("weight") != null)
                cartItem.setWeight(document.getString("weight"));

            cartItems.add(cartItem);
            adapter.notifyDataSetChanged();
        }
        // Set once after the loop, so an empty result leaves this text unchanged.
        pincodeTv.setText(String.format("Delivering to: %s", pincode));

        HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

    }

    private void reloadCart() {
        // Counters and the list are reset before the query. Otherwise the new results would be
        // added on top of the old total and items.
        itemCount = 0;
        total = (double) 0;
        cartItems.clear();
        adapter.clearItems();
        // Restores the total and pincode rows that onRemoveItemSuccess hides when the cart
        // empties.
        findViewById(R.id.ll_total_and_checkout).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_pincode).setVisibility(View.VISIBLE);

        db.collection("users")
                .document(currentUser.getUid())
                .collection("cart")
                .get()
                .addOnSuccessListener(this::populateCart)
                .addOnFailureListener(this::showLoadError);
    }

    /**
     * Only the removal of the last item is handled locally. Any other removal reloads the cart,
     * which recomputes the total and hides the overlay in populateCart.
     */
    private void onRemoveItemSuccess(int position, Void aVoid) {
        itemCount--;
        if (itemCount == 0) {
            adapter.removeAt(position);
            // Update UI for empty cart
            emptyCartImage.setVisibility(View.VISIBLE);
            emptyCartButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_total_and_checkout).setVisibility(View.GONE);
            findViewById(R.id.ll_pincode).setVisibility(View.GONE);

            HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

        } else {
            // Reload the cart if not empty
            reloadCart();
        }
        Toast.makeText(ActivityCart.this, "Removed From Cart", Toast.LENGTH_SHORT).show();
    }

    private void onRemoveItemFailure(Exception e) {
        HomeHelpers.animateVisibility(progressOverlay, View.GONE); // Hide progress

        Toast.makeText(ActivityCart.this, "Failed to remove item from cart", Toast.LENGTH_LONG).show();
    }

    private void launchLogin() {
        // Choose authentication providers
        List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays.asList(
                new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().build(),
                new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().build(),
                new com.firebase.ui.auth.AuthUI.IdpConfig.FacebookBuilder().build());

        // Create and launch sign-in intent
        Intent signInIntent = com.firebase.ui.auth.AuthUI.getInstance()
                .createSignInIntentBuilder().enableAnonymousUsersAutoUpgrade().setIsSmartLockEnabled(false)
                .setTheme(R.style.LoginTheme)
                .setAvailableProviders(providers)
                .setLogo(R.drawable.logo_transparent)
                .setTosAndPrivacyPolicyUrls("https://bakery.example/terms-and-condition", "https://bakery.example/privacy-policy")
                .build();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only a non-null user leads to the merge. Otherwise the anonymous data stays where it is.
     */
    private void handleMergeResult(com.google.firebase.auth.AuthResult result) {
        FirebaseUser user = result.getUser();
        if (user != null) {
            currentUser = user;
            upgradeToExistingUser(user);
        }
    }

    /**
     * Copies the old account's cart and wishlist into the new user under the same document IDs, as
     * one batch. The batch is committed only after both reads finish. The old account is deleted
     * only after the commit succeeds, so a failed write leaves its data in place.
     */
    private void upgradeToExistingUser(FirebaseUser newUser) {
        //upgrade anonymous account to existing account upgrade local cart of previous anonymous user to this account while upgrading
        //when successfully done using cloud function delete previous anonymous account

        //get the current default cart
        WriteBatch batch = db.batch();
        db.collection("users").document(userId)
                .collection("cart")
                .get()
                .addOnSuccessListener(cartDocsOld -> {
                    //add the cart of previous user
                    for (QueryDocumentSnapshot doc : cartDocsOld) {
                        // Documents without data are skipped, not written as empty documents.
                        if (doc.getData() != null) {
                            Log.d(TAG, "upgradeToExistingUser: " + doc.getData());
                            batch.set(
                                    db.collection("users")
                                            .document(newUser.getUid())
                                            .collection("cart")
                                            .document(doc.getId()), // Same document ID under the new user
                                    doc.getData() // Data to write
                            );
                        }
                    }
                    db.collection("users").document(userId)
                            .collection("wishlist")
                            .get()
                            .addOnSuccessListener(wishlist -> {
                                //add the wishlist of previous user
                                for (QueryDocumentSnapshot doc : wishlist) {
                                    if (doc.getData() != null) {
                                        Log.d(TAG, "upgradeToExistingUser: " + doc.getData());
                                        batch.set(
                                                db.collection("users")
                                                        .document(newUser.getUid())
                                                        .collection("wishlist")
                                                        .document(doc.getId()), // Same document ID under the new user
                                                doc.getData() // Data to write
                                        );
                                    }
                                }

                                // finally add all to the new current user account
                                batch.commit()
                                        .addOnSuccessListener(aVoid -> {
                                            // Batch write successful
                                            Toast.makeText(ActivityCart.this, "Account Merged Successfully", Toast.LENGTH_SHORT).show();
                                            // Delete the previous anonymous user through a cloud function
                                            deleteTempUser(this.userId);

                                            reloadCart();
                                        });
                            });
                });
        // Runs before the asynchronous reads and the batch above have completed.
        Log.d(TAG, "upgradeToExistingUser: perId: " + newUser.getUid() );

    }

    /**
     * Calls the "deleteTempUser" function with {"userId": uid}. A failure is only logged, so the
     * old account may remain.
     */
    private void deleteTempUser(String uid) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", uid);

        functions.getHttpsCallable("deleteTempUser").call(data)
                .addOnSuccessListener(result -> {
                    // Handle success
                    logDeleteSuccess(uid, result);
                })
                .addOnFailureListener(ActivityCart::logDeleteFailure);
    }

    private static void logDeleteSuccess(String uid, com.google.firebase.functions.HttpsCallableResult result) {
        Log.d(TAG, "onSuccess: User Deleted:" + uid);
    }

    private static void logDeleteFailure(Exception e) {
        Log.d(TAG, "onFailure: Failed To Delete User:" + e.getMessage());
    }

    private void showSnackbar(String message) {
        // android.R.id.content exists in every activity, so no layout-specific view is needed.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
