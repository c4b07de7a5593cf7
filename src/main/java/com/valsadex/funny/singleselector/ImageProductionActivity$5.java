/*
 * Scrolls the grid back to the top, behind the same 500 ms click guard as the other toolbar
 * handlers.
 */
package com.valsadex.funny.singleselector;

import android.view.View;

import com.valsadex.funny.singleselector.entry.Image;

import java.util.ArrayList;

final class ImageProductionActivity$5
        implements View.OnClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$5(ImageProductionActivity paramImageProductionActivity) {
        this.activity = paramImageProductionActivity;
    }

    @Override
    public final void onClick(View paramView) {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            if (activity.imageAdapter != null) {
                ArrayList<Image> images = activity.imageAdapter.images;
                if (images != null) {
                    // For more than 10 items it first jumps to position 10, so the smooth scroll
                    // animates only from there. From row 400 it jumps to 10, then glides to 0.
                    if (images.size() > 10) {
                        if (activity.recyclerView != null) {
                            activity.recyclerView.scrollToPosition(10);
                            activity.recyclerView.smoothScrollToPosition(0);
                        }
                    } else if (activity.recyclerView != null) {
                        activity.recyclerView.smoothScrollToPosition(0);
                    }
                }
            }
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
