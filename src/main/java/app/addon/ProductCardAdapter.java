/*
 * Binds products to horizontal-list cards showing an image, a name, a price and a struck-through
 * regular price to two decimals, a rating and a review count. The list is typed List<?>, and each
 * element is cast to Product at bind time, so any other element type throws ClassCastException. A
 * tap on the card or on the image passes the product's productRef to the listener.
 */
package app.addon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;
import com.welneren.welneren.catalog.CatalogAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.DecimalFormat;
import java.util.List;

import model.Product;

public class ProductCardAdapter extends RecyclerView.Adapter<ProductCardAdapter.ProductCardViewHolder> {
    private final Context context;
    /**
     * Only Product elements can be bound, despite the wildcard type.
     */
    private final List<?> products;
    private final CatalogAdapter.ProductClickListener listener;

    public ProductCardAdapter(Context context, List<?> products, CatalogAdapter.ProductClickListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProductCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_horizontal_recycler, parent, false);
        return new ProductCardViewHolder(view);
    }

    /**
     * The card and its image forward the same productRef, so either tap has the same effect; the
     * view argument is not used.
     */
    private void onCardClick(Product product, View view) {
        listener.onItemClick(product.getProductRef());
    }

    private void onImageClick(Product product, View view) {
        listener.onItemClick(product.getProductRef());

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ProductCardViewHolder holder, int position) {
        Product product = (Product) products.get(position);
        // Only the first image is shown; an empty image list throws here.
        Glide.with(context).load(product.getImages().get(0)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.image);
        holder.nameText.setText(product.getName());
        // "#.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows as 12.5 and
        // 12.00 as 12.
        holder.priceText.setText(context.getString(R.string.show_price_str, new DecimalFormat("#.##").format(product.getPrice())));
        holder.regularPriceText.setText(context.getString(R.string.show_regular_price_str, new DecimalFormat("#.##").format(product.getRegularPrice())));
        holder.regularPriceText.setPaintFlags(holder.regularPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.ratingText.setText(String.valueOf(product.getRating()));
        // A null rating shows "0.0".
        if (product.getRating() != null) {
            holder.ratingText.setText(String.valueOf(product.getRating()));
        } else {
            holder.ratingText.setText("0.0");
        }
        if (product.getReviewCount() != null) {
            String reviewCount = new DecimalFormat("#").format(product.getReviewCount());
            holder.reviewCountText.setText(String.format("%s Reviews", reviewCount));
            // The rating row is only made visible here, when a count exists and is nonzero; this
            // method never hides it.
            if (product.getReviewCount() != 0) {
                holder.ratingLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // With no review count, the rating and count texts are hidden instead.
            holder.ratingText.setVisibility(View.GONE);
            holder.reviewCountText.setVisibility(View.GONE);
        }
        holder.cardView.setOnClickListener(view -> onCardClick(product, view));
        holder.image.setOnClickListener(view -> onImageClick(product, view));
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it marks a slot rather than a product.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ProductCardViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView image;
        TextView nameText,
                priceText,
                regularPriceText,
                ratingText,
                reviewCountText;
        LinearLayout ratingLayout;

        ProductCardViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_catalog_cv_main);
            image = view.findViewById(R.id.card_catalog_iv_product_image);
            nameText = view.findViewById(R.id.card_catalog_tv_product_name);
            priceText = view.findViewById(R.id.card_catalog_tv_product_price);
            regularPriceText = view.findViewById(R.id.card_catalog_tv_regular_price);
            ratingText = view.findViewById(R.id.card_catalog_tv_avg_rating);
            reviewCountText = view.findViewById(R.id.card_catalog_tv_product_raring_count);
            ratingLayout = view.findViewById(R.id.card_horizontal_recycler_ll_rating);
        }
    }
}
