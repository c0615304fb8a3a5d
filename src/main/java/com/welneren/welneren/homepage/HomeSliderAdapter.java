/*
 * Feeds the home slider's horizontal row: each HomeCategory in the shared list becomes one full
 * image loaded with Glide. Tapping an image hands that HomeCategory to the SliderImageListener,
 * which is the activity. HomeAdapter fills the list in place after attaching this adapter, so
 * slides appear as that list grows and the adapter is notified.
 */
package com.welneren.welneren.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;

import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import models.HomeCategory;

public class HomeSliderAdapter extends RecyclerView.Adapter<HomeSliderAdapter.SliderImageHolder> {
    private final Context context;
    private final List<HomeCategory> items;
    private final SliderImageListener listener;

    public HomeSliderAdapter(Context context, List<HomeCategory> items, SliderImageListener listener) {
        this.context = context;
        // Kept by reference, so rows added to the caller's list show up after notification.
        this.items = items;
        this.listener = listener;
    }

    public interface SliderImageListener {
        void onImageClick(HomeCategory model);
    }

    static  class SliderImageHolder extends RecyclerView.ViewHolder {

        ImageView sliderImageView;
        SliderImageHolder(@NonNull View itemView) {
            super(itemView);
            sliderImageView = itemView.findViewById(R.id.slider_imageView);
        }
    }
    @NonNull
    @Override
    public SliderImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_home_slider_image, parent,false);
        return new SliderImageHolder(view);
    }

    private void onSliderImageClick(HomeCategory model, View view) {
        listener.onImageClick(model);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderImageHolder holder, int position) {
        // The click listener captures this position's model, and each bind replaces it, so a
        // recycled holder reports the slide it now shows.
        final HomeCategory model = items.get(position);
        Glide.with(context)
                .load(model.getImage())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.sliderImageView);
        holder.sliderImageView.setOnClickListener(v -> onSliderImageClick(model, v));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
