/*
 * Refreshes the filter list and shifts the filter auxiliary layout upward by an amount chosen from
 * the screen aspect ratio; the compare mask is hidden in every case.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

/**
 * 刷新filter_recyclerView显示
 *
 */
final class FunnyCameraActivity$2 implements Runnable {
    final FunnyCameraActivity host;

    FunnyCameraActivity$2(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void run() {
        host.filterAdapter.notifyDataSetChanged();

        // Ratios above 1.9 fall into one of the first two branches, which apply the same offset,
        // -round(previewHeight * 2.7): a 400 px preview moves the layout up 1080 px. Other ratios
        // move it up a fixed 180 dp.
        if (FunnyCameraActivity.screenAspectRatio > 2.05) {
            host.findViewById(R.id.compare_mask_view)
                    .setVisibility(View.GONE);
            host.findViewById(R.id.filter_auxiliary_layout).animate().translationY(
                            -Math.round(host.previewLayout.getHeight() * 2.7F))
                    .setDuration(0)
                    .start();
        } else if (FunnyCameraActivity.screenAspectRatio > 1.9 && FunnyCameraActivity.screenAspectRatio <= 2.05) {
            host.findViewById(R.id.compare_mask_view)
                    .setVisibility(View.GONE);
            host.findViewById(R.id.filter_auxiliary_layout).animate().translationY(
                            -Math.round(host.previewLayout.getHeight() * 2.7F))
                    .setDuration(0)
                    .start();
        } else {
            host.findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
            // Duration 0 applies the offset at once instead of animating it.
            host.findViewById(R.id.filter_auxiliary_layout).animate().translationY(-DensityUtils.dpToPx(host, 180f))
                    .setDuration(0)
                    .start();
        }
    }
}
