/*
 * Shows one image per item, loading each item's URL into the holder's ImageView with Glide. The
 * list passed in is kept as is, and a null list counts as empty.
 */
package app.addon;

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

public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.ImageSliderViewHolder> {
    private final Context context;
    private final List<ImageSliderItem> items;

    public ImageSliderAdapter(Context context, List<ImageSliderItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ImageSliderAdapter.ImageSliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, parent, false);
        return new ImageSliderAdapter.ImageSliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageSliderAdapter.ImageSliderViewHolder holder, int position) {
        ImageSliderItem item = items.get(position);
        // Glide clears any earlier request on the same ImageView, so a recycled holder ends up
        // with this item's image.
        Glide.with(context).load(item.getUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // Guards a null list so RecyclerView sees zero items instead of throwing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    static class ImageSliderViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageSliderViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_auto_image_slider);
        }
    }
}
