/*
 * Lists reviews with the reviewer's name, a short date, a star rating and the review text when
 * there is one. The adapter keeps the list it is given. clear() empties that same list in place,
 * then tells the RecyclerView which range was removed.
 */
package app.addon;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import models.Review;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {

    private final List<Review> reviews;

    public ReviewAdapter(List<Review> reviews) {
        this.reviews = reviews;
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reviews_product_page_item, parent, false);
        return new ReviewViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.nameText.setText(review.getName());
        // Day/month/two-digit-year pattern, with Locale.US so the output does not change with the
        // device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy", Locale.US);
        holder.dateText.setText(formatter.format(review.getDate().toDate()));
        holder.ratingBar.setRating(review.getRating());
        if (review.getReviewText() != null) {
            holder.reviewText.setText(review.getReviewText());
        } else {
            // A null text hides the view rather than showing an empty line.
            holder.reviewText.setVisibility(View.GONE);
        }
        // Draws the rating bar on a software layer instead of with hardware acceleration.
        holder.ratingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    public void clear() {
        int size = reviews.size();
        if (size > 0) {
            // Clearing the full subList removes every item from the backing list, the same object
            // the constructor received.
            reviews.subList(0, size).clear();
            // Notify RecyclerView
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports no items.
        if (reviews != null) {
            return reviews.size();
        } else {
            return 0;
        }
    }

    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        TextView reviewText;
        RatingBar ratingBar;

        public ReviewViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            dateText = itemView.findViewById(R.id.tv_date);
            reviewText = itemView.findViewById(R.id.tv_review);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }
}
