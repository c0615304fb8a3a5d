/*
 * Shows a mixed list of product cards and native ad cards in a RecyclerView. Each item's view type
 * decides its holder: -2 selects an ad card, any other item gets its own position as its type, and
 * onCreateViewHolder inflates a product card for every type but -2. onBindViewHolder then fills
 * product cards from Product fields and a Glide image, or fills ad cards from the item's NativeAd.
 * Product taps go out through ProductClickListener as the product id, and clear empties the shared
 * list and tells the RecyclerView.
 */
package com.welneren.welneren.catalog;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.welneren.welneren.R;
import com.welneren.welneren.homepage.HomeHelpers;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.DecimalFormat;
import java.util.List;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import model.Product;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

/**
 * The adapter does not own its data: the list passed in is read on every count, type and bind
 * call, so it must stay in step with what the RecyclerView has been told.
 */
public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ProductClickListener listener;
    private final List<Product> items;
    /**
     * Used for Glide requests, string lookups, dp conversion and toasts.
     */
    private final Context context;

    public CatalogAdapter(Context context,
                          List<Product> items,
                          ProductClickListener listener) {
        this.context = context;
        // The caller's list is kept as is, not copied. clear empties that same list, so the
        // caller sees the change too.
        this.items = items;
        this.listener = listener;
    }

    //region ProductViewHolder Bind: Method and Listeners ====================================================================
    private boolean onProductLongClick(Product productData, View view) {
        // Returning true marks the long press as handled, so the card's click listener does not
        // also fire after the tooltip toast.
        Toast.makeText(context, productData.getTooltip(), Toast.LENGTH_SHORT).show();
        return true;
    }

    private void onProductClick(Product productData, View view) {
        // Card taps and image taps both end up reporting only the product id, never the position
        // or the view.
        listener.onItemClick(productData.getId());
    }

    private void onImageClick(Product productData, View view) {
        listener.onItemClick(productData.getId());
    }

    /**
     * Called from Glide's onResourceReady, so the 3 dp elevation and the visible inner layout
     * appear only once the product image has loaded; a failed load leaves the card without them.
     */
    private void applyCardStyle(final ProductViewHolder holder) {
        holder.cardView.setCardElevation(HomeHelpers.dpToPx(context, 3));
        holder.cardLayout.setVisibility(View.VISIBLE);
    }

    private void bindProductView(final ProductViewHolder holder, final Product productData) {
        // Only the first image is loaded, so each product needs at least one image; an empty list
        // throws IndexOutOfBoundsException here.
        RequestBuilder requestBuilder = Glide.with(context).load(productData.getImages().get(0))
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        // Both callbacks return false, which lets Glide go on to set the result into the ImageView
        // itself; the listener only adds the card style on success.
        requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        applyCardStyle(holder);
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.productImage);

        holder.productName.setText(productData.getName());
        // DecimalFormat("#") prints no decimal places and rounds half-even, so a price of 1299.6
        // shows as 1300 and 498.5 as 498 before going into the string resource.
        holder.priceText.setText(context.getString(R.string.show_price_str, new DecimalFormat("#").format(productData.getPrice())));
        holder.regularPriceText.setText(context.getString(R.string.show_regular_price_str, new DecimalFormat("#").format(productData.getRegularPrice())));
        // OR-ing the flag adds the strike-through while keeping any paint flags already set on the
        // view.
        holder.regularPriceText.setPaintFlags(holder.regularPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        int discount = HomeHelpers.percentChange(productData.getPrice(), productData.getRegularPrice());
        holder.discountText.setText(context.getString(R.string.show_discount_percent, discount));
        // A null average leaves the rating bar and its text showing whatever the view already
        // held.
        if (productData.getAverageRating() != null) {
            holder.ratingBar.setRating(productData.getAverageRating().floatValue());
            holder.ratingText.setText(String.valueOf(productData.getAverageRating()));
        }
        holder.ratingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The count is formatted without decimals, e.g. 42 becomes "42 Reviews"; the rating row is
        // made visible only for a nonzero count and is never hidden here, so a zero or null count
        // keeps the row's existing visibility.
        if (productData.getRatingCount() != null) {
            String ratingCount = new DecimalFormat("#").format(productData.getRatingCount());
            holder.ratingCountText.setText(String.format("%s Reviews", ratingCount));
            if (productData.getRatingCount() != 0)
                holder.ratingLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are reset on every bind with lambdas capturing this item, so a reused holder
        // never reports an earlier product.
        holder.cardView.setOnLongClickListener(v -> onProductLongClick(productData, v));
        holder.cardView.setOnClickListener(v -> onProductClick(productData, v));
        holder.productImage.setOnClickListener(v -> onImageClick(productData, v));
    }
    //endregion

    private void bindNativeAd(final NativeAd nativeAd,
                              final NativeAdViewHolder holder) {
        // Each asset view is registered with the NativeAdView before it is filled, because the
        // getters used below return these registered views and an unregistered one would be null.
        NativeAdView adView = holder.view.findViewById(R.id.ad_unit);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // This method sets the text, images and the native ad, etc into the ad
        // view.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getHeadlineView()).setSelected(true);
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets aren't guaranteed to be in every ad, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            // Missing text assets become INVISIBLE and keep their space, whereas a missing icon
            // below uses GONE and gives its space up.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setSelected(true);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        // Ads and products are counted alike, since both live in the same list.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it names a slot rather than a product and changes
        // whenever items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Products at positions 0 and 3 get types 0 and 3, so a product holder is only recycled
        // for the same position number, while all ads share type -2.
        return items.get(position).getViewType() == -2 ? -2 : position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast matches onCreateViewHolder, which built a NativeAdViewHolder only for type -2.
        if (getItemViewType(position) != -2) {
            Product productData = items.get(position);
            bindProductView((ProductViewHolder) holder, productData);
        } else {
            // An item marked as an ad must carry a NativeAd; it goes straight to bindNativeAd,
            // which reads it without a null check.
            final NativeAd nativeAd = items.get(position).getNativeAd();
            bindNativeAd(nativeAd, (NativeAdViewHolder) holder);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                int viewType) {
        // Every non-ad type, that is every product position, inflates the same card layout.
        if (viewType != -2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_card_catalog, parent, false);
            return new ProductViewHolder(view);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_catalog_native_ad_card_google, parent, false);
            return new NativeAdViewHolder(itemView);
        }
    }

    public void clear() {
        // The size is taken before clearing so the notice can report how many rows went, e.g. 12
        // rows gives notifyItemRangeRemoved(0, 12); an empty list sends no notice.
        int size = this.items.size();
        if (size > 0) {
            // Clearing a full-range subList removes the elements from the caller's own list.
            this.items.subList(0, size).clear();
            notifyItemRangeRemoved(0,size);
        }
    }

    /**
     * Implemented by the host to react to a product tap; it receives only the product id.
     */
    public interface ProductClickListener {
        void onItemClick(String productRef);
    }

    /**
     * Looks up the card's child views once when the holder is created, so binds only set values on
     * them.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        ImageView productImage;
        TextView productName;
        TextView priceText;
        TextView regularPriceText;
        TextView discountText;
        TextView ratingText;
        TextView ratingCountText;
        RatingBar ratingBar;
        LinearLayout cardLayout, ratingLayout;

        ProductViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView.findViewById(R.id.card_catalog_cv_main);
            this.productImage = cardView.findViewById(R.id.card_catalog_iv_product_image);
            this.productName = cardView.findViewById(R.id.card_catalog_tv_product_name);
            this.priceText = cardView.findViewById(R.id.card_catalog_tv_product_price);
            this.regularPriceText = cardView.findViewById(R.id.card_catalog_tv_regular_price);
            this.discountText = cardView.findViewById(R.id.card_catalog_tv_regular_discount);
            this.ratingText = cardView.findViewById(R.id.card_catalog_tv_avg_rating);
            this.ratingCountText = cardView.findViewById(R.id.card_catalog_tv_product_raring_count);
            this.ratingBar = cardView.findViewById(R.id.card_catalog_rb_product_rating);
            this.cardLayout = cardView.findViewById(R.id.ll_new_card_catalog);
            this.ratingLayout = cardView.findViewById(R.id.ll_rating_card_catalog);
        }
    }

    /**
     * Keeps only the root view; bindNativeAd looks up and registers the ad's asset views on every
     * bind.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        View view;

        NativeAdViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
