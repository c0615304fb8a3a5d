/*
 * Shows a full-screen dialog that lists add-on products and adds chosen ones to the signed-in
 * user's cart in Firestore. The arguments carry a delivery location, which onCreateView copies
 * into the shared cartParams map. Each add fills the product keys into that same map and writes it
 * as a new cart document. The adapter calls addToCart through addonListener. On success the
 * product's cartAddedCount goes up by one and the tapped button is restyled. A progress overlay
 * covers the screen while the add-on query or a cart write runs. The bottom button and its layout
 * open the cart screen, while the toolbar's navigation only closes the dialog.
 */
package app.addon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;
import com.welneren.welneren.cart.ActivityCart;
import com.welneren.welneren.catalog.ActivityCatalog;
import com.welneren.welneren.homepage.HomeHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import androidx.appcompat.content.res.AppCompatResources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Product;

public class AddonPopupFragment extends DialogFragment {
    private Toolbar toolbar;
    private AddonAdapter adapter;
    private List<Product> addons;
    private FirebaseUser user;
    private TextView continueButton;
    private View progressOverlay;
    private String pincode;
    /**
     * Built once per view. The address keys stay fixed, while addToCart overwrites name, url,
     * price and productRef on each add, so every cart document carries the address plus the
     * product being added.
     */
    private Map<String, String> cartParams;
    String state, city, formattedAddress;
    /**
     * Method reference to addToCart, handed to the adapter in onCreateView.
     */
    private final AddonAdapter.AddonClickListener addonListener = this::addToCart;

    public AddonPopupFragment() {
    }

    /**
     * The bundle is read in onCreateView for the "pincode", "state", "city" and
     * "formatted_address" strings; any missing key leaves a null value in the cart map.
     */
    public static void showAddonPopup(FragmentManager fm, Bundle bundle) {
        AddonPopupFragment dialog = new AddonPopupFragment();
        dialog.setArguments(bundle);
        dialog.show(fm, "AddonPopup");
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadAddons() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Add-ons come back most-added first, by the cartAddedCount field that onCartAddSuccess
        // increments; a failed query goes to onCartAddFailure, which shows a toast and hides the
        // overlay.
        db.collection("products")
                .whereEqualTo("category", "addons")
                .orderBy("cartAddedCount", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(this::onAddonsLoaded)
                .addOnFailureListener(this::onCartAddFailure);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onAddonsLoaded(QuerySnapshot snapshot) {
        Product addon;
        // Each document becomes a Product appended to the very list the adapter holds, so the
        // adapter sees it without any copy.
        for (QueryDocumentSnapshot document : snapshot) {
            addon = ActivityCatalog.toProduct(document);
            addons.add(addon);
            adapter.notifyDataSetChanged();
        }
        // Runs after the loop, so an empty result still hides the overlay.
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    private void onCartAddSuccess(FirebaseFirestore db, Product product, LinearLayout layout, TextView label, DocumentReference cartDoc) {
        // FieldValue.increment adds 1 on the server without reading the old count first; this
        // call's outcome is not checked here.
        db.document(product.getProductRef())
                .update("cartAddedCount", FieldValue.increment(1L));
        // Only the tapped card's button changes: its background, a label of the "added" string and
        // no compound drawables.
        layout.setBackground(AppCompatResources.getDrawable(layout.getContext(), R.drawable.proceedtopayment_color));
        label.setText(R.string.added);
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // After any successful add, the bottom button's text switches to the continue string.
        continueButton.setText(R.string.continue_);
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void onCartAddFailure(Exception e) {
        // Serves both a failed add-on query and a failed cart write.
        Toast.makeText(progressOverlay.getContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
        HomeHelpers.animateVisibility(progressOverlay, View.GONE);
    }

    private void addToCart(Product product, LinearLayout layout, TextView label) {
        // The overlay stays up until the write's success or failure callback hides it.
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        cartParams.put("name", product.getName());
        // The first image becomes the cart thumbnail; get(0) throws on an empty list.
        cartParams.put("url", product.getImages().get(0));
        // Price is stored as a whole-number string, so 149.5 becomes "150" under half-even
        // rounding.
        cartParams.put("price", new DecimalFormat("#").format(product.getPrice()));
        cartParams.put("productRef", product.getProductRef());
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // add creates a document with a generated ID each time, so adding the same add-on twice
        // gives two cart entries.
        db.collection("users")
                .document(user.getUid())
                .collection("cart")
                .add(cartParams)
                .addOnSuccessListener(cartDoc -> onCartAddSuccess(db, product, layout, label, cartDoc))
                .addOnFailureListener(this::onCartAddFailure);
    }

    private void onCartButtonClick(View v) {
        // Closes the dialog, then opens the cart screen; the bottom text and its layout both lead
        // here.
        dismiss();
        startActivity(new Intent(getContext(), ActivityCart.class));
    }

    private void onLayoutClick(View v) {
        dismiss();
        startActivity(new Intent(getContext(), ActivityCart.class));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen look comes from the theme.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            pincode = getArguments().getString("pincode");
            state = getArguments().getString("state");
            city = getArguments().getString("city");
            formattedAddress = getArguments().getString("formatted_address");
        }
        View root = inflater.inflate(R.layout.addon_popup, container, false);
        // Made before any listener can fire, since addToCart writes into it.
        cartParams = new HashMap<>();
        cartParams.put("pincode", pincode);
        cartParams.put("state", state);
        cartParams.put("city", city);
        cartParams.put("formatted_address", formattedAddress);
        toolbar = root.findViewById(R.id.toolbar);
        progressOverlay = root.findViewById(R.id.progress_overlay);
        // The overlay stays up until onAddonsLoaded, or onCartAddFailure if the query fails, hides it.
        HomeHelpers.animateVisibility(progressOverlay, View.VISIBLE);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The user whose uid picks the cart collection in addToCart.
        user = auth.getCurrentUser();
        addons = new ArrayList<>();
        adapter = new AddonAdapter(addons, getContext(), addonListener);
        RecyclerView recycler = root.findViewById(R.id.addon_popup_recycler);
        // Two cards per row.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recycler.setAdapter(adapter);
        LinearLayout layout = root.findViewById(R.id.ll_no_thanks);
        continueButton = root.findViewById(R.id.tv_no_thanks);
        continueButton.setOnClickListener(this::onCartButtonClick);
        layout.setOnClickListener(this::onLayoutClick);
        // Called last, once the adapter, list and overlay exist, since onAddonsLoaded uses all
        // three.
        loadAddons();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Fills the screen in both directions and uses the slide animations; it is skipped when
        // there is no dialog or window.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // toolbar was assigned in onCreateView, which runs before this method.
        toolbar.setNavigationOnClickListener(this::onCloseClick);
        toolbar.setTitle("You May Also Like");
    }
}
