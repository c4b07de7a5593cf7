/*
 * Makes smooth scrolls end with the target item centered in the RecyclerView rather than aligned
 * to an edge. Each smoothScrollToPosition request builds a new CenterSmoothScroller and starts it.
 * While the scroll runs, RecyclerView calls calculateDtToFit for the final offset and
 * calculateSpeedPerPixel for the pace.
 */
package com.bramerel.posture;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        try {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        } catch (Exception e) {

        }
    }

    static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        //自己在这里计算
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Gives the distance from the view's center to the container's center, so the view
            // moves until the two centers line up; snapPreference is ignored. Example: box 0..1000
            // has center 500 and view 100..300 has center 200, so y = 300 and the view shifts 300
            // px forward. Integer division rounds odd half-sizes down.
            int y = (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            return y;
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel depend only on screen density. At 480 dpi this is about 0.208
            // ms per pixel, so a 1000 px scroll takes roughly 208 ms.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
