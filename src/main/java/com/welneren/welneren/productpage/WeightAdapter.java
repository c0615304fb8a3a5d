/*
 * RecyclerView adapter that shows each QuantityRange label as a card and keeps one card
 * highlighted as the selected weight. A tap stores the new position, rebinds every row so only
 * that card is highlighted, and reports the range's label, price and regular price to the
 * listener.
 */
package com.welneren.welneren.productpage;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;

import java.util.List;

import app.addon.QuantityRange;

public class WeightAdapter extends RecyclerView.Adapter<WeightAdapter.WeightViewHolder> {
    private List<QuantityRange> items;
    private Context context;
    /**
     * Starts at 0, so the first item is highlighted before any tap.
     */
    private int selectedPosition = 0;
    private OnWeightSelectedListener listener;


    public WeightAdapter(List<QuantityRange> items, Context context, OnWeightSelectedListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    private int dpToPx(int dp) {
        Resources r = context.getResources();
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 55 dp at
        // density 2.625 is 144.375, which becomes 144.
        return (int) (dp * r.getDisplayMetrics().density + 0.5F);
    }

    @Override
    public WeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weight_item, parent, false);
        return new WeightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeightViewHolder holder, int position) {
        // The selected and unselected states differ in text color, bottom margin (10 vs 20 dp),
        // elevation (8 vs 3 dp) and card color. Both branches set every one of these, so a
        // recycled holder never keeps the look of its earlier row.
        if (selectedPosition == position) {
            holder.weightTextView.setTextColor(context.getResources().getColor(R.color.white));
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(dpToPx(55), dpToPx(55));
            frameParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(5), dpToPx(10));
            holder.cardView.setLayoutParams(frameParams);
            holder.cardView.setCardElevation(dpToPx(8));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.weightTextView.setTextColor(context.getResources().getColor(R.color.black));
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(dpToPx(55), dpToPx(55));
            frameParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(5), dpToPx(20));
            holder.cardView.setLayoutParams(frameParams);
            holder.cardView.setCardElevation(dpToPx(3));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.graylight));
        }

        QuantityRange quantityRange = items.get(position);
        holder.weightTextView.setText(quantityRange.getLabel());
        // Captures the position at bind time. notifyDataSetChanged rebinds all rows so the card
        // that was selected before reverts, and only then is the listener told of the new choice.
        holder.cardView.setOnClickListener((View v) -> {
            selectedPosition = position;
            notifyDataSetChanged();
            listener.onWeightSelected(quantityRange.getLabel(), quantityRange.getPrice(), quantityRange.getRegularPrice());
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    public static class WeightViewHolder extends RecyclerView.ViewHolder {
        private TextView weightTextView;
        private CardView cardView;

        public WeightViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.weight_item_cardview);
            this.weightTextView = itemView.findViewById(R.id.weight_item_textview);
        }
    }

    public interface OnWeightSelectedListener {
        void onWeightSelected(String weight, int price, int regularPrice);
    }

}
