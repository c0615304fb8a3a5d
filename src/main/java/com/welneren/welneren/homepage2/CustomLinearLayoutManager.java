package com.welneren.welneren.homepage2;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This is a linear layout manager whose smooth scroll runs at a fixed, slower speed.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {


    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    //This is the code to provide a constant rate of smooth scrolling. Override computeScrollVectorForPosition(int) if needed.
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the layout manager, so reversed layouts scroll the
                // right way.
                return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            //This returns the milliseconds it takes to scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // On a 400 dpi screen this gives 0.5 ms per pixel, so 1000 pixels take about 500
                // ms. The library default of 25 is eight times faster.
                return 200f / displayMetrics.densityDpi; // 200 is much slower.
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
