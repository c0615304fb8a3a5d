/*
 * Binds each OrderItem to a reused row and reports edits back through ReviewListener; the caller
 * owns the list and decides what to do with the reported values. Binding first removes the row's
 * old listeners, writes in the stored rating and review, then attaches new listeners. Because of
 * that order, a recycled row never reports for the item it showed before, and setting values
 * during binding sends no callbacks.
 */
package com.welneren.welneren.review;

import models.OrderItem;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;

import java.util.List;

/**
 * One row per order item: its name and image, a rating bar and a review box. Changes are reported
 * to the listener with the row's position. The adapter works directly on the list it is given.
 */
public class WriteReviewAdapter extends RecyclerView.Adapter<WriteReviewAdapter.ItemViewHolder> {

    private final Context context;
    private final List<OrderItem> items;
    /**
     * Receives every rating and text change; the adapter never writes these values into the
     * OrderItem itself.
     */
    private final ReviewListener listener;

    public interface ReviewListener {
        void onReviewTextChanged(OrderItem orderItem, String text, int position);

        void onRatingUpdated(OrderItem orderItem, float rating, int position);
    }

    public WriteReviewAdapter(Context context, List<OrderItem> items, ReviewListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Empties the backing list and notifies the removed range.
     */
    public void clearItems() {
        // The size is taken before clearing because the removed range needs it; an empty list
        // sends no notification.
        int size = items.size();
        if (size > 0) {
            items.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_review_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final OrderItem orderItem = items.get(position);
        holder.nameText.setText(orderItem.getName());
        Glide.with(context).load(orderItem.getUrl()).into(holder.image);

        // The stored values are shown before the listeners are set, so binding reports nothing.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        holder.ratingBar.setRating(orderItem.getRating());
        holder.ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) ->
                listener.onRatingUpdated(orderItem, rating, position));

        if (holder.reviewWatcher != null) {
            // Each holder keeps its own watcher so it can be removed here. Otherwise a recycled
            // row would keep reporting to the item it showed before, and the setText below would
            // fire it.
            holder.reviewInput.removeTextChangedListener(holder.reviewWatcher);
        }
        // The text is set after the old watcher is removed and before the new one is added, so it
        // triggers no callback.
        holder.reviewInput.setText(orderItem.getReview());
        holder.reviewWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit with the whole text, not only when typing stops.
                listener.onReviewTextChanged(orderItem, s.toString(), position);
            }
        };
        holder.reviewInput.addTextChangedListener(holder.reviewWatcher);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText;
        RatingBar ratingBar;
        EditText reviewInput;
        /**
         * The watcher last attached to reviewInput; it is null until the first bind.
         */
        TextWatcher reviewWatcher;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_item_image);
            nameText = itemView.findViewById(R.id.tv_item_name);
            ratingBar = itemView.findViewById(R.id.rb_item_rating);
            reviewInput = itemView.findViewById(R.id.et_item_review);
        }
    }
}
