/*
 * Binds a list of add-on products to grid cards, each showing an image, a name, a whole-number
 * price, a struck-through regular price, a discount percent, a rating and a review count. The
 * owner hands in the list and the click listener. The adapter keeps that same list object, so the
 * owner adds items to it and then notifies the adapter. Tapping either the add-to-cart layout or
 * its label passes the product and both button views to the listener, which can then restyle the
 * button.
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.DecimalFormat;
import java.util.List;

import model.Product;

public class AddonAdapter extends RecyclerView.Adapter<AddonAdapter.AddonViewHolder> {
    /**
     * Read at bind time, not copied, so positions from getItemCount and onBindViewHolder refer to
     * this list as it stands at that moment.
     */
    private final List<Product> products;
    private final Context context;
    private final AddonClickListener listener;

    public AddonAdapter(List<Product> products, Context context, AddonClickListener listener) {
        this.products = products;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Gives how far price is below regularPrice, as a percent of regularPrice, truncated toward
     * zero. For example, price 80 and regular 100 give 20*100/100 = 20, and price 91 gives 9. A
     * null argument throws when unboxed.
     */
    private int calculateDiscount(Double price, Double regularPrice) {
        return (int) (((regularPrice - price) * 100) / regularPrice);
    }

    @NonNull
    @Override
    public AddonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_addon_popup, parent, false);
        return new AddonViewHolder(view);
    }

    /**
     * Both click targets reach the listener with the same three arguments, so the whole button and
     * its text act alike; the clicked view is not used.
     */
    private void onAddToCartClick(Product product, AddonViewHolder holder, View v) {
        listener.onAddonSelected(product, holder.addToCartLayout, holder.addToCartText);
    }

    private void onAddToCartLabelClick(Product product, AddonViewHolder holder, View v) {
        listener.onAddonSelected(product, holder.addToCartLayout, holder.addToCartText);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AddonViewHolder holder, int position) {
        Product product = products.get(position);

        holder.nameText.setText(product.getName());
        // Only the first image is shown; an empty image list makes get(0) throw.
        Glide.with(context).load(product.getImages().get(0)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.image);
        holder.nameText.setText(product.getName());
        // DecimalFormat("#") prints no decimals and rounds half-even, so 99.6 shows as 100 and
        // 80.5 as 80.
        holder.priceText.setText(context.getString(R.string.show_price_str, new DecimalFormat("#").format(product.getPrice())));
        holder.regularPriceText.setText(context.getString(R.string.show_regular_price_str, new DecimalFormat("#").format(product.getRegularPrice())));
        // ORs in the strike-through flag so the view's other paint flags stay set.
        holder.regularPriceText.setPaintFlags(holder.regularPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Works on the raw Doubles, not the rounded strings, so price 80.4 and regular 99.6 show
        // as 80 and 100 but give 19.2*100/99.6 = 19.27, that is 19.
        int discount = calculateDiscount(product.getPrice(), product.getRegularPrice());
        holder.discountText.setText(context.getString(R.string.show_discount_percent, discount));
        // A missing rating sets an empty bar and "0.0" rather than leaving values in the holder.
        if (product.getRating() != null) {
            holder.ratingBar.setRating(product.getRating().floatValue());
            holder.avgRatingText.setText(String.valueOf(product.getRating()));
        } else {
            holder.ratingBar.setRating(0);
            holder.avgRatingText.setText("0.0");
        }
        // Counts print without decimals, so 12.0 shows as "12 Reviews".
        if (product.getReviewCount() != null) {
            String reviewString = new DecimalFormat("#").format(product.getReviewCount());
            holder.reviewCountText.setText(String.format("%s Reviews", reviewString));
        } else {
            holder.reviewCountText.setText(context.getString(R.string.zero_reviews));
        }
        // Listeners are set on every bind, so the lambdas capture the product at this position.
        holder.addToCartLayout.setOnClickListener(view -> onAddToCartClick(product, holder, view));
        holder.addToCartText.setOnClickListener(view -> onAddToCartLabelClick(product, holder, view));
    }

    @Override
    public long getItemId(int i) {
        // The ID is the position itself, so it names a slot in the list rather than a product.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Returning the position gives each row its own view type, so a holder is only reused for
        // the same position.
        return i;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public interface AddonClickListener {
        /**
         * Receives the tapped card's add-to-cart layout and label so the caller can change their
         * look once it knows the result.
         */
        void onAddonSelected(Product product, LinearLayout layout, TextView label);
    }

    @SuppressLint("SetTextI18n")
    public static class AddonViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText,
                priceText,
                regularPriceText,
                discountText,
                avgRatingText,
                reviewCountText;
        RatingBar ratingBar;
        LinearLayout addToCartLayout;
        TextView addToCartText;

        AddonViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.card_catalog_iv_product_image);
            nameText = view.findViewById(R.id.card_catalog_tv_product_name);
            priceText = view.findViewById(R.id.card_catalog_tv_product_price);
            regularPriceText = view.findViewById(R.id.card_catalog_tv_regular_price);
            discountText = view.findViewById(R.id.card_catalog_tv_regular_discount);
            avgRatingText = view.findViewById(R.id.card_catalog_tv_avg_rating);
            reviewCountText = view.findViewById(R.id.card_catalog_tv_product_raring_count);
            ratingBar = view.findViewById(R.id.card_catalog_rb_product_rating);
            addToCartLayout = view.findViewById(R.id.ll_addToCart);
            addToCartText = view.findViewById(R.id.tv_addToCart);
        }
    }
}
