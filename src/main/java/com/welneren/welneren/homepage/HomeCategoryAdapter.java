package com.welneren.welneren.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;

import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

import models.HomeCategory;

/**
 * Cards for the categories section. Each card's grid span and image height come from its HomeCategory;
 * the list is filled in place by HomeAdapter after this adapter is attached.
 */
public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.CategoryCardHolder> {
    private final Context context;
    private final List<HomeCategory> items;
    private final CategoryItemListener listener;

    public HomeCategoryAdapter(Context context, List<HomeCategory> items, CategoryItemListener listener) {
        this.context = context;
        this.items =  items;
        this.listener = listener;
    }

    public interface CategoryItemListener {
        void onItemClick(HomeCategory model);
    }

    static  class CategoryCardHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;
        CardView cardView;
        final int layoutHeight;
        CategoryCardHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.card_catalog_tv_product_name);
            imageView = itemView.findViewById(R.id.card_catalog_iv_product_image);
            layoutHeight = imageView.getLayoutParams().height;
            cardView = itemView.findViewById(R.id.card_catalog_cv_main);
        }
    }

    @NonNull
    @Override
    public CategoryCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_home_category_recycler, parent,false);
        return new CategoryCardHolder(view);
    }

    private void onCardClick(HomeCategory model, View v) {
        listener.onItemClick(model);
    }

    private void onCardImageClick(HomeCategory model, View v) {
        listener.onItemClick(model);
    }

    /**
     * Used by the parent's GridLayoutManager, so each value must lie between 1 and 12.
     */
    public int getSpanSize(int position) {
        return items.get(position).getSpanSize();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryCardHolder holder, int position) {
        final HomeCategory model = items.get(position);
        holder.titleView.setText(model.getTitle());
        Glide.with(context)
                .load(model.getImage())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().fitCenter())
                .into(holder.imageView);
        // Change Image Height to view on category row.
        int height = this.context.getResources().getDisplayMetrics().heightPixels;
        // Sizes the image relative to the screen. For example, a 1920 px tall screen with divisor
        // 4 gives 480 px. A divisor of 0 skips this step, which also avoids dividing by zero. The
        // layout's height comes first, as a recycled holder may keep another card's height.
        holder.imageView.getLayoutParams().height = holder.layoutHeight;
        if (model.getHeightDivisor() != 0) {
            holder.imageView.getLayoutParams().height = height / model.getHeightDivisor();
        }
        // Change Image Height to view on category row.
        if (model.getHeight() != 0) {
            holder.imageView.getLayoutParams().height = model.getHeight();
        }
        // The card and its image both send the same model to the listener.
        holder.cardView.setOnClickListener(v -> onCardClick(model, v));
        holder.imageView.setOnClickListener(v -> onCardImageClick(model, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
