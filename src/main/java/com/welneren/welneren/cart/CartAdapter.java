package com.welneren.welneren.cart;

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

import model.CartItem;

//This class provides data to RecyclerView in ActivityCart, displaying item details and handling removal.
//It uses Glide for image loading and reports user interactions through CartItemListener callbacks.

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Holds the caller's list itself. Changes made here and in ActivityCart act on the same items.
     */
    private final Context context;
    private final List<CartItem> items;
    private final CartItemListener listener;

    CartAdapter(Context context, List<CartItem> items, CartItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the list_item layout
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cart, parent, false);
        //      Return a new holder instance
        return new CartViewHolder(itemView);
    }

    // Define an interface that declares the removeItem and openProduct methods
    public interface CartItemListener {
        void removeItem(int position, String productReference);

        void openProduct(String productReference);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, final int position) {
        // Populate the TextViews with the item's data
        final CartItem item = items.get(position);
        holder.cakeNameTv.setText(item.getName());
        holder.cakePriceTv.setText(context.getString(R.string.show_price_str, item.getPrice()));
        // Shown again first, as a recycled holder may have hidden them for another item.
        holder.cakeTypeTv.setVisibility(View.VISIBLE);
        holder.cakeWeightTv.setVisibility(View.VISIBLE);
        holder.cakeMessageTv.setVisibility(View.VISIBLE);
        if (item.getType() != null)
            holder.cakeTypeTv.setText(String.format("Type: %s", item.getType()));
        else holder.cakeTypeTv.setVisibility(View.GONE);
        if (item.getWeight() != null)
            holder.cakeWeightTv.setText(String.format("Weight: %s", item.getWeight()));
        else holder.cakeWeightTv.setVisibility(View.GONE);
        if (item.getMessage() != null)
            holder.cakeMessageTv.setText(String.format("Message: %s", item.getMessage()));
        else holder.cakeMessageTv.setVisibility(View.GONE);
        // Load the image using Glide
        Glide.with(context).load(item.getUrl()).into(holder.thumbnailIv);

        //On overflow option click
        holder.overflowIv.setOnClickListener(view -> listener.removeItem(position, item.getId()));

        //On the thumbnail click
        holder.thumbnailIv.setOnClickListener(view -> listener.openProduct(item.getProductRef()));
    }

    public void clearItems() {
        // The size is taken before clearing so the notification covers every removed row. An empty
        // list sends no notification.
        final int size = items.size();
        if (size > 0) {
            items.subList(0, size).clear();
            notifyItemRangeRemoved(0,size);
        }
    }


    // Remove an item from the list and notify the adapter
    public void removeAt(int position) {
        // Shifts later items down by one, so positions captured in earlier binds no longer match
        // their items.
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    // Returns the total number of items in the data set held by the adapter
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Return the ID for the item at position
    @Override
    public long getItemId(int position) {
        // IDs follow positions, so they change when rows shift and do not identify an item across
        // removals.
        return position; // Use position as the ID for simplicity
    }

    // Return the view type of the item at position for the purposes of view recycling
    @Override
    public int getItemViewType(int position) {
        // Each row has its own view type, so no row reuses another position's view. A view hidden
        // for one item therefore never carries over to another.
        return position; // Each position gets its own view type
    }

    static class CartViewHolder extends RecyclerView.ViewHolder {
        TextView cakeNameTv, cakePriceTv, cakeTypeTv, cakeMessageTv, cakeWeightTv;
        ImageView thumbnailIv, overflowIv;

        CartViewHolder(View itemView) {
            super(itemView);

            cakeNameTv = itemView.findViewById(R.id.cake_name_tv_cart);
            cakePriceTv = itemView.findViewById(R.id.cake_price_tv_cart);
            thumbnailIv = itemView.findViewById(R.id.thumbnail_cart);
            overflowIv = itemView.findViewById(R.id.overflow_cart);
            cakeTypeTv = itemView.findViewById(R.id.cakeType_tv);
            cakeMessageTv = itemView.findViewById(R.id.cakeMessage_tv);
            cakeWeightTv = itemView.findViewById(R.id.cakeWeight_tv);
        }
    }

}
