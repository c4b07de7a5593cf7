/*
 * Scroll listener that acts each time the RecyclerView settles. It restores the overlay's full
 * opacity, works out the current page from the layout manager's first and last visible positions,
 * stores it in pageState.currentPage, and then asks the activity to refresh its page indicator and
 * controls.
 */
package com.valsadex.funny.singleselector;

import androidx.recyclerview.widget.RecyclerView;

final class ShowProductionImageActivity$32 extends RecyclerView.OnScrollListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$32(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 0 is RecyclerView.SCROLL_STATE_IDLE, so the page is recomputed only after a drag or
        // fling has stopped, not on every frame.
        if (newState == 0) {
            // overlayView may be null, and then only the alpha reset is skipped.
            if (activity.overlayView != null) {
                activity.overlayView.setAlpha(1.0F);
            }

            int first = activity.layoutManager.findFirstVisibleItemPosition();
            int lastPosition = activity.layoutManager.findLastVisibleItemPosition();
            if (first == 0 && lastPosition == 0) {
                activity.pageState.currentPage = 0;
            } else if (first == 0 && lastPosition == 1) {
                activity.pageState.currentPage = 1;
            } else if (first == lastPosition) {
                activity.pageState.currentPage = lastPosition;
            } else {
                // When several items are partly visible, the one after the first is taken as
                // current; for example, first=3 and last=5 give page 4.
                activity.pageState.currentPage = first + 1;
            }

            activity.refreshPageIndicator();
            activity.refreshControls();
        }

    }
}
