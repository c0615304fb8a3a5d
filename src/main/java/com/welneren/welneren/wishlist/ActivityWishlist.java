/*
 * Shows the wishlist products in a two-column grid and reloads them in onStart. Loading takes two
 * rounds: the wishlist entries are read, then every product they point to is read in parallel.
 * showProducts then replaces the contents of the shared products list, which ProductCardAdapter
 * reads directly, and shows or hides the empty message. Taps come back through onItemClick with a
 * product reference string.
 */
package com.welneren.welneren.wishlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;
import com.welneren.welneren.catalog.ActivityCatalog;
import com.welneren.welneren.catalog.CatalogAdapter;
import com.welneren.welneren.productpage.ActivityProductPage;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import app.addon.ProductCardAdapter;
import model.Product;

/**
 * Lists the products in the signed-in user's wishlist. Each entry of users/{uid}/wishlist points to
 * its product through "productDoc"; a tap on a card opens that product's page.
 */
public class ActivityWishlist extends AppCompatActivity implements CatalogAdapter.ProductClickListener {
    /**
     * The same list the adapter was given; it is cleared and refilled in place.
     */
    private final List<Product> products = new ArrayList<>();
    private ProductCardAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        Toolbar toolbar = findViewById(R.id.wishlist_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        emptyView = findViewById(R.id.wishlist_empty_tv);
        RecyclerView recyclerView = findViewById(R.id.wishlist_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The activity is both the adapter's context and its click listener.
        adapter = new ProductCardAdapter(this, products, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads on every start, so an entry removed on the product page is gone when the user comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                .collection("wishlist").get()
                .addOnSuccessListener(this, this::onWishlistLoaded);
    }

    private void onWishlistLoaded(QuerySnapshot snapshot) {
        List<Task<DocumentSnapshot>> productTasks = new ArrayList<>();
        for (DocumentSnapshot entry : snapshot.getDocuments()) {
            DocumentReference productDoc = entry.getDocumentReference("productDoc");
            // Entries without a productDoc reference are skipped and never shown.
            if (productDoc != null) {
                productTasks.add(productDoc.get());
            }
        }
        // The products keep the order of the wishlist entries.
        Tasks.<DocumentSnapshot>whenAllSuccess(productTasks)
                .addOnSuccessListener(this, this::showProducts);
    }

    private void showProducts(List<DocumentSnapshot> productDocs) {
        products.clear();
        for (DocumentSnapshot doc : productDocs) {
            // An entry whose product was deleted is left out.
            if (doc.exists()) {
                products.add(ActivityCatalog.toProduct(doc));
            }
        }
        adapter.notifyDataSetChanged();
        // The empty message appears whenever no product is left, including when every entry points
        // to a deleted product.
        emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(String productRef) {
        Intent intent = new Intent(this, ActivityProductPage.class);
        // The product page reads the product's document path from the "itemReference" extra.
        intent.putExtra("itemReference", productRef);
        startActivity(intent);
    }
}
