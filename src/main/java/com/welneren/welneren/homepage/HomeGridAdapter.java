/*
 * Binds a list of HomeCategory entries to grid cells, each showing a name and a circle-cropped
 * image loaded with Glide. A tap on either the name or the image calls the single listener passed
 * in at construction with that cell's category. The list is held as given and read on each bind
 * and count.
 */
package com.welneren.welneren.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import models.HomeCategory;

public class HomeGridAdapter extends RecyclerView.Adapter<HomeGridAdapter.GridViewHolder> {
    private final Context context;
    private final List<HomeCategory> items;
    private final OnItemClickListener listener;

    /**
     * Receives the tapped category. The home activity implements this to open the matching
     * catalog.
     */
    public interface OnItemClickListener {
        void onItemClick(HomeCategory category);
    }

    public HomeGridAdapter(Context context, List<HomeCategory> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void onNameClick(HomeCategory item, View view) {
        listener.onItemClick(item);
    }

    private void onImageClick(HomeCategory item, View view) {
        listener.onItemClick(item);
    }

    /**
     * Caches the two child views once per inflated cell so binding does not search the view tree
     * again.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView imageView;

        public GridViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
    /**
     * Cells are recycled, so both click listeners are set again on every bind. Each captures the
     * item at this position, so a reused cell never reports the category it showed before.
     */
    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        HomeCategory item = items.get(position);
        holder.nameText.setText(item.getName());
        Glide.with(context)
                .load(item.getImage())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().circleCrop())
                .into(holder.imageView);

        holder.nameText.setOnClickListener(view -> onNameClick(item, view));
        holder.imageView.setOnClickListener(view -> onImageClick(item, view));
    }
    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so layout params resolve, and false because the RecyclerView attaches
        // the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_grid_recycler_item, parent, false);
        return new GridViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The cell count follows the list's current size, so entries added to or removed from that
        // list show after the adapter is notified.
        return items.size();
    }
}
