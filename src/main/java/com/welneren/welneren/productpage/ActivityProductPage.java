/*
 * Shows one product, read from the Firestore document path passed in the intent, and lets the user
 * choose a weight, the eggless option, a message and a photo before adding the item to their cart.
 * onCreate sets up the views, starts live listeners for the cart and wishlist counts, restores the
 * saved delivery location, starts a countdown, and then loads the product and its newest reviews.
 * Binding the product fills the weights and details, and then loads an ad and two product
 * carousels. The price text on screen is shared state: weight selection and the eggless toggle
 * both rewrite it, and buildOrderParams reads it back as the cart price. Adding to cart needs a
 * logged-in user, an available delivery location and, for photo cakes, an uploaded photo, and it
 * compares pincodes with the existing cart, which it may clear first.
 */
package com.welneren.welneren.productpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;
import com.welneren.welneren.auth.ActivityLogin;
import com.welneren.welneren.cart.ActivityCart;
import com.welneren.welneren.catalog.ActivityCatalog;
import com.welneren.welneren.catalog.CatalogAdapter;
import com.welneren.welneren.homepage.HomeHelpers;
import com.welneren.welneren.pincode.ActivityPincodeSearch;
import com.welneren.welneren.review.ActivityReviewDetails;
import com.welneren.welneren.wishlist.ActivityWishlist;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import app.addon.AddonPopupFragment;
import app.addon.ImageSliderAdapter;
import app.addon.ImageSliderItem;
import app.addon.ProductCardAdapter;
import app.addon.ProductInfo;
import app.addon.QuantityRange;
import app.addon.ReviewAdapter;
import models.Review;

/**
 * Acts as the click listener for several of its own views, as the weight list's selection callback
 * and as the click target of the product cards in both carousels, so all these callbacks work on
 * this activity's fields.
 */
public class ActivityProductPage extends AppCompatActivity
        implements View.OnClickListener, WeightAdapter.OnWeightSelectedListener, CatalogAdapter.ProductClickListener {

    /**
     * Each instance keeps its own, so a page opened on top of this one does not change it.
     */
    private boolean isForeground;
    private TextView productNameView;
    private TextView productPriceView;
    private TextView regularPriceView;
    private TextView discountView;
    private TextView descriptionView;
    private TextView ratingCountView;
    private TextView avgRatingView;
    private TextView ratingsAndReviewsView;
    private TextView skuView;
    private TextView egglessView;
    private TextView uploadPhotoView;
    private RatingBar ratingBar;
    private ImageSliderAdapter imagePagerAdapter;
    private TabLayout imageTabs;
    private LinearLayout dynamicDetailsLayout;
    private CardView uploadPhotoCard;
    /**
     * bindProduct appends each image URL to this list and then notifies imagePagerAdapter, which
     * was built with this list in initViews.
     */
    private List<ImageSliderItem> imageItems;
    private WeightAdapter weightAdapter;
    private EditText cakeMessageInput;
    /**
     * The user's wishlist entry that points to this product. It is set by a successful add or by
     * the wishlist listener, and it is deleted when the heart is unchecked.
     */
    private DocumentReference wishlistDoc;
    private ListenerRegistration cartBadgeListener, wishlistBadgeListener;
    /**
     * Latest document count of the cart subcollection, as seen by the badge listener.
     */
    private int cartCount = 0;
    private TextView cartBadgeView;
    private TextView wishlistBadgeView;
    private int wishlistCount = 0;
    /**
     * Filled from the product's "weights" array in bindProduct and shown through weightAdapter.
     */
    private List<QuantityRange> weightItems;
    /**
     * Set from the pincode search result or the saved location. While it is false, add to cart
     * only shows a prompt to pick a location.
     */
    private boolean deliveryAvailable = false;
    /**
     * Becomes true once a photo upload succeeds and false again after a failed upload. Only photo
     * cakes require it.
     */
    private boolean photoUploaded = false;
    /**
     * productRef is a Firestore document path taken from the intent. category and subCategory come
     * from that document and drive the related-product queries. The location fields, weight and
     * eggType are copied into each cart entry.
     */
    private String productRef = null, category = null, subCategory = null, photoUrl, pincode, weight, city, state, eggType, formattedAddress;
    private FirebaseFirestore firestore;
    private FirebaseUser currentUser;
    /**
     * One map reused for every add to cart. bindProduct puts name and url once, and
     * buildOrderParams fills the rest before each save, so an optional key it does not touch keeps
     * the value from an earlier save.
     */
    private Map<String, Object> orderParams;
    private CardView egglessCard;
    private TextView deliveryPincodeView;
    private boolean isEggless = false;
    /**
     * Stays 0 until the eggless toggle is first used and is 50 after that. onWeightSelected adds
     * it only while isEggless is true, so its value before the first toggle never affects a price.
     */
    private int egglessSurcharge;
    private SparkButton wishlistButton;
    private TextView menuCartBadge;
    private TextView menuWishlistBadge;
    /**
     * Full-screen overlay shown while the product loads, while a photo uploads and while an item
     * is saved to the cart.
     */
    private View progressOverlay;
    /**
     * Copies the listed fields of a product document. Any missing numeric field stays null,
     * because getDouble returns null for an absent field.
     */
    private ProductInfo toProduct(DocumentSnapshot document) {
        ProductInfo product = new ProductInfo();
        product.setCategory(document.getString("category"));
        product.setName(document.getString("name"));
        product.setPrice(document.getDouble("price"));
        product.setRating(document.getDouble("ratingsAverage"));
        product.setReviewCount(document.getDouble("ratingsCountTotal"));
        product.setRegularPrice(document.getDouble("regularPrice"));
        product.setSku(document.getString("sku"));
        return product;
    }

    /**
     * Opens a new product page for a tapped carousel card. The id travels as the "itemReference"
     * extra, which the new page reads as a Firestore document path.
     */
    @Override
    public void onItemClick(String id) {
        Intent intent = new Intent(this, ActivityProductPage.class);
        intent.putExtra("itemReference", id);
        startActivity(intent);
    }

    /**
     * Makes the toolbar's up arrow behave like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Receives the base prices of the chosen weight and adds the eggless surcharge while eggless
     * is on, so the shown price matches the toggle. Example: a weight priced 600 with regular
     * price 700 and eggless on shows 650 and 750, with a discount of 10000 / 750 = 13. The label
     * becomes the weight saved with the order.
     */
    @Override
    public void onWeightSelected(String weightLabel, int price, int regularPrice) {
        if (isEggless) {
            price += egglessSurcharge;
            regularPrice += egglessSurcharge;
        }
        productPriceView.setText(String.valueOf(price));
        regularPriceView.setText(getString(R.string.show_regular_price_int, regularPrice));
        discountView.setText(getString(R.string.show_discount_percent, calcDiscountPercent(price, regularPrice)));
        weight = weightLabel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 111 is the pincode search opened from the delivery location view. It returns the
        // location parts and a delivery status.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                pincode = data.getStringExtra("pincode");
                city = data.getStringExtra("city");
                state = data.getStringExtra("state");
                formattedAddress = data.getStringExtra("formatted_address");
                String deliveryStatus = data.getStringExtra("delivery_status");

                // A missing status, or any value other than the two handled here, leaves the
                // location text and deliveryAvailable as they were, although the location fields
                // above have already been replaced.
                if (deliveryStatus != null) {
                    if (deliveryStatus.equals("possible")) {
                        showSnackbar("Delivery is available at this location");
                        deliveryPincodeView.setTextColor(getResources().getColor(R.color.NewBlue));
                        deliveryPincodeView.setText(String.format("%s", formattedAddress));
                        deliveryAvailable = true;
                    } else if (deliveryStatus.equals("not-possible")) {
                        showSnackbar(String.format("Delivery is not available at this pincode.\n%s", formattedAddress));
                        deliveryPincodeView.setText(String.format("Delivery is not available at this pincode.\n%s", formattedAddress));
                        deliveryPincodeView.setTextColor(getResources().getColor(R.color.Crimson));
                        deliveryAvailable = false;
                    }
                }
            }
        }
        // Request 222 is the image chooser opened by pickPhoto. The picked image is decoded,
        // compressed and uploaded.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        Toast.makeText(this, "Uploading Photo", Toast.LENGTH_SHORT).show();
                        if (uri != null) {
                            // The overlay stays up until the upload succeeds or fails.
                            HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
                            // Each user writes to one storage object named after their uid, so a
                            // new photo replaces that user's previous one at the same path.
                            StorageReference reference = FirebaseStorage.getInstance().getReference().child("photoCakes/" + currentUser.getUid() + ".jpg");
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            } catch (IOException e) {
                                e.printStackTrace();
                                onPhotoUploadFailed(e);
                                return;
                            }
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                // JPEG quality 25 keeps the upload small. If decoding returned
                                // null, nothing is written to the stream and the byte array is
                                // empty.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream);
                            }
                            byte[] imageBytes = byteArrayOutputStream.toByteArray();
                            UploadTask uploadTask = reference.putBytes(imageBytes);

                            // On success the photo is marked as uploaded and its download URL is
                            // fetched. On failure the upload state is reset. Both paths hide the
                            // overlay in the end.
                            uploadTask.addOnSuccessListener(taskSnapshot -> onPhotoUploaded(reference, taskSnapshot))
                                    .addOnFailureListener(this::onPhotoUploadFailed);
                        }
                    } catch (Exception e) {
                        // Any other exception thrown while decoding or starting the upload goes
                        // through the same failure handling.
                        e.printStackTrace();
                        onPhotoUploadFailed(e);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The card and the text of each control have separate ids, so a tap on either one runs the
        // same action.
        switch (view.getId()) {
            case R.id.activity_productpage_ll_addToCart:
            case R.id.addtoCart_btn:
                onAddToCartClicked();
                break;

            case R.id.activity_productpage_tv_default_pincode:
                // Clears any error shown on the location view before opening the pincode search.
                // The answer comes back in onActivityResult under request code 111.
                deliveryPincodeView.setError(null);
                startActivityForResult(new Intent(ActivityProductPage.this, ActivityPincodeSearch.class), 111);
                break;

            case R.id.tv_upload_photo:
            case R.id.cv_upload_photo:
                // The chosen image comes back in onActivityResult under request code 222.
                pickPhoto();
                break;

            case R.id.type_item_eggless_tv:
            case R.id.type_item_eggless:
                // Adds or removes the eggless surcharge on the shown prices.
                toggleEggless();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productpage);

        // Runs first because it reads the product path from the intent and finds every view the
        // later steps write to.
        initViews();

        // At this point the menu badges are still null, so the listener updates no badge until
        // onCreateOptionsMenu registers it again.
        observeBadges();

        // Needs deliveryPincodeView, which initViews has already found.
        restoreDeliveryPincode();

        startDeliveryTimer();

        // Both loads use the document path that initViews read from the intent.
        loadProduct(productRef);

        loadReviews(productRef);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu, menu);

        // Keep reference to that action item
        MenuItem menuCartItem = menu.findItem(R.id.action_cart);
        // An action item with a custom view does not pass its clicks to onOptionsItemSelected, so
        // each custom view forwards the click there itself.
        View actionView = menuCartItem.getActionView();
        menuCartBadge = actionView.findViewById(R.id.cart_badge);
        actionView.setOnClickListener(v -> openCartFromMenu(menuCartItem, v));

        MenuItem menuWishlistItem = menu.findItem(R.id.action_wishlist);
        View menuWishlistView = menuWishlistItem.getActionView();
        menuWishlistBadge = menuWishlistView.findViewById(R.id.wishlist_badge);
        menuWishlistView.setOnClickListener(v -> openWishlistFromMenu(menuWishlistItem, v));
        // Registers the listeners again now that the menu badges exist. Firestore delivers a first
        // snapshot on registration, so the badges fill straight away.
        observeBadges();

        return true;
    }

    /**
     * The view argument is ignored. The item goes to the shared menu handling.
     */
    private void openCartFromMenu(MenuItem item, View view) {
        onOptionsItemSelected(item);
    }

    private void openWishlistFromMenu(MenuItem item, View view) {
        onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both handled items still fall through to the superclass, so the return value is whatever
        // the base activity reports.
        switch (menuItem.getItemId()) {
            case R.id.action_wishlist:
                openWishlistActivity();
                break;
            case R.id.action_cart:
                openCartActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the user again on every resume, because the login screen opened from this page may
        // have signed someone in. The badge listeners are then registered for that user.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        observeBadges();
    }

    @Override
    public void onStart() {
        super.onStart();
        // isForeground is true only between onStart and onStop. saveToCart reads it to decide
        // whether to show the add-on popup.
        isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the live listeners so they stop updating views of a destroyed activity.
        if (cartBadgeListener != null) cartBadgeListener.remove();
        if (wishlistBadgeListener != null) wishlistBadgeListener.remove();
    }

    /**
     * Listens to the user's cart and wishlist subcollections to keep the badge counts current.
     * With no logged-in user, nothing is registered. The previous pair is removed first, as this
     * runs from onCreate, the menu and every onResume.
     */
    private void observeBadges() {
        if (cartBadgeListener != null) cartBadgeListener.remove();
        if (wishlistBadgeListener != null) wishlistBadgeListener.remove();
        if (currentUser != null) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            cartBadgeListener = firestore.collection("users").document(currentUser.getUid()).collection("cart").addSnapshotListener((snapshots, e) -> {
                if (e != null) {
                    Log.w("ActivityProductPage", "Listen failed.", e);
                    return;
                }

                if (snapshots != null) {
                    // The count is the number of documents in the cart snapshot.
                    cartCount = snapshots.size();
                    // The badges inside the layout are updated only within this check, so they
                    // stay unchanged until the menu badge exists.
                    if (menuCartBadge != null) {
                        if (cartCount == 0) {
                            menuCartBadge.setVisibility(View.GONE);
                            cartBadgeView.setVisibility(View.GONE);
                        } else {
                            // The badge text is capped at 99, so a cart of 150 items shows 99.
                            menuCartBadge.setText(String.valueOf(Math.min(cartCount, 99)));
                            menuCartBadge.setVisibility(View.VISIBLE);
                            cartBadgeView.setText(String.valueOf(Math.min(cartCount, 99)));
                            cartBadgeView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            wishlistBadgeListener = firestore.collection("users").document(currentUser.getUid()).collection("wishlist").addSnapshotListener((snapshots, e) -> {
                if (e != null) {
                    Log.w("ActivityProductPage", "Listen failed.", e);
                    return;
                }

                if (snapshots != null) {
                    wishlistCount = snapshots.size();
                    if (menuWishlistBadge != null) {
                        if (wishlistCount == 0) {
                            menuWishlistBadge.setVisibility(View.GONE);
                            wishlistBadgeView.setVisibility(View.GONE);
                        } else {
                            menuWishlistBadge.setText(String.valueOf(Math.min(wishlistCount, 99)));
                            menuWishlistBadge.setVisibility(View.VISIBLE);
                            wishlistBadgeView.setText(String.valueOf(Math.min(wishlistCount, 99)));
                            wishlistBadgeView.setVisibility(View.VISIBLE);
                        }
                    }
                    // When a wishlist document points to this product's path, the heart is checked
                    // and that entry is kept for later removal. If several entries match, the last
                    // one wins. This loop never unchecks the heart.
                    for (DocumentSnapshot doc : snapshots.getDocuments()) {
                        DocumentReference productDoc = doc.getDocumentReference("productDoc");
                        if (productDoc != null && productDoc.getPath().equals(productRef)) {
                            wishlistButton.setChecked(true);
                            wishlistDoc = doc.getReference();
                        }
                    }
                }
            });
        }
    }

    /**
     * Without a logged-in user, a toast is shown and the login screen opens instead of the cart.
     */
    private void openCartActivity() {
        Intent intent;
        if (currentUser == null) {
            Toast.makeText(this, "Please Login to enter into Cart", Toast.LENGTH_LONG).show();
            intent = new Intent(this, ActivityLogin.class);
        } else {
            intent = new Intent(this, ActivityCart.class);
        }
        startActivity(intent);
    }

    private void toggleEggless() {
        // A fixed surcharge. It is stored in egglessSurcharge so that later weight changes add it
        // too.
        int egglessAmount = 50;
        egglessSurcharge = egglessAmount;
        // Both prices are read back from the screen, so the shown text is the source of truth. The
        // regular price text is split on spaces and its second token is parsed, which needs the
        // number to come right after the first space in the formatted string.
        int currentPrice = Integer.parseInt(productPriceView.getText().toString());
        String regularText = regularPriceView.getText().toString();
        String[] regularParts = regularText.split(" ");
        int currentRegularPrice = Integer.parseInt(regularParts[1]);

        // Example: shown price 450 with regular price 500. Turning eggless on gives 500 and 550
        // with a discount of 5000 / 550 = 9. Turning it off again subtracts the same 50 and
        // restores 450, 500 and 10.
        if (!isEggless) {
            // Turn on eggless
            isEggless = true;
            // eggType stays null until the first toggle, and buildOrderParams leaves "type" out of
            // the order while it is null.
            eggType = "Eggless";
            int newPrice = currentPrice + egglessAmount;
            int newRegularPrice = currentRegularPrice + egglessAmount;

            productPriceView.setText(String.valueOf(newPrice));
            regularPriceView.setText(getString(R.string.show_regular_price_int, newRegularPrice));
            discountView.setText(getString(R.string.show_discount_percent, calcDiscountPercent(newPrice, newRegularPrice)));

            // Highlight the selected option
            egglessCard.setCardBackgroundColor(getResources().getColor(R.color.lightGreen));
            egglessCard.setCardElevation(dpToPx(8));
            egglessView.setTextColor(getResources().getColor(R.color.white));

            // Change the drawable tint
            Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_eggless_smile);
            if (icon != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedDrawable, getResources().getColor(android.R.color.white));
            }

        } else {
            // Turn off eggless (Return to normal)
            isEggless = false;
            eggType = "With Eggs";
            int newPrice = currentPrice - egglessAmount;
            int newRegularPrice = currentRegularPrice - egglessAmount;

            productPriceView.setText(String.valueOf(newPrice));
            regularPriceView.setText(getString(R.string.show_regular_price_int, newRegularPrice));
            discountView.setText(getString(R.string.show_discount_percent, calcDiscountPercent(newPrice, newRegularPrice)));

            // Reset the appearance
            egglessCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            egglessCard.setCardElevation(dpToPx(3));
            egglessView.setTextColor(getResources().getColor(R.color.black));

            // Change the drawable tint
            Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_eggless_smile);
            if (icon != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedDrawable, getResources().getColor(android.R.color.black));
            }
        }
        // Puts the eggless icon at the start of the text in both states.
        egglessView.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_eggless_smile), null, null, null);
    }

    private void openWishlistActivity() {
        Intent intent;
        if (currentUser == null) {
            Toast.makeText(this, "Please Login to enter into Wishlist", Toast.LENGTH_LONG).show();
            intent = new Intent(this, ActivityLogin.class);
        } else {
            intent = new Intent(this, ActivityWishlist.class);
        }
        startActivity(intent);
    }

    /**
     * Copies the choices shown on screen into the shared map just before a cart save. Price is the
     * displayed string, so it already includes the weight and eggless adjustments.
     */
    private void buildOrderParams() {
        orderParams.put("price", productPriceView.getText().toString());
        orderParams.put("productRef", productRef);
        orderParams.put("pincode", pincode);
        orderParams.put("state", state);
        orderParams.put("city", city);
        orderParams.put("formatted_address", formattedAddress);
        // Type and weight are only put when set. Otherwise any earlier value in the map stays.
        if (eggType != null) orderParams.put("type", eggType);
        if (weight != null) orderParams.put("weight", weight);
        // A message made only of whitespace counts as none, and the key is removed so an earlier
        // message does not carry into this entry.
        if (!isBlank(cakeMessageInput)) orderParams.put("message", cakeMessageInput.getText().toString());
        else orderParams.remove("message");
        if (photoUrl != null) orderParams.put("photoUrl", photoUrl);
    }

    /**
     * Gets the current time as milliseconds from HomeHelpers and starts a countdown that ticks
     * every second until 8 pm, unless that time has already passed.
     */
    private void startDeliveryTimer() {
        TextView timerField = findViewById(R.id.activity_productpage_tv_timer);

        HomeHelpers.fetchCurrentTime().addOnSuccessListener(firestoreTimestamp -> {
            Date currentTime = new Date(firestoreTimestamp);
            if (HomeHelpers.isPastEightPm(currentTime)) {
                timerField.setText(R.string.order_before_8pm);
            } else {
                // The remaining time goes into the shared static HomeHelpers.timeDifferenceMillis
                // before it is used. A value of zero or less starts no timer, and the text stays
                // as the layout set it.
                HomeHelpers.timeDifferenceMillis = HomeHelpers.millisUntilEightPm(currentTime);
                if (HomeHelpers.timeDifferenceMillis > 0) {
                    DeliveryCountdownTimer countDownTimer = new DeliveryCountdownTimer(this, HomeHelpers.timeDifferenceMillis, 1000, timerField);
                    countDownTimer.start();
                }
            }
        }).addOnFailureListener(e -> {
            // Errors are ignored
        });
    }

    /**
     * Hooks up the cart, wishlist and back controls in the layout. cartBadgeView and
     * wishlistBadgeView must be assigned here because the badge listeners write to them.
     */
    private void bindClickListeners() {
        cartBadgeView = findViewById(R.id.cart_badge);
        ImageView cartImage = findViewById(R.id.iv_cart_image);
        cartBadgeView.setOnClickListener(this::onCartBadgeClicked);
        cartImage.setOnClickListener(this::onCartImageClicked);
        wishlistBadgeView = findViewById(R.id.wishlist_badge);
        ImageView heartImage = findViewById(R.id.iv_heart_image);
        wishlistBadgeView.setOnClickListener(this::onWishlistBadgeClicked);
        heartImage.setOnClickListener(this::onWishlistImageClicked);
        ImageView backBtnImage = findViewById(R.id.iv_back_button);
        backBtnImage.setOnClickListener(this::onBackClicked);
    }

    /**
     * Adds a section title to the details container. The top margin is 15 dp in pixels: at density
     * 2.0 that is 15 * 2 + 0.5 = 30.5, cast to 30.
     */
    private void addDetailHeader(String headerText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, (int)(15 * getResources().getDisplayMetrics().density + 0.5f), 0, 0);

        TextView textView = new TextView(this);
        textView.setLayoutParams(layoutParams);
        textView.setText(headerText);
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textView.setGravity(Gravity.START);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(getResources().getColor(R.color.black));

        dynamicDetailsLayout.addView(textView);  // Add to the container layout
    }

    private void initViews() {
        firestore = FirebaseFirestore.getInstance();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        orderParams = new HashMap<>();
        progressOverlay = findViewById(R.id.progress_overlay);
        // The overlay stays up until showAddToCartButton hides it after the product document has
        // been bound.
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        bindClickListeners();
        deliveryPincodeView = findViewById(R.id.activity_productpage_tv_default_pincode);
        deliveryPincodeView.setOnClickListener(this);
        productNameView = findViewById(R.id.tv_productName);
        productPriceView = findViewById(R.id.tv_productPrice);
        regularPriceView = findViewById(R.id.tv_regularPrice);
        // Adds strike-through to the regular price and keeps the paint flags already set.
        regularPriceView.setPaintFlags(regularPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discountView = findViewById(R.id.tv_regularDiscount);
        descriptionView = findViewById(R.id.activity_productpage_tv_desp);
        avgRatingView = findViewById(R.id.activity_productpage_tv_avg_rating);
        ratingCountView = findViewById(R.id.activity_productpage_tv_product_raring_count);
        skuView = findViewById(R.id.tv_productSKU);
        cakeMessageInput = findViewById(R.id.et_cakeMessage);
        ratingBar = findViewById(R.id.activity_productpage_rb_product_rating);
        uploadPhotoView = findViewById(R.id.tv_upload_photo);
        uploadPhotoCard = findViewById(R.id.cv_upload_photo);
        uploadPhotoCard.setOnClickListener(this);
        uploadPhotoView.setOnClickListener(this);
        TextView addToCartView = findViewById(R.id.addtoCart_btn);
        LinearLayout addtoCartLayout = findViewById(R.id.activity_productpage_ll_addToCart);
        addtoCartLayout.setOnClickListener(this);
        addToCartView.setOnClickListener(this);

        // The product's Firestore document path. Every later load and write for this product uses
        // it.
        productRef = getIntent().getStringExtra("itemReference");

        // Bind Dynamic Images in the slider
        imageItems = new ArrayList<>();
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        imagePagerAdapter = new ImageSliderAdapter(this, imageItems);
        viewPager.setAdapter(imagePagerAdapter);
        imageTabs = findViewById(R.id.into_tab_layout);
        // The tabs have no text and serve as page indicators for the image slider. The true
        // argument makes the tabs refresh when the adapter's data changes.
        new TabLayoutMediator(imageTabs, viewPager, true, (tab, position) -> {
        }).attach();

        dynamicDetailsLayout = findViewById(R.id.ll_dynamicDetailValue);
        // Show Weight items
        weightItems = new ArrayList<>();
        RecyclerView weightRecyclerView = findViewById(R.id.weight_item_recyclerView);
        // A horizontal row of weight choices. Nested scrolling is turned off so the list does not
        // take part in the page's nested scrolling.
        weightRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        weightRecyclerView.setItemAnimator(new DefaultItemAnimator());
        weightRecyclerView.setNestedScrollingEnabled(false);
        // The adapter reports a choice back to this activity through onWeightSelected.
        weightAdapter = new WeightAdapter(weightItems, this, this);
        weightRecyclerView.setAdapter(weightAdapter);

        // Open the review details
        ratingsAndReviewsView = findViewById(R.id.tv_ratings_and_reviews);
        ratingsAndReviewsView.setOnClickListener(this::openReviews);

        // Add to wishlist click listener
        wishlistButton = findViewById(R.id.sb_addToWishlist);
        // The spark button reports its new checked state to onEvent. The two animation hooks do
        // nothing.
        wishlistButton.setEventListener(new SparkEventListener() {
            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {
            }

            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                // Checked adds a wishlist entry that points to this product. If the add fails, the
                // heart is unchecked again. With no logged-in user, the heart stays unchecked.
                if (currentUser == null) {
                    wishlistButton.setChecked(false);
                    openWishlistActivity();
                } else if (buttonState) {
                    Map<String, Object> wishlistData = new HashMap<>();
                    // The entry stores a document reference, which the wishlist listener in
                    // observeBadges compares by path to find this product.
                    DocumentReference productReference = firestore.document(productRef);
                    wishlistData.put("productDoc", productReference);
                    firestore.collection("users").document(currentUser.getUid())
                            .collection("wishlist").add(wishlistData)
                            .addOnSuccessListener(wishlistDocRef -> {
                                // Keeping the new reference lets a later uncheck delete exactly
                                // this entry.
                                wishlistDoc = wishlistDocRef;
                                showSnackbar("Added to Wishlist");
                            })
                            .addOnFailureListener(e -> {
                                showSnackbar("Failed to add to wishlist");
                                wishlistButton.setChecked(false);
                            });
                } else {
                    // wishlistDoc is set by a successful add or by the wishlist listener. Until then
                    // there is nothing to delete, and the listener checks the heart again once the
                    // pending add lands.
                    if (wishlistDoc != null) wishlistDoc.delete()
                            .addOnSuccessListener(aVoid -> showSnackbar("Removed From Wishlist"));
                }
            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {
            }
        });

        egglessView = findViewById(R.id.type_item_eggless_tv);
        egglessCard = findViewById(R.id.type_item_eggless);
        egglessCard.setOnClickListener(this);
        egglessView.setOnClickListener(this);

        // Tint the eggless icon
        Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_eggless_smile);
        if (icon != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(wrappedDrawable, getResources().getColor(android.R.color.black));
        }

        // Set the drawable to the left side of the text
        egglessView.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_eggless_smile), null, null, null);
    }

    /**
     * Adds one detail line under the latest header, formatted with show_detail. The 10 dp margin
     * becomes 10 * 3.0 + 0.5 = 30.5, so 30 px, at density 3.0.
     */
    private void addDetailItem(String detailValue) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, (int)(10 * getResources().getDisplayMetrics().density + 0.5f), 0, 0);

        TextView textView = new TextView(this);
        textView.setLayoutParams(layoutParams);
        textView.setText(getString(R.string.show_detail, detailValue));
        textView.setGravity(Gravity.START);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        dynamicDetailsLayout.addView(textView);
    }

    /**
     * Adds a new cart document built from orderParams. Each call creates a fresh entry and never
     * updates an existing one.
     */
    private void saveToCart() {
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        buildOrderParams();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("users").document(currentUser.getUid())
                .collection("cart")
                .add(orderParams)
                .addOnSuccessListener(documentReference -> {
                    // The product's cartAddedCount is raised with an atomic server-side increment.
                    // Its result is not awaited.
                    firestore.document(productRef)
                            .update("cartAddedCount", FieldValue.increment(1L));
                    Toast.makeText(ActivityProductPage.this, "Added to Cart", Toast.LENGTH_LONG).show();
                    HomeHelpers.animateVisibility(progressOverlay, View.GONE);
                    // The delivery location is passed to the add-on popup.
                    Bundle bundle = new Bundle();
                    bundle.putString("pincode", pincode);
                    bundle.putString("state", state);
                    bundle.putString("city", city);
                    bundle.putString("formatted_address", formattedAddress);

                    // Add-on products skip the popup and open the cart. So does a save that
                    // finishes while the page is stopped, because isForeground is then false.
                    if (isForeground && !category.equals("addons")) {
                        AddonPopupFragment.showAddonPopup(getSupportFragmentManager(), bundle);
                    } else {
                        startActivity(new Intent(ActivityProductPage.this, ActivityCart.class));
                    }
                })
                .addOnFailureListener(e -> {
                    // A failure only hides the overlay and shows a toast. orderParams keeps the
                    // values just built.
                    Toast.makeText(ActivityProductPage.this, "Something went wrong!", Toast.LENGTH_LONG).show();
                    HomeHelpers.animateVisibility(progressOverlay, View.GONE);
                });
    }

    private void showSnackbar(String message) {
        // Snackbars are attached to the coordinator layout.
        View rootView = findViewById(R.id.coordinator);
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The first valid tap ever, while the "isCompatible" flag is still false, clears the cart and
     * saves the item directly. Other taps go through validateAndCheckout, which shows what is
     * missing. The flag is set to true and is never reset here. With no logged-in user, the login
     * screen opens instead.
     */
    private void onAddToCartClicked() {
        if (currentUser == null) {
            openCartActivity();
            return;
        }
        SharedPreferences preferences = getSharedPreferences("ActivityProductPage", MODE_PRIVATE);
        boolean isCompatible = preferences.getBoolean("isCompatible", false);
        // Example: a photo cake with an available location but no uploaded photo gives false, so
        // the tap goes to validateAndCheckout, which asks for the photo.
        boolean isReady = deliveryAvailable && (photoUploaded || !"photocake".equals(subCategory));
        if (isCompatible || !isReady) {
            validateAndCheckout();
        } else {
            // clearCartOnPincodeChange empties the cart and then saves this item, which skips the
            // pincode dialog.
            clearCartOnPincodeChange();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isCompatible", true);
            editor.apply();
        }
    }

    /**
     * Called at the end of bindProduct. It hides the loading overlay and reveals the add-to-cart
     * card, so the cart action can only be reached once the product has been bound.
     */
    private void showAddToCartButton() {
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        CardView addToCartCardView = findViewById(R.id.activity_productpage_cv_addToCart);
        addToCartCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes every cart document one at a time, and the callbacks count successful deletes in a
     * shared AtomicInteger. Only when the count equals the snapshot size is the user's
     * cartItemsCount reset and the item saved. Example: with three items, the save runs after the
     * third delete succeeds. If any delete fails, the count stays short and nothing is saved.
     */
    private void clearCartOnPincodeChange() {
        CollectionReference cartCollection = firestore.collection("users").document(currentUser.getUid()).collection("cart");
        cartCollection.get().addOnSuccessListener(cartSnapshot -> {
            AtomicInteger deletedCount = new AtomicInteger();
            int totalCount = cartSnapshot.size();
            // With an empty cart the loop below does not run, so this is the only save.
            if (totalCount == 0) saveToCart();
            for (DocumentSnapshot document : cartSnapshot.getDocuments()) {
                cartCollection.document(document.getId())
                        .delete()
                        .addOnSuccessListener(aVoid -> {
                            deletedCount.getAndIncrement();
                            if (deletedCount.get() == totalCount) {
                                // All items have been deleted, proceed to add the new items
                                firestore.collection("users").document(currentUser.getUid()).update("cartItemsCount", 0);
                                saveToCart();
                            }
                        });
            }
        });
    }

    /**
     * Opens a chooser for any image type. The picked image returns in onActivityResult under
     * request code 222.
     */
    private void pickPhoto() {
        Intent intentImage = new Intent();
        intentImage.setType("image/*");
        intentImage.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intentImage, "Select Image"), 222);
    }

    /**
     * Photo cakes check the photo before the location, so only the first missing item is reported.
     * Once everything required is present, the cart's pincode decides what happens next.
     */
    private void validateAndCheckout() {
        if ("photocake".equals(subCategory)) {
            if (!photoUploaded) {
                showSnackbar("Please Upload Photo");
            } else if (!deliveryAvailable) {
                showSnackbar("Please Select Delivery Location");
            } else {
                checkCartPincode();
            }
        } else if (!deliveryAvailable) {
            showSnackbar("Please Select Delivery Location");
        } else {
            checkCartPincode();
        }
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The difference is divided by the regular price. Example: price 450 and regular 500 give
     * 5000 / 500 = 10. A regular price of 0 makes the result infinite, or NaN when both are 0, and
     * the int cast turns these into Integer.MAX_VALUE or 0.
     */
    private int calcDiscountPercent(int price, int regularPrice) {
        return (int) ((double) ((regularPrice - price) * 100) / regularPrice);
    }

    /**
     * A one-time read. Only success is handled, so after a failed read the overlay stays up and
     * the add-to-cart card stays hidden.
     */
    private void loadProduct(String productRef) {
        DocumentReference productInstance = firestore.document(productRef);
        productInstance.get().addOnSuccessListener(productDetails -> bindProduct(productInstance, productDetails));
    }

    /**
     * Fills the page from the product document, then starts the work that needs its category and
     * subCategory. The prices arrive as Double and are cut to int for the discount: 499.9 and
     * 599.0 become 499 and 599, and 10000 / 599 = 16.
     */
    private void bindProduct(DocumentReference productRef, DocumentSnapshot productDetails) {
        ProductInfo product = toProduct(productDetails);
        category = product.getCategory();
        subCategory = productDetails.getString("subCategory");
        Double cakePrice = product.getPrice();
        Double regularPrice = product.getRegularPrice();
        // Calculate the discount percentage
        int discountPercentage = calcDiscountPercent(cakePrice.intValue(), regularPrice.intValue());
        Double cakeRating = product.getRating();
        Double cakeRatingCount = product.getReviewCount();

        // The images field is read as a list of URL strings. Its first entry becomes the cart
        // thumbnail further down.
        List<String> images = (List<String>) productDetails.get("images");
        for (String url : images) {
            imageItems.add(new ImageSliderItem(url));
            imagePagerAdapter.notifyDataSetChanged();
        }
        // The pattern "#" shows whole numbers only and rounds half to even, so 450.0 shows as 450.
        DecimalFormat decimalFormat = new DecimalFormat("#");
        productNameView.setText(product.getName());
        productNameView.setSelected(true);
        descriptionView.setText(productDetails.getString("description"));
        productPriceView.setText(decimalFormat.format(cakePrice));
        regularPriceView.setText(getString(R.string.show_price_str, decimalFormat.format(regularPrice)));
        discountView.setText(getString(R.string.show_discount_percent, discountPercentage));
        skuView.setText(getString(R.string.show_sku, product.getSku()));
        // Firestore returns whole numbers as Long, hence the casts. The first weight's label
        // becomes the default weight, while the prices shown stay those of the product until a
        // weight is picked.
        if (productDetails.get("weights") != null) {
            List<Map<String, Object>> weightInfoList = (List<Map<String, Object>>) productDetails.get("weights");
            int index = 0;
            for (Map<String, Object> weightInfo : weightInfoList) {
                QuantityRange item = new QuantityRange();
                item.setPrice(((Long) weightInfo.get("price")).intValue());
                item.setRegularPrice(((Long) weightInfo.get("regularPrice")).intValue());
                item.setLabel((String) weightInfo.get("weight"));
                weightItems.add(item);
                weightAdapter.notifyDataSetChanged();
                if (index == 0) weight = (String) weightInfo.get("weight");
                index++;
            }
            // The eggless option and the message input appear only for products that have weights.
            LinearLayout egglessAndMessageLayout = findViewById(R.id.activity_productpage_ll_eggless_and_message);
            egglessAndMessageLayout.setVisibility(View.VISIBLE);
        }
        if (productDetails.get("details") != null) {
            // Adds one header per key and one line per value, in the order the map returned by
            // Firestore iterates.
            Map<String, List<String>> detailsFormatted = (Map<String, List<String>>) productDetails.get("details");
            for (Map.Entry<String, List<String>> entry : detailsFormatted.entrySet()) {
                addDetailHeader(entry.getKey());
                // Add header for each detail key
                for (String detailValue : entry.getValue()) {
                    addDetailItem(detailValue);
                }
            }
        }
        // A single image needs no page indicator. INVISIBLE keeps the tabs' space in the layout.
        if (images.size() == 1) imageTabs.setVisibility(View.INVISIBLE);

        // A missing average shows as 0.0, both as text and on the rating bar.
        avgRatingView.setText(cakeRating != null ? String.valueOf(cakeRating) : "0.0");
        ratingBar.setRating(cakeRating != null ? cakeRating.floatValue() : 0.0f);
        ratingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ratingCountView.setText((cakeRatingCount == null) ? getString(R.string.zero_reviews) :
                getString(R.string.show_reviews, decimalFormat.format(cakeRatingCount)));
        // Only photo cakes show the upload card, and for them validateAndCheckout also requires a
        // photo.
        if (subCategory.equals("photocake")) uploadPhotoCard.setVisibility(View.VISIBLE);
        // The name and thumbnail stay in orderParams for every later cart save from this page.
        orderParams.put("name", product.getName());
        orderParams.put("url", images.get(0));
        showAddToCartButton();
        // Counts one view each time the product is bound, which happens once per page creation.
        productRef.update("viewsCount", FieldValue.increment(1L));
        loadAds();
        loadSimilarProducts();
        loadYmalProducts();
    }

    /**
     * Shows up to three of the newest reviews. When there are none, the rating summary, the
     * reviews link and the list are all hidden.
     */
    private void loadReviews(String productRef) {
        List<Review> reviews = new ArrayList<>();
        ReviewAdapter reviewAdapter = new ReviewAdapter(reviews);
        RecyclerView reviewRecyclerView = findViewById(R.id.recycler_view_review_product);
        reviewRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        reviewRecyclerView.setAdapter(reviewAdapter);
        reviewRecyclerView.setNestedScrollingEnabled(false);

        CollectionReference reviewsCollection = firestore.document(productRef).collection("reviews");
        // Newest first, limited to three. A failed read is not handled, so the list simply stays
        // empty.
        reviewsCollection.orderBy("timestamp", Query.Direction.DESCENDING).limit(3).get().addOnSuccessListener(reviewsSnapshot -> {
            reviews.clear();
            reviewAdapter.clear();
            for (DocumentSnapshot document : reviewsSnapshot.getDocuments()) {
                Review review = new Review();
                review.setName(document.getString("name"));
                review.setReview(document.getString("review"));
                review.setTimestamp(document.getTimestamp("timestamp"));
                review.setProfilePic(document.getString("profilePic"));
                review.setUserId(document.getString("userId"));
                review.setOrderId(document.getString("orderId"));
                review.setOrderItemDoc(document.getString("orderItemDoc"));
                // A missing rating counts as 0.
                float ratingValue = (document.getDouble("rating") != null) ? document.getDouble("rating").floatValue() : 0.0f;
                review.setRating(ratingValue);
                reviews.add(review);
                reviewAdapter.notifyDataSetChanged();
            }
            if (reviews.size() == 0) {
                LinearLayout ratingLayout = findViewById(R.id.activity_productpage_ll_rating);
                ratingLayout.setVisibility(View.GONE);
                ratingsAndReviewsView.setVisibility(View.GONE);
                reviewRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The listener handles only failure: it hides the ad template and logs the error's domain,
     * code and message. A loaded ad goes to bindNativeAd.
     */
    private void loadAds() {
        // Load a native ad into the template view
        String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, AD_UNIT_ID);
        adLoaderBuilder.forNativeAd(this::bindNativeAd);
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoaderBuilder.withNativeAdOptions(adOptions);
        AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                TemplateView templateView = findViewById(R.id.nativeTemplateView);
                                templateView.setVisibility(View.GONE);
                                Log.e("ActivityProductPage", "Failed to load native ad with error " + String.format(Locale.ENGLISH, "domain: %s, code: %d, message: %s", error.getDomain(), error.getCode(), error.getMessage()));
                            }
                        }
                ).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Styles the template with a background color and hands it the loaded ad.
     */
    private void bindNativeAd(NativeAd nativeAd) {
        // Define native ad styles
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(0xFFFFFF)).build();

        // Apply styles and load ad into the TemplateView
        TemplateView templateView = findViewById(R.id.nativeTemplateView);
        templateView.setStyles(styles);
        templateView.setNativeAd(nativeAd);
    }

    /**
     * Reads the cart and compares only its first document's pincode with the chosen one, treating
     * that item as standing for the whole cart. Example: the cart holds an item for one pincode
     * and the user has now chosen another, so the dialog offers "CLEAR CART AND ADD", which runs
     * clearCartAndAdd. A matching pincode saves directly.
     */
    private void checkCartPincode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityProductPage.this);
        // The dialog is built in advance but shown only when the pincodes differ.
        AlertDialog dialog = builder.create();

        firestore.collection("users").document(currentUser.getUid()).collection("cart")
                .get()
                .addOnSuccessListener(cartItems -> {
                    if (cartItems.isEmpty()) {
                        // Cart is Empty, so just add the item
                        saveToCart();
                    } else {
                        // Cart not empty, get pincode
                        for (DocumentSnapshot item : cartItems.getDocuments()) {
                            String cartPincode = item.getString("pincode");
                            if (!pincode.equals(cartPincode)) {
                                // Ask to clear the cart
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "CLEAR CART AND ADD", this::clearCartAndAdd);
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", (d, v) -> dialog.dismiss());
                                dialog.setMessage("Currently, you have items in your cart for pincode: " + cartPincode + ". Do you want to add item for the pincode: " + pincode);
                                dialog.show();
                            } else {
                                // Add to cart the item since pincode is same
                                saveToCart();
                            }
                            return; // break out of the loop after the first item
                        }
                    }
                }).addOnFailureListener(e -> {
                    // Error while getting the data; display an error message
                    Toast.makeText(ActivityProductPage.this, "Something went Wrong!", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Whitespace counts as blank: "   " trims to length 0.
     */
    private boolean isBlank(EditText editText) {
        return editText.getText().toString().trim().length() <= 0;
    }

    /**
     * Matches the dialog button callback signature and clears the cart, which then saves the item.
     */
    private void clearCartAndAdd(DialogInterface dialog, int which) {
        clearCartOnPincodeChange();
    }

    /**
     * Up to ten products that share this subCategory, shuffled with a seed taken from the time so
     * their order changes on each visit. The query does not exclude the current product.
     */
    private void loadSimilarProducts() {
        List<ProductInfo> productInfoList = new ArrayList<>();
        ProductCardAdapter productCardAdapter = new ProductCardAdapter(ActivityProductPage.this, productInfoList, this);
        RecyclerView recyclerView = findViewById(R.id.activity_productpage_rv_similar);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityProductPage.this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(productCardAdapter);

        CollectionReference collectionReference = firestore.collection("products");
        Query productsQuery = collectionReference
                .whereEqualTo("subCategory", subCategory)
                .limit(10);

        productsQuery.get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                        productInfoList.add(ActivityCatalog.toProduct(document));
                    }
                    Collections.shuffle(productInfoList, new Random(System.nanoTime()));
                    productCardAdapter.notifyDataSetChanged();
                });
    }

    /**
     * A random-start query: up to ten products in this category whose randomId is at least a
     * freshly generated token. If the token is above every randomId, the list stays empty.
     */
    private void loadYmalProducts() {
        List<ProductInfo> productInfoList = new ArrayList<>();
        ProductCardAdapter productCardAdapter = new ProductCardAdapter(ActivityProductPage.this, productInfoList, this);
        RecyclerView recyclerView = findViewById(R.id.activity_productpage_rv_ymal);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityProductPage.this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(productCardAdapter);

        CollectionReference collectionReference = firestore.collection("products");
        Query productsQuery = collectionReference
                .whereEqualTo("category", category)
                .whereGreaterThanOrEqualTo("randomId", HomeHelpers.generateRandomToken())
                .limit(10);

        productsQuery.get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                        productInfoList.add(ActivityCatalog.toProduct(document));
                        productCardAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void onCartBadgeClicked(View v) {
        openCartActivity();
    }

    private void onCartImageClicked(View v) {
        openCartActivity();
    }

    private void onWishlistBadgeClicked(View v) {
        openWishlistActivity();
    }

    private void onWishlistImageClicked(View v) {
        openWishlistActivity();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void openReviews(View view) {
        // Passes the product path to the reviews screen as "productRef".
        startActivity(new Intent(this, ActivityReviewDetails.class).putExtra("productRef", productRef));
    }

    /**
     * Marks the photo as uploaded before its download URL is known. photoUrl is set only when
     * showPhotoPreview runs.
     */
    private void onPhotoUploaded(StorageReference reference, UploadTask.TaskSnapshot taskSnapshot) {
        Toast.makeText(ActivityProductPage.this, "Upload successful", Toast.LENGTH_SHORT).show();
        uploadPhotoView.setText(R.string.upload_successful_tap_to_change);
        photoUploaded = true;
        // Get the download URL
        reference.getDownloadUrl().addOnSuccessListener(this::showPhotoPreview);
    }

    /**
     * Clearing the flag blocks adding a photo cake. A photoUrl from an earlier successful upload
     * stays as it is.
     */
    private void onPhotoUploadFailed(Exception e) {
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
        uploadPhotoView.setText(R.string.upload_failed_try_again);
        Toast.makeText(ActivityProductPage.this, "Upload Failed -> " + e, Toast.LENGTH_SHORT).show();
        photoUploaded = false;
    }

    /**
     * Stores the URL for buildOrderParams, shows the preview with Glide, and hides the overlay
     * that the upload showed.
     */
    private void showPhotoPreview(android.net.Uri downloadUrl) {
        photoUrl = downloadUrl.toString();
        RelativeLayout photoPreviewContainer = findViewById(R.id.activity_productpage_rl_photocake);
        photoPreviewContainer.setVisibility(View.VISIBLE);
        ImageView previewImageView = findViewById(R.id.activity_productpage_iv_photocake);
        Glide.with(ActivityProductPage.this).load(photoUrl).into(previewImageView);
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    /**
     * Restores the last delivery location from the "ActivityPincodeSearch" preferences. Any saved
     * status other than "possible" counts as unavailable. With nothing saved, the view asks the
     * user to choose a pincode.
     */
    private void restoreDeliveryPincode() {
        SharedPreferences preferences = getSharedPreferences("ActivityPincodeSearch", MODE_PRIVATE);
        String savedDeliveryStatus = preferences.getString("delivery_status", null);

        if (savedDeliveryStatus != null) {
            // Restore saved data
            city = preferences.getString("city", null);
            state = preferences.getString("state", null);
            formattedAddress = preferences.getString("formatted_address", null);
            pincode = preferences.getString("pincode", null);

            if (savedDeliveryStatus.equals("possible")) {
                deliveryAvailable = true;
                deliveryPincodeView.setTextColor(getResources().getColor(R.color.black));
                deliveryPincodeView.setText(String.format("%s", formattedAddress));
                deliveryPincodeView.setTextColor(getResources().getColor(R.color.NewBlue));
                deliveryPincodeView.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_location_on_green), null, null, null);
            } else {
                deliveryAvailable = false;
                deliveryPincodeView.setText(String.format("Delivery is not available at this pincode.\n%s", formattedAddress));
                deliveryPincodeView.setTextColor(getResources().getColor(R.color.Crimson));
            }
        } else {
            // No delivery location saved yet
            deliveryAvailable = false;
            deliveryPincodeView.setText(R.string.select_delivery_pincode);
            deliveryPincodeView.setTextColor(getResources().getColor(R.color.black));
        }
    }
}
